/*
 * Callback that receives a decoded Bitmap together with the ImageView it belongs to.
 */
package com.cyroto.shiqi.forum.plus;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImgCallBack {
    void resultImgCall(ImageView imageView,Bitmap bitmap);
}
