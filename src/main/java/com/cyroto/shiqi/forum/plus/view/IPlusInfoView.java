/*
 * Declares the calls a presenter makes on an item detail screen. The calls set text, images,
 * counts and the visibility of three numbered layouts, move between the two blessed-icon states
 * and expose six ImageViews for image loading. goImageBrowseActivity opens an image browser, and
 * finishSelf closes the screen. deleteJiaChiMethod and getChanelNameData take a token, so the
 * screen can make those requests itself.
 */
package com.cyroto.shiqi.forum.plus.view;

import android.widget.ImageView;

import com.cyroto.shiqi.forum.plus.presenter.PlusInfoPresenter;
import com.cyroto.shiqi.view.IView;

import java.util.ArrayList;

/**
 * Extends IView, so any implementation also meets the shared base view contract.
 */
public interface IPlusInfoView extends IView{
    //控制UI显示逻辑
    void setUIVisibility(int visibility);

    void setOneLayoutVisibility(int visible);

    void setTwoLayoutVisibility(int visible);

    void setThreeLayoutVisibility(int visible);

    void setTitleText(String titleName);

    //设置图片
    void setOneMasterImage(int image);

    void setTwoMasterImage(int image);

    void setThreeMasterImage(int image);

    //设置合十
    void setOneJiaChiIcon(int image);

    void setTwoJiaChiIcon(int image);

    void setThreeJiaChiIcon(int image);

    //设置用户名
    void setUserNameText(String text);

    //外层内容
    void setOneContent(String text);

    void setThreeContent(String text);

    //合十人数
    void setOneJiaChiNumText(String text);

    void setTwoJiaChiNumText(String text);

    void setThreeJiaChiNumText(String text);

    //三张图片显示隐藏
    void setOneImageIndexTwoVisibility(int visible);

    void setOneImageIndexThreeVisibility(int visible);

    void setTwoImageIndexTwoVisibility(int visible);

    void setTwoImageIndexThreeVisibility(int visible);

    void setDeleteLayoutVisibility(int visible);

    /**
     * position is the index of the tapped image within imageUrls.
     */
    void goImageBrowseActivity(int position, ArrayList<String> imageUrls);

    void finishSelf();

    void showBlessIcon();
    void showUnBlessIcon();

    void setBlessingCount(String text);
    void setIsLoginCallBack(boolean isLogin);
    /**
     * These getters return the screen's own image slots, two rows of three, so the caller can load
     * pictures straight into them.
     */
    ImageView getOneImageIndexOne();

    ImageView getOneImageIndexTwo();

    ImageView getOneImageIndexThree();

    ImageView getTwoImageIndexOne();

    ImageView getTwoImageIndexTwo();

    ImageView getTwoImageIndexThree();

    void getChanelNameData(String token);

    /**
     * The presenter is passed in, so the implementation runs the delete through that instance
     * together with the token and the login state.
     */
    void deleteJiaChiMethod(PlusInfoPresenter mPlusInfoPresenter, String token, boolean isLogin);
}
