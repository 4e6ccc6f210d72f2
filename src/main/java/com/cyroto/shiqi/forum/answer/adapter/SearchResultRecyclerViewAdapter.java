/*
 * Turns the answer list of a SearchResultEntity into RecyclerView rows, using the same two layouts
 * and the same image test as the topic list. getItemViewType picks the layout, onCreateViewHolder
 * inflates it, and onBindViewHolder fills the holder by its class. Rows show subject, body, reply
 * and read counts, and a time, and they switch the reply icon by count. Image rows load the first
 * "|"-separated path through BitmapUtils with a callback that sets the bitmap or a fallback. The
 * constructor also installs placeholder drawables as BitmapUtils' default display config.
 */
package com.cyroto.shiqi.forum.answer.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyroto.imagecache.BitmapUtils;
import com.cyroto.imagecache.bitmap.BitmapDisplayConfig;
import com.cyroto.imagecache.bitmap.callback.BitmapLoadCallBack;
import com.cyroto.imagecache.bitmap.callback.BitmapLoadFrom;
import com.cyroto.shiqi.R;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.forum.answer.entity.AnswerEntity;
import com.cyroto.shiqi.forum.answer.entity.SearchResultEntity;
import com.cyroto.shiqi.network.util.NetWorkUtils;
import com.cyroto.shiqi.util.util.DateUtil;

import java.util.List;

/**
 * 问答搜索结果列表Adapter
 * 
 */
public class SearchResultRecyclerViewAdapter extends RecyclerView.Adapter {
	/**
	 * Taken as returned by getAnswerEntities in the constructor and read on every callback.
	 */
	private List<AnswerEntity> answerEntities;// 问答话题实体
	private LayoutInflater inflater;
	private RecyclerItemClickListener recyclerItemClickListener;
	private BitmapUtils bitmapUtils;

	/**
	 * Compared in onCreateViewHolder; any value other than ITEM_TYPE_NONE_IMAGE inflates the image
	 * layout.
	 */
	private static final int ITEM_TYPE_NONE_IMAGE = 0;//无图
	private static final int ITEM_TYPE_ONE_IMAGE = 1;//一张图片

