/*
 * Callbacks an activity implements for publishing: it receives a PublishJiaChiPresenter and can be
 * told to re-login.
 */
package com.cyroto.shiqi.forum.plus.view;

import com.cyroto.shiqi.forum.plus.presenter.PublishJiaChiPresenter;

/**
 * 主要和activity耦合，例如activity中的方法
 */

public interface IPublishJiaChiView {
    void doPublishJiaChiMethod(PublishJiaChiPresenter publishJiaChiPresenter, String pid, boolean isLogin);

    void reLogin();

    void getChanelNameData(String pid);
}
