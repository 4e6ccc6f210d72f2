/*
 * Lays out a strip of title labels in a RecyclerView, sizing every cell to a fifth of a width
 * supplied by the caller. Clicks report the bound position to an OnPositionChangeListener. A
 * position stored with setPosition is reported once, through doScrollToPosition, on the next bind.
 */
package com.cyroto.shiqi.forum.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyroto.shiqi.R;

import java.util.List;

public class TitleRecyclerViewAdapter extends RecyclerView.Adapter {

	private int width;
	private List<String> titles;
	private Context context;
	private OnPositionChangeListener positionChangeListener;
	/**
	 * Pending scroll request, where -1 means none. The field starts at 0, not -1, so the first
	 * bind after construction reports position 0 unless setPosition(-1) is called first.
	 */
	private int pos;
	private boolean shouldSetTitle;
	private int midPosition;

	/**
	 * width is divided straight into layout params, so it is taken in pixels.
	 */
	public TitleRecyclerViewAdapter(Context context, List<String> titles, int width) {
		this.width = width;
		this.titles = titles;
		this.context = context;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.title_recycle_list_view, parent, false);
		MyViewHolder viewHolder = new MyViewHolder(view);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		MyViewHolder viewHolder = (MyViewHolder) holder;
		ViewGroup.LayoutParams lp = viewHolder.titleLayout.getLayoutParams();
		// 保证当前屏幕可显示5个title
		lp.width = width / 5;
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		viewHolder.titleLayout.setLayoutParams(lp);
		// 将字符串显示在相应的位置
		// Every position receives its text in this method.
		viewHolder.titleText.setText(titles.get(position));
		// This is a one-shot request. The next bind reports the stored value to
		// doScrollToPosition and then clears the request.
		if (pos != -1) {
			if (positionChangeListener != null) {
				positionChangeListener.doScrollToPosition(pos);
			}
			pos = -1;
		}
		viewHolder.titleText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (positionChangeListener != null) {
					// Reports the position passed to this bind, which the click handler captures.
					positionChangeListener.doItemClick(position);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return titles.size();
	}

	class MyViewHolder extends RecyclerView.ViewHolder {
		private TextView titleText;
		private RelativeLayout titleLayout;

		public MyViewHolder(View itemView) {
			super(itemView);
			titleText = (TextView) itemView.findViewById(R.id.title_text);
			titleLayout = (RelativeLayout) itemView.findViewById(R.id.title_layout);
		}
	}

	public void setPositionChangeListener(OnPositionChangeListener positionChangeListener) {
		this.positionChangeListener = positionChangeListener;
	}

	/**
	 * The value is read only in onBindViewHolder, so it takes effect when a row is next bound, for
	 * example on scrolling or after a data change notification.
	 */
	public void setPosition(int pos) {
		this.pos = pos;
	}

	public void setMidPosition(int midPosition) {
		this.midPosition = midPosition;
	}

	public void setShouldSetTitle(boolean shouldSetTitle) {
		this.shouldSetTitle = shouldSetTitle;
	}

	public interface OnPositionChangeListener {
		public void doScrollToPosition(int position);

		public void doItemClick(int position);
	}

}
