/*
 * Feeds the "mine" screen with the user name and icon from MineModel. The four IPresenter
 * callbacks are left empty here, so token events change nothing on this screen.
 */
package com.cyroto.shiqi.user.presenter;

import com.cyroto.shiqi.presenter.IPresenter;
import com.cyroto.shiqi.user.model.MineModel;
import com.cyroto.shiqi.user.view.IMineView;

/**
 * 我的
 */
public class MinePresenter implements IPresenter{
    private IMineView iMineView;

    private MineModel mineModel;


    public MinePresenter(IMineView iMineView) {
        this.iMineView = iMineView;
        this.mineModel = new MineModel();
    }

    /**
     * 初始化
     */
    public void init() {
        mineModel.init();
    }

    /**
     * 设置用户信息
     */
    public void setUserInfo() {
        String userName = mineModel.getUserName();
        // A null name shows the "点击登录" prompt instead. An empty, non-null name is shown as it is.
        if(userName!=null){
            iMineView.setUserInfo(userName);
        }else{
            iMineView.setUserInfo("点击登录");
        }
    }

    /**
     * 显示用户头像
     */
    public void showUserIcon() {
        // The model draws into the ImageView that the view supplies.
        mineModel.showImage(iMineView.getUserIcon());
    }

    public String getUserInfo() {
        return mineModel.getUserInfo();
    }

    @Override
    public void onSucceedGetToken(String token,IPresenter iPresenter,String type) {
    }

    @Override
    public void onFailedGetToken(IPresenter iPresenter) {
    }

    @Override
    public void onCorrectToken(String token, String type) {

    }

    @Override
    public void reLogin() {

    }
}
