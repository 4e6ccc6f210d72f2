package com.cyroto.shiqi.user.view;

import com.cyroto.shiqi.weight.RoundImageView;

/**
 * 功能：我的
 */
public interface IMineView {

    /**
     * 得到元件
     * @return
     */
    RoundImageView getUserIcon();

    /**
     * 设置用户消息
     * @param userInfo
     */
    void setUserInfo(String userInfo);
}
