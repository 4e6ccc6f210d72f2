/*
 * Drives a RecyclerView for composing a post, where each list entry is either a menu row (status
 * 1) or a content row that shows text and an image. Content rows pass taps to a
 * ForumsEditListener. A menu row first expands through its add button; its first option then asks
 * the listener to add an item and splices a new menu and content pair into the list with addData.
 * Long presses on either row type store the pressed adapter position, which callers read back
 * through getPosition. The listener must be set before any row is tapped, since the handlers call
 * it without a null check.
 */
package com.cyroto.shiqi.forum.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.forum.entity.ForumsEditEntity;

import java.util.List;

/**
 * 发帖编辑适配器
 */
public class ForumsEditAdapter extends RecyclerView.Adapter {
	private Context context;
	private List<ForumsEditEntity> forumsEditEntities;
	private static final int TYPE_ONE = 1;
	private static final int TYPE_TWO = 2;
	private ForumsEditListener forumsEditListener;
	/**
	 * Adapter position of the most recently long-pressed row; it stays 0 until a long press
	 * happens.
	 */
	private int position;

	public ForumsEditAdapter(Context context, List<ForumsEditEntity> forumsEditEntities) {
		this.context = context;
		this.forumsEditEntities = forumsEditEntities;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		if (viewType == TYPE_ONE) {//点开菜单选择
			View view = LayoutInflater.from(context).inflate(R.layout.forums_menus_layout, null);
			holder = new MenusViewHolder(view);
		} else {//图片文字显示、编辑
			View view = LayoutInflater.from(context).inflate(R.layout.forums_edit_layout, null);
			holder = new ContentViewHolder(view);
		}
		return holder;
	}

	public void setForumsEditListener(ForumsEditListener forumsEditListener) {
		this.forumsEditListener = forumsEditListener;
	}

