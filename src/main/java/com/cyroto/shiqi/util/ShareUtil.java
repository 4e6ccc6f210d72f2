/*
 * Screen-capture sharing. shotWindow copies the activity's window without the status bar, saveToSD
 * writes a bitmap as a PNG file on external storage, and the two share overloads open a send
 * chooser from an activity or a fragment. A caller chains them: capture, save, then pass the saved
 * file to share.
 */
package com.cyroto.shiqi.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareUtil {

	/**
	 * Returns the file path, or null when storage is not mounted, compression fails or closing the
	 * stream throws. The file name is fixed, so each call overwrites the previous shot. Once the
	 * file opens, bmp is recycled and must not be drawn again.
	 */
	public static String saveToSD(Bitmap bmp, Context ctx) {
		String imgPath = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {// 如果SD卡状态正常
			File sdcardPath = Environment.getExternalStorageDirectory();
			// The target folder is <external storage>/<package name>/shot.
			File fileDir = new File(sdcardPath, ctx.getPackageName() + "/shot");

			if (!fileDir.exists()) {// 如果不存在则创建该文件夹
				fileDir.mkdirs();
			}

			File capture = new File(fileDir + "/shot.png");// 设置目录和文件名称
			imgPath = capture.getPath();
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(capture);
				if (null != fos) {
					if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
						imgPath = null;
					}
					bmp.recycle();
				}
			} catch (Exception e) {
				e.printStackTrace();
				imgPath = null;
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
					imgPath = null;
				}
			}
		}
		return imgPath;
	}

	/**
	 * Crops off the top rows up to the visible frame's top. For example, a 1080x1920 display with
	 * frame.top 72 gives a 1080x1848 bitmap starting at y=72. The drawing cache is destroyed only
	 * after createBitmap has read it.
	 */
	public static Bitmap shotWindow(Activity activity) {
		// 获取decorview.
		View decorview = activity.getWindow().getDecorView();
		decorview.buildDrawingCache();
		// 获取bar的高度
		Rect frame = new Rect();
		decorview.getWindowVisibleDisplayFrame(frame);
		int statusBarHeights = frame.top;

		Display display = activity.getWindowManager().getDefaultDisplay();
		// 获取SCREEN宽高
		int widths = display.getWidth();
		int heights = display.getHeight();
		decorview.setDrawingCacheEnabled(true);
		// 去掉BAR的高
		Bitmap bmp = Bitmap.createBitmap(decorview.getDrawingCache(), 0,
				statusBarHeights, widths, heights - statusBarHeights);
		decorview.destroyDrawingCache();
		return bmp;

	}

	/**
	 * 分享App
	 */
	public static void share(Activity context, File imageFile) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		if (imageFile != null && imageFile.exists()) {
			intent.setType("image/png");
			Uri u = Uri.fromFile(imageFile);
			intent.putExtra(Intent.EXTRA_STREAM, u);
		} else {
			intent.setType("text/plain");
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, "时气APP分享");
		intent.putExtra(Intent.EXTRA_TEXT, "时气APP截图分享");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(Intent.createChooser(intent, "主页分享"));
	}
	
	/**
	 * Same intent as the activity overload, but started through the fragment.
	 */
	public static void share(Fragment fragment, File imageFile) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		if (imageFile != null && imageFile.exists()) {
			shareIntent.setType("image/png");
			Uri u = Uri.fromFile(imageFile);
			shareIntent.putExtra(Intent.EXTRA_STREAM, u);
		} else {
			shareIntent.setType("text/plain");
		}
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "时气APP分享");
		shareIntent.putExtra(Intent.EXTRA_TEXT, "时气APP截图分享");
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		fragment.startActivity(Intent.createChooser(shareIntent, "主页分享"));
	}

}
