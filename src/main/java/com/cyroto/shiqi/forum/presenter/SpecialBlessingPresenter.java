/*
 * Drives the screen for one special blessing entry, which is stored in a SpecialBlessingModel
 * owned by this presenter and shown through the view. The image load is handed to the model
 * together with this presenter. The presenter's getters expose the view's ImageView, resources and
 * default image id, and getImageView and setDefaultDrawable pass a bitmap or drawable back to the
 * view. Tapping the blessing action first checks for a stored login and for permission on the
 * entry's category, then starts the model's network path. A confirmed token makes the model add
 * the blessing, a successful token fetch is handed to the model, and relogin is forwarded to the
 * view.
 */
package com.cyroto.shiqi.forum.presenter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.forum.entity.JiaChiEntity;
import com.cyroto.shiqi.forum.model.SpecialBlessingModel;
import com.cyroto.shiqi.forum.plus.entity.BlessingCategories;
import com.cyroto.shiqi.forum.view.ISpecialBlessingView;
import com.cyroto.shiqi.presenter.IPresenter;
import com.cyroto.shiqi.util.ObjectSaveUtil;
import com.cyroto.shiqi.util.SharedPreferencesUtils;
import com.cyroto.shiqi.util.ToastUtil;

import java.util.List;

public class SpecialBlessingPresenter implements IPresenter {

    private ISpecialBlessingView iSpecialBlessingView;

    private SpecialBlessingModel specialBlessingModel;

    public SpecialBlessingPresenter(ISpecialBlessingView iSpecialBlessingView) {
        this.iSpecialBlessingView = iSpecialBlessingView;
        specialBlessingModel = new SpecialBlessingModel();
    }

    @Override
    public void onSucceedGetToken(String token,IPresenter iPresenter, String url) {
        specialBlessingModel.doSucceedGetToken(token,iPresenter);
    }

    @Override
    public void onFailedGetToken(IPresenter iPresenter) {
    }

    @Override
    public void onCorrectToken(String token,String url) {
        specialBlessingModel.addGoodBless(this,token,true);
    }

    @Override
    public void reLogin() {
        iSpecialBlessingView.reLogin();
    }

    public void init() {
        specialBlessingModel.init();
    }

    public void setJiaChiEntityToModel(JiaChiEntity jiaChiEntity) {
        specialBlessingModel.setJiaChiEntity(jiaChiEntity);
    }

    public void setDataToView() {
        // Nothing is shown until setJiaChiEntityToModel has stored an entity.
        if (specialBlessingModel.getJiaChiEntity() != null) {
            iSpecialBlessingView.setData(specialBlessingModel.getJiaChiEntity());
        }
    }

    public void showJiaChiImage(String targetUrl) {
        specialBlessingModel.showJiaChiImage(this,targetUrl);
    }

    /**
     * Takes a loaded bitmap and sets it on the view's blessing image; it returns nothing.
     */
    public void  getImageView(Bitmap bitmap) {
        iSpecialBlessingView.setJiaChiBitmap(bitmap);
    }

    public int getDefaultImage() {
        return iSpecialBlessingView.getDefaultImageId();
    }

    public Resources getResource() {
        return iSpecialBlessingView.getResource();
    }

    public ImageView getJiaChiImageView() {
        return iSpecialBlessingView.getJiaChiImageView();
    }

    public void handleJiaChiClick() {
        // A login counts only as a stored userInfo string that contains a comma. A missing or
        // comma-free value stops here with a toast.
        String userInfo = SharedPreferencesUtils.newInstanceSharedPreferences().getString("userInfo",null);
        if (userInfo == null || !(userInfo.contains(","))) {
            ToastUtil.showToast("请先登录");
            return;
        }
        // The permitted categories come from a saved BlessingCategories object, and the entry's
        // category must pass the model's isJurisdiction check against them. getJiaChiEntity() is
        // read here without a null check, so the entity must already be set.
        List<BlessingCategories> blessingCategories = ObjectSaveUtil.readBlessingCategoriesObject("BlessingCategories", MyApplication.getMyApplication());
        if (!specialBlessingModel.isJurisdiction(blessingCategories,specialBlessingModel.getJiaChiEntity().getBlessingCateGory())) {
            ToastUtil.showToast("对不起，您尚无此权限");
            return;
        }
        // The network flag on the model is set to false before handleNetWork is called with an
        // empty key. onCorrectToken ignores the url, so the empty key needs no parsing there.
        specialBlessingModel.setIsCanNetWork(false);
        specialBlessingModel.handleNetWork("",this,true);
    }

    public void handleLayoutContentClick() {
        // commit writes the isSpecial flag synchronously, before this method returns.
        SharedPreferencesUtils.newInstanceEditor().putBoolean("isSpecial", true).commit();
    }

    public void showAnimator() {
        iSpecialBlessingView.showAnimator();
    }

    public void doFailedPublish() {

    }

    public void doAuthentication() {
        iSpecialBlessingView.doAuthentication();
    }

    public void setDefaultDrawable(Drawable defaultDrawable) {
        iSpecialBlessingView.setJiaChiDrawable(defaultDrawable);
    }

}