	@Override
	public int getItemViewType(int position) {
		// Status 1 maps to the menu layout; every other status, including the 0 that addData gives
		// content rows, maps to the content layout.
		return forumsEditEntities.get(position).getStatus() == 1 ? TYPE_ONE : TYPE_TWO;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		if (holder instanceof ContentViewHolder) {
			final ContentViewHolder viewHolder = (ContentViewHolder) holder;
			viewHolder.contentText.setText(forumsEditEntities.get(position).getContent());
			// Both branches set an image, so a recycled holder never keeps the previous row's
			// picture when this entity has no bitmap.
			if (forumsEditEntities.get(position).getBitmap() != null) {
				viewHolder.image.setImageBitmap(forumsEditEntities.get(position).getBitmap());
			} else {
				viewHolder.image.setImageResource(R.drawable.bitmap_default_icon);
			}
			viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					forumsEditListener.doEditWords();
				}
			});
			viewHolder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					forumsEditListener.addNewImage(viewHolder.getAdapterPosition());
				}
			});

			viewHolder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// The position is stored before the listener is told, so the listener can read
					// it back with getPosition; returning false leaves the long press unconsumed.
					setPosition(viewHolder.getAdapterPosition());
					forumsEditListener.onLongClickItem();
					return false;
				}
			});
		} else {
			final MenusViewHolder viewHolder = (MenusViewHolder) holder;
			// The expanded flag lives in the entity rather than the holder, so the open or closed
			// state survives recycling and rebinding.
			if (forumsEditEntities.get(position).isExtend()) {
				viewHolder.menuLayout.setVisibility(View.VISIBLE);
				viewHolder.addNewOne.setVisibility(View.GONE);
			} else {
				viewHolder.menuLayout.setVisibility(View.GONE);
				viewHolder.addNewOne.setVisibility(View.VISIBLE);
			}
			viewHolder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Menu rows only record the position; unlike content rows they do not call
					// onLongClickItem.
					setPosition(viewHolder.getAdapterPosition());
					return false;
				}
			});
			viewHolder.menusOne.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The listener is told before the list changes, so it still sees the old size
					// with the menu at this position. Rows inserted above since the bind have moved
					// it, so the holder's current position is used.
					forumsEditListener.addNewItem(viewHolder.getAdapterPosition());
					addData(viewHolder.getAdapterPosition());
				}
			});
			viewHolder.addNewOne.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Updates the entity and the views directly instead of notifying, so the menu
					// opens at once and a later rebind keeps it open.
					forumsEditEntities.get(viewHolder.getAdapterPosition()).setIsExtend(true);
					viewHolder.menuLayout.setVisibility(View.VISIBLE);
					viewHolder.addNewOne.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * 关闭菜单，并在该位置插入新的段落和菜单
	 *
	 * @param pos
	 */
	public void addData(int pos) {
		ForumsEditEntity editEntity = forumsEditEntities.get(pos);
		// The menu at pos is closed first; the two inserts below push it down to pos + 2.
		editEntity.setIsExtend(false);
		ForumsEditEntity forumsEditEntity = new ForumsEditEntity();
		forumsEditEntity.setContent("段落" + pos);
		forumsEditEntity.setImage("");
		forumsEditEntity.setStatus(0);
		forumsEditEntities.add(pos, forumsEditEntity);
		ForumsEditEntity forumsEditEntityTwo = new ForumsEditEntity();
		forumsEditEntityTwo.setContent("段落" + pos);
		forumsEditEntityTwo.setImage("");
		forumsEditEntityTwo.setStatus(1);
		// Both inserts use pos, so this new menu lands in front of the content row just added. For
		// example, pos 3 in a list of 4 gives the new menu at 3, the new content at 4, the old
		// closed menu at 5, and a size of 6.
		forumsEditEntities.add(pos, forumsEditEntityTwo);
		// A range of 2 starting at pos covers exactly the two rows added above; the closed menu,
		// now at pos + 2, is bound again to hide its options.
		notifyItemRangeInserted(pos, 2);
		notifyItemChanged(pos + 2);
	}

	/**
	 * Returns the position stored by the last long press, so the listener can read it inside
	 * onLongClickItem.
	 */
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public int getItemCount() {
		return forumsEditEntities.size();
	}

	/**
	 * Holds the text, image and clickable container of a content row.
	 */
	class ContentViewHolder extends RecyclerView.ViewHolder {
		private TextView contentText;
		private ImageView image;
		private RelativeLayout itemLayout;

		public ContentViewHolder(View itemView) {
			super(itemView);
			itemLayout = (RelativeLayout)itemView.findViewById(R.id.item_layout);
			contentText = (TextView) itemView.findViewById(R.id.text);
			image = (ImageView) itemView.findViewById(R.id.image);
		}
	}

	/**
	 * Holds a menu row's container, its collapsed add button and the strip of options shown when
	 * expanded.
	 */
	class MenusViewHolder extends RecyclerView.ViewHolder {
		private RelativeLayout itemLayout;
		private LinearLayout menuLayout;
		private ImageView addNewOne;
		private ImageView menusOne;
		private ImageView menusTwo;
		private ImageView menusThree;

		public MenusViewHolder(View itemView) {
			super(itemView);
			itemLayout = (RelativeLayout)itemView.findViewById(R.id.item_layout);
			menuLayout = (LinearLayout) itemView.findViewById(R.id.menu_layout);
			addNewOne = (ImageView) itemView.findViewById(R.id.add_new);
			menusOne = (ImageView) itemView.findViewById(R.id.menus_one);
			menusTwo = (ImageView) itemView.findViewById(R.id.menus_two);
			menusThree = (ImageView) itemView.findViewById(R.id.menus_three);

		}
	}


	/**
	 * Positions passed here are adapter positions read at tap time, and addNewItem runs before
	 * addData changes the list.
	 */
	public interface ForumsEditListener {
		void doEditWords();

		void addNewImage(int position);

		void onLongClickItem();

		void addNewItem(int position);
	}

}