	/**
	 * The config is not stored. It is handed to configDefaultDisplayConfig, which changes the
	 * default of the BitmapUtils obtained from MyApplication rather than a private copy.
	 */
	public SearchResultRecyclerViewAdapter(Context context,
		SearchResultEntity searchResultEntity) {
		this.answerEntities = searchResultEntity.getAnswerEntities();
		inflater = LayoutInflater.from(context);
		bitmapUtils = MyApplication.getMyApplication().getBitmapUtils();
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.setLoadingDrawable(context.getResources().getDrawable(R.drawable.small_default));
		config.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.small_default));
		bitmapUtils.configDefaultDisplayConfig(config);

	}

	public void setRecyclerItemClickListener(RecyclerItemClickListener recyclerItemClickListener) {
		this.recyclerItemClickListener = recyclerItemClickListener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == ITEM_TYPE_NONE_IMAGE) {
			return new ViewHoldNoneContent(inflater.inflate(R.layout.answer_none_content_layout, parent, false));
		} else {
			return new ViewHoldContent(inflater.inflate(R.layout.answer_content_layout, parent, false));
		}
	}

	@Override
	public int getItemViewType(int position) {
		// This is a case-sensitive check: an empty or exactly "null" images string gives the
		// no-image row, and anything else, including "(null)", gives the image row.
		if (answerEntities.get(position).getImages() != null && !TextUtils.isEmpty(answerEntities.get(position).getImages()) && !answerEntities.get(position).getImages().equals("null")) { // 一张图片
			return ITEM_TYPE_ONE_IMAGE;
		} else { // 无图
			return ITEM_TYPE_NONE_IMAGE;
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		// The branch is chosen by holder class, which matches the view type used in
		// onCreateViewHolder.
		if (holder instanceof ViewHoldNoneContent) {
			ViewHoldNoneContent holdContent = (ViewHoldNoneContent) holder;
			// A subject that is null, empty or "null" in any letter case clears the title, so
			// recycled rows lose the old text.
			if (answerEntities.get(position).getSubject() == null || TextUtils.isEmpty(answerEntities.get(position).getSubject()) || answerEntities.get(position).getSubject().toLowerCase().equals("null")) {
				holdContent.userName.setText("");
			} else {
				holdContent.userName.setText(String
					.valueOf(answerEntities.get(position).getSubject()));
			}
			holdContent.message.setText(String.valueOf(answerEntities
				.get(position).getBody()));
			// Unlike the topic list, the reply count is always shown here; countText shows the
			// read count.
			holdContent.answerNum.setText(String.valueOf(answerEntities
				.get(position).getReplyCount()));
			holdContent.countText.setText(String.valueOf(answerEntities
				.get(position).getReadCount()));
			// The icon reflects whether any reply exists: 0 replies gives answer_icon, and 3 gives
			// answer_pre_icon. Setting it in both branches resets recycled rows.
			if (answerEntities.get(position).getReplyCount() > 0) {
				holdContent.replyIcon
					.setImageResource(R.drawable.answer_pre_icon);
			} else {
				holdContent.replyIcon.setImageResource(R.drawable.answer_icon);
			}
			// Only a tap handler is set here, with no long-click handler, and it reports the
			// position captured at bind time.
			if (recyclerItemClickListener != null) {
				holdContent.itemLayout
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						recyclerItemClickListener.OnItemClick(v,position);
						}
					});

				holdContent.itemLayout
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							recyclerItemClickListener.OnItemClick(v,position);
						}
					});

			}

			// The time text is whatever DateUtil.getStandardDate returns for the entity's date.
			holdContent.timeText.setText(DateUtil
				.getStandardDate(answerEntities.get(position).getDate()));
		} else {
			// final so that the image-load callback below can reach this holder.
			final ViewHoldContent holdContent = (ViewHoldContent) holder;
			if (answerEntities.get(position).getSubject() == null || TextUtils.isEmpty(answerEntities.get(position).getSubject()) || answerEntities.get(position).getSubject().toLowerCase().equals("null")) {
				holdContent.userName.setText("");
			} else {
				holdContent.userName.setText(String
					.valueOf(answerEntities.get(position).getSubject()));
			}
			holdContent.message.setText(String.valueOf(answerEntities
				.get(position).getBody()));
			holdContent.answerNum.setText(String.valueOf(answerEntities
				.get(position).getReplyCount()));
			holdContent.countText.setText(String.valueOf(answerEntities
				.get(position).getReadCount()));
			if (answerEntities.get(position).getReplyCount() > 0) {
				holdContent.replyIcon
					.setImageResource(R.drawable.answer_pre_icon);
			} else {
				holdContent.replyIcon.setImageResource(R.drawable.answer_icon);
			}
			if (recyclerItemClickListener != null) {
				holdContent.itemLayout
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							recyclerItemClickListener.OnItemClick(v,position);
						}
					});

				holdContent.itemLayout
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							recyclerItemClickListener.OnItemClick(v,position);
						}
					});

			}
			holdContent.timeText.setText(DateUtil
				.getStandardDate(answerEntities.get(position).getDate()));

			// Only the first "|"-separated path is used; for example, "/a.jpg|/b.jpg" becomes
			// "/a.jpg".
			String jiaChiImgUrl = answerEntities.get(position).getImages();
			if (jiaChiImgUrl != null) {
				if (jiaChiImgUrl.contains("|")) {
					jiaChiImgUrl = jiaChiImgUrl.split("\\|")[0];
				}
				// Quotes are not stripped here, and the checks are case-sensitive, so only an
				// empty value, "null" or "(null)" gives bitmap_default_icon.
				if (jiaChiImgUrl == null || TextUtils.isEmpty(jiaChiImgUrl) || jiaChiImgUrl.equals("null") || jiaChiImgUrl.equals("(null)")) {
					holdContent.jiaChiImage.setImageResource(R.drawable.bitmap_default_icon);
				} else {
					// The URL is built as host + ":806" + path + "@official", and the display
					// config is passed as null. The callback, not the config, decides the result:
					// a loaded bitmap is set on this holder's image, and a failure sets
					// small_default_icon.
					bitmapUtils.display(holdContent.jiaChiImage,
						String.valueOf(NetWorkUtils.getHostRequestUrl(null)
							+ ":806" + jiaChiImgUrl + "@official"),null,
						new BitmapLoadCallBack<ImageView>() {
							@Override
							public void onLoadCompleted(ImageView Container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
								holdContent.jiaChiImage.setImageBitmap(bitmap);
							}

							@Override
							public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
								holdContent.jiaChiImage.setImageResource(R.drawable.small_default_icon);
							}
						});
				}

			}

		}

	}

	/**
	 * Reads the size of the list obtained from the SearchResultEntity.
	 */
	@Override
	public int getItemCount() {
		return answerEntities.size();
	}

	/**
	 * 列表条目点击接口
	 */
	public interface RecyclerItemClickListener {

		/**
		 * The only callback in this interface; rows report taps but not long presses.
		 */
		void OnItemClick(View v, int position);

	}

	/**
	 * Holder for the no-image layout; it has no jiaChiImage, so no image load targets it.
	 */
	class ViewHoldNoneContent extends RecyclerView.ViewHolder {

		public TextView message;
		public TextView userName;
		public TextView countText;
		public TextView timeText;
		public TextView answerNum;
		public ImageView replyIcon;
		public ImageView jiaChiIcon;
		public RelativeLayout itemLayout;

		public ViewHoldNoneContent(View itemView) {
			super(itemView);
			message = (TextView) itemView.findViewById(R.id.message_text);
			userName = (TextView) itemView.findViewById(R.id.user_name);
			countText = (TextView) itemView.findViewById(R.id.scan_num);
			timeText = (TextView) itemView.findViewById(R.id.time_text);
			answerNum = (TextView) itemView.findViewById(R.id.answer_num);
			replyIcon = (ImageView) itemView.findViewById(R.id.answer_icon);
			jiaChiIcon = (ImageView) itemView.findViewById(R.id.jiachi_icon);
			itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_layout);
		}

	}

	/**
	 * Holder for the image layout; jiaChiImage receives the loaded bitmap or a fallback icon.
	 */
	class ViewHoldContent extends RecyclerView.ViewHolder {

		public TextView message;
		public TextView userName;
		public TextView countText;
		public ImageView jiaChiImage;
		public ImageView jiaChiIcon;
		public TextView timeText;
		public ImageView replyIcon;
		public TextView answerNum;
		/**
		 * Looked up from the id master, but onBindViewHolder never sets it, so the layout's own
		 * state stays as inflated.
		 */
		public ImageView masterIcon;
		public RelativeLayout itemLayout;

		public ViewHoldContent(View itemView) {
			super(itemView);

			message = (TextView) itemView.findViewById(R.id.message_text);
			userName = (TextView) itemView.findViewById(R.id.user_name);
			countText = (TextView) itemView.findViewById(R.id.scan_num);
			jiaChiImage = (ImageView) itemView
				.findViewById(R.id.jia_chi_img);
			jiaChiIcon = (ImageView) itemView.findViewById(R.id.jiachi_icon);
			timeText = (TextView) itemView.findViewById(R.id.time_text);
			replyIcon = (ImageView) itemView.findViewById(R.id.answer_icon);
			answerNum = (TextView) itemView.findViewById(R.id.answer_num);
			masterIcon = (ImageView) itemView.findViewById(R.id.master);
			// The row container that receives the tap handler.
			itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_layout);
		}
	}

}
