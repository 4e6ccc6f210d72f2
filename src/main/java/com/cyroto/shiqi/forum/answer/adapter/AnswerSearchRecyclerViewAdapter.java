/*
 * Shows saved search strings as rows of one layout, each with a delete button. Taps on the row or
 * the button are passed with the bound position to a RecyclerItemClickListener. The click handlers
 * call the listener with no null check, so setRecyclerItemClickListener must be called before any
 * row can be tapped.
 */
package com.cyroto.shiqi.forum.answer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyroto.shiqi.R;

import java.util.List;

/**
 * 问答搜索记录列表Adapter
 * 
 */
public class AnswerSearchRecyclerViewAdapter extends RecyclerView.Adapter {

	/**
	 * The caller's list, kept by reference; deleting an entry is left to the listener, since the
	 * adapter only reports the position.
	 */
	private List<String> searchQuestions;// 搜索记录

	private LayoutInflater inflater;
	private RecyclerItemClickListener recyclerItemClickListener;


	public AnswerSearchRecyclerViewAdapter(Context context,
			List<String> searchQuestions) {
		this.searchQuestions = searchQuestions;
		inflater = LayoutInflater.from(context);
	}

	public void setRecyclerItemClickListener(RecyclerItemClickListener recyclerItemClickListener) {
		this.recyclerItemClickListener = recyclerItemClickListener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// There is one view type, so every row inflates answer_seach_item_layout.
		return new ViewHoldContent(inflater.inflate(R.layout.answer_seach_item_layout, parent, false));

	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		ViewHoldContent holdContent = (ViewHoldContent) holder;
		holdContent.title.setText(searchQuestions.get(position));

		// New handlers are set on each bind, replacing those of a recycled row, and they capture
		// this bind's position.
		holdContent.delBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recyclerItemClickListener.OnDelBtnClick(v,position);
			}
		});
		holdContent.itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recyclerItemClickListener.OnItemClick(v,position);
			}
		});
		

	}

	@Override
	public int getItemCount() {
		return searchQuestions.size();
	}

	/**
	 * 搜索记录条目及删除按钮点击接口
	 */
	public interface RecyclerItemClickListener {

		/**
		 * Receives the delete button view and the position of the entry to remove.
		 */
		void OnDelBtnClick(View delBtn, int position);

		void OnItemClick(View v, int position);

	}

	class ViewHoldContent  extends RecyclerView.ViewHolder {
		public TextView title;
		public ImageView delBtn;
		/**
		 * Private, yet onBindViewHolder can still reach it because the holder is an inner class of
		 * the adapter.
		 */
		private RelativeLayout itemLayout;

		public ViewHoldContent(View convertView) {
			super(convertView);
			title = (TextView) convertView.findViewById(R.id.question_title);
			delBtn = (ImageView) convertView.findViewById(R.id.del_btn);
			itemLayout = (RelativeLayout)convertView.findViewById(R.id.item_layout);

		}
	}

}
