package com.cyroto.shiqi.user.view;

import com.cyroto.shiqi.view.IView;

/**
 * 编辑用户信息页
 */
public interface IEditUserInfoView extends IView {

    /**
     * 设置昵称
     * @param nickName
     */
    void setNickName(String nickName);

    /**
     * 获取昵称
     * @return
     */
    String getNickNameText();

    /**
     * 关闭当前页面
     */
    void finishSelf();

    /**
     * 显示进度条对话框
     */
    void showLoadingDialog();

    /**
     * 隐藏进度条对话框
     */
    void closeLoadingDialog();
}
