/*
 * Shows a swipeable list of image paths as full pages, each holding a zoomable PhotoView over a
 * ring progress bar. instantiateItem inflates the page and starts a load through the application's
 * shared BitmapUtils, using a display config built once in the constructor. It then adds the page
 * to the pager and returns the page view itself. That is why isViewFromObject compares by identity
 * and destroyItem can remove the object directly. Tapping the photo or the area around it finishes
 * the host Activity.
 */
package com.cyroto.shiqi.forum.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyroto.imagecache.BitmapUtils;
import com.cyroto.imagecache.bitmap.BitmapDisplayConfig;
import com.cyroto.imagecache.bitmap.callback.BitmapLoadCallBack;
import com.cyroto.imagecache.bitmap.callback.BitmapLoadFrom;
import com.cyroto.shiqi.R;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.imagebrowse.OnOutsidePhotoTapListener;
import com.cyroto.shiqi.imagebrowse.OnPhotoTapListener;
import com.cyroto.shiqi.network.util.NetWorkUtils;
import com.cyroto.shiqi.weight.PhotoView;
import com.cyroto.shiqi.weight.RingProgressBar;

import java.util.List;

/**
 * 图片轮播器
 */
public class MyViewPagerAdapter extends PagerAdapter {
	private BitmapUtils bitmapUtils;
	Activity mContext;
	/**
	 * Shared by every page; the same default image is used while loading and on failure.
	 */
	private BitmapDisplayConfig config;
	List<String> imgs;

	public MyViewPagerAdapter(Activity context, List<String> imgs) {
		mContext = context;
		this.imgs = imgs;
		bitmapUtils = MyApplication.getMyApplication().getBitmapUtils();
		config = new BitmapDisplayConfig();
		config.setLoadingDrawable(context.getResources().getDrawable(R.drawable.default_image));
		//设置图片加载失败显示的图片
		config.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.default_image));
	}

	@Override
	public int getCount() {
		return imgs.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		String imgUrl = imgs.get(position);

		RelativeLayout view = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.img_browse, null);
		final PhotoView img = (PhotoView) view.findViewById(R.id.img_plan);
		final RingProgressBar progressBar = (RingProgressBar) view.findViewById(R.id.img_pb);
		// The tag is the raw stored path, not the full URL built below.
		img.setTag(imgUrl);
		// Empty paths and the literal strings "null" and "(null)" skip the network load and show
		// the default icon instead.
		if (!TextUtils.isEmpty(imgUrl) && !imgUrl.equals("null") && !imgUrl.equals("(null)")) {
			// The request URL joins, in this order, the host from NetWorkUtils, the text ":806",
			// the stored path and the suffix "@official".
			bitmapUtils.display(img,
					String.valueOf(NetWorkUtils.getHostRequestUrl(null) + ":806" + imgs.get(position) + "@official"),
					config, new BitmapLoadCallBack<ImageView>() {
						@Override
						public void onLoadCompleted(ImageView Container, String uri, Bitmap bitmap,
													BitmapDisplayConfig config, BitmapLoadFrom from) {
							if (progressBar.getVisibility() == View.VISIBLE) {
								progressBar.setVisibility(View.GONE);
							}
							img.setImageBitmap(bitmap);
						}

						@Override
						public void onLoading(ImageView container, String uri, BitmapDisplayConfig config, long total,
											  long current) {
							super.onLoading(container, uri, config, total, current);
							// The multiplication happens in long before the int cast; for example
							// current 512 of total 2048 gives 100 * 512 / 2048 = 25.
							int progress = (int) (100 * current / total);
							progressBar.setProgress(progress);
							// The bar is hidden at 100 even before onLoadCompleted runs.
							if (progress == 100) {
								progressBar.setVisibility(View.GONE);
							}
						}

						@Override
						public void onPreLoad(ImageView container, String uri, BitmapDisplayConfig config) {
							super.onPreLoad(container, uri, config);
							// Makes the bar visible when a load starts, whatever its visibility
							// was before.
							if (progressBar.getVisibility() == View.GONE) {
								progressBar.setVisibility(View.VISIBLE);
							}
						}


						@Override
						public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
							if (progressBar.getVisibility() == View.VISIBLE) {
								progressBar.setVisibility(View.GONE);
							}
							// This callback sets its own icon on failure, which differs from the
							// failure drawable in the config.
							img.setImageResource(R.drawable.small_default_icon);
						}
					});
		} else {
			img.setImageResource(R.drawable.bitmap_default_icon);
		}
		((ViewPager) container).addView(view);
		img.setOnPhotoTapListener(new OnPhotoTapListener() {
			@Override
			public void onPhotoTap(ImageView view, float x, float y) {
				mContext.finish();
			}
		});
		img.setOnOutsidePhotoTapListener(new OnOutsidePhotoTapListener() {

			@Override
			public void onOutsidePhotoTap(ImageView imageView) {
				mContext.finish();
			}
		});
		return view;
	}
}
