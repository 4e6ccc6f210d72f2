/*
 * The view side of SpecialBlessingPresenter, which calls every method here to show the entry, set
 * its image, supply image resources, and start the animation or authentication.
 */
package com.cyroto.shiqi.forum.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.cyroto.shiqi.forum.entity.JiaChiEntity;
import com.cyroto.shiqi.view.IView;

public interface ISpecialBlessingView extends IView {
    void setData(JiaChiEntity jiaChiEntity);

    void setJiaChiBitmap(Bitmap bitmap);

    int getDefaultImageId();

    Resources getResource();

    ImageView getJiaChiImageView();

    void showAnimator();

    void doAuthentication();

    void setJiaChiDrawable(Drawable defaultDrawable);
}
