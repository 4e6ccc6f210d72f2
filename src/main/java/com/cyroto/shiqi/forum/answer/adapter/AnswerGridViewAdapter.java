/*
 * Backs a photo grid with one cell per entry of listdata plus a trailing cell that shows the add
 * image. Entries containing "@" are loaded asynchronously through the application's shared
 * BitmapUtils with placeholder drawables, while other entries are decoded as local paths at the
 * given width and cached in a three-slot bitmap array. The load state of each position goes into
 * imageStatus, which callers read through getImageStatus. Taps on a cell's delete icon go to the
 * listener from setHandleDelBtnListener, which must be set before any tap, and setBitmaps realigns
 * the cache after a removal.
 */
package com.cyroto.shiqi.forum.answer.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cyroto.imagecache.BitmapUtils;
import com.cyroto.imagecache.bitmap.BitmapDisplayConfig;
import com.cyroto.imagecache.bitmap.callback.BitmapLoadCallBack;
import com.cyroto.imagecache.bitmap.callback.BitmapLoadFrom;
import com.cyroto.shiqi.R;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.util.Util;
import com.cyroto.shiqi.weight.SquareImageView;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;

public class AnswerGridViewAdapter extends BaseAdapter {
	
	public interface HandleDelBtnListener{
		void doDel(int position);
	}
	
	/**
	 * Stays -1 in this class, so for any position of zero or more getView inflates a new item
	 * view.
	 */
	int index = -1;
	int width;
	/**
	 * Slots match positions 0 to 2 and hold only locally decoded bitmaps.
	 */
	Bitmap bitmaps[];
	Context context;
	List<String> listdata;
	Util util;
	//图片加载
	private BitmapUtils bitmapUtils;
	private BitmapDisplayConfig config;
	HandleDelBtnListener handleDelBtnListener;
	//保存每个位置图片的加载状态，"OK" 为已加载完成，"NO" 为加载中
	private HashMap<Integer, String> imageStatus;
	
	public AnswerGridViewAdapter(Context context,List<String> listdata,int width){
		this.context = context;
		this.bitmaps = new Bitmap[3];
		this.listdata = listdata;
		this.util = new Util(context);
		this.width = width;
		this.imageStatus = new HashMap<Integer, String>();
		this.bitmapUtils = MyApplication.getMyApplication().getBitmapUtils();
		config = new BitmapDisplayConfig();
		config.setLoadingDrawable(context.getApplicationContext().getResources().getDrawable(R.drawable.small_default));
		config.setLoadFailedDrawable(context.getApplicationContext().getResources().getDrawable(R.drawable.small_default));
	}
	
	@Override
	public int getCount() {
		// The extra cell is the add button; for example, 2 entries give 3 cells, and position 2
		// shows the add image.
		return listdata.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Returns null when the list is empty, so the lone add cell has no item.
		return listdata.size() == 0? null : listdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setHandleDelBtnListener(HandleDelBtnListener handleDelBtnListener) {
		this.handleDelBtnListener = handleDelBtnListener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		//如果此view是新的
		if(position != this.index && position > index){
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.gridview_item_layout, null);
			holder.photo_imgview = (SquareImageView) convertView.findViewById(R.id.image);
			holder.delView = (ImageView) convertView.findViewById(R.id.del_view);
			convertView.setTag(holder);
		}else{
			//如果是旧的
			holder = (Holder) convertView.getTag();
		}
		holder.photo_imgview.setImageResource(R.drawable.default_image);
		holder.delView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleDelBtnListener.doDel(position);
			}
		});
		
		if(this.listdata.size() > 0){
			// A position equal to the list size is the trailing add cell, so no delete icon is
			// made visible for it.
			if(position == this.listdata.size()){
				//直接加载完成
				this.imageStatus.put(position, "OK");
				holder.photo_imgview.setImageResource(R.drawable.add_iamge);
			}else{
				if(this.listdata.get(position).contains("@")){
					//如果是原有的图片
					this.imageStatus.put(position, "NO");
					// Blank values and the literal strings "null" or "(null)" skip loading and
					// show the fallback icon, leaving the status at "NO".
					if(this.listdata.get(position) != null && !TextUtils.isEmpty(this.listdata.get(position)) && !this.listdata.get(position).equals("null") && !this.listdata.get(position).equals("(null)")){
						this.bitmapUtils.display(holder.photo_imgview, this.listdata.get(position),this.config,new BitmapLoadCallBack<ImageView>() {

							@Override
							public void onLoadCompleted(
									ImageView Container, String uri,
									Bitmap bitmap,
									BitmapDisplayConfig config,
									BitmapLoadFrom from) {
								holder.photo_imgview.setImageBitmap(bitmap);
								// The status becomes "OK" only in these callbacks, so
								// getImageStatus reports "NO" while a load is running.
								imageStatus.put(position, "OK");
							}

							@Override
							public void onLoadFailed(ImageView container,
									String uri, Drawable drawable) {
								holder.photo_imgview.setImageResource(R.drawable.small_default_icon);
								imageStatus.put(position,"OK");
							}
						});
					}else{
						holder.photo_imgview.setImageResource(R.drawable.bitmap_default_icon);
					}
				}else{
					//如果是新添加的
					this.imageStatus.put(position, "OK");
					// Decodes once per slot and reuses the bitmap on later calls; if the file is
					// missing, the slot stays null and the next getView tries again.
					if(this.bitmaps[position] == null){
						try {
							this.bitmaps[position] = util.getPathBitmap(this.listdata.get(position), width, width);
							holder.photo_imgview.setImageBitmap(this.bitmaps[position]);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}else{
						holder.photo_imgview.setImageBitmap(this.bitmaps[position]);
					}
				}
				holder.delView.setVisibility(View.VISIBLE);
			}
		}else{
			//没有图片时只显示添加按钮
			this.imageStatus.put(position, "OK");
			holder.photo_imgview.setImageResource(R.drawable.add_iamge);
		}
		return convertView;
	}

	public Bitmap[] getBitmaps() {
		return this.bitmaps;
	}

	/**
	 * After entry pos is removed, later bitmaps move down one slot so they stay aligned with
	 * listdata; for pos 0, [a,b,c] becomes [b,c,null], and any other pos just clears slot 2.
	 */
	public void setBitmaps(int pos) {
		if(pos == 0){
			this.bitmaps[0] = this.bitmaps[1];
			this.bitmaps[1] = this.bitmaps[2];
			this.bitmaps[2] = null;
		}else if(pos == 1){
			this.bitmaps[1] = this.bitmaps[2];
			this.bitmaps[2] = null;
		}else{
			this.bitmaps[2] = null;
		}
	}
	
	/**
	 * Returns null for a position that getView has never rendered.
	 */
	public String getImageStatus(int pos){
		return this.imageStatus.get(pos);
	}
	
	class Holder{
	    public SquareImageView photo_imgview;
	    public ImageView delView;
	}

}
