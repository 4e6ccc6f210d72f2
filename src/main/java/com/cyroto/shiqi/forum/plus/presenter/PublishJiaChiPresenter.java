/*
 * Routes token results for a publish view. The action "chanelData" loads channel names with the
 * token, other actions trigger publishing, login expiry is forwarded to the view, and token
 * failures do nothing.
 */
package com.cyroto.shiqi.forum.plus.presenter;

import com.cyroto.shiqi.forum.plus.view.IPublishJiaChiView;
import com.cyroto.shiqi.presenter.IPresenter;

public class PublishJiaChiPresenter implements IPresenter{

    private IPublishJiaChiView iPublishJiaChiView;

    public PublishJiaChiPresenter(IPublishJiaChiView iPublishJiaChiView) {
        this.iPublishJiaChiView = iPublishJiaChiView;
    }

    @Override
    public void onSucceedGetToken(String token, IPresenter presenter, String action) {
        // "chanelData" fetches channel names. Otherwise publishes only when the callback came from a
        // PublishJiaChiPresenter. That presenter, not this one, is handed on.
        if ("chanelData".equals(action)) {
            iPublishJiaChiView.getChanelNameData(token);
        } else if (presenter instanceof PublishJiaChiPresenter) {
            iPublishJiaChiView.doPublishJiaChiMethod((PublishJiaChiPresenter) presenter,token,true);
        }
    }

    @Override
    public void onFailedGetToken(IPresenter presenter) {

    }

    /**
     * Unlike onSucceedGetToken, any action other than "chanelData" publishes here with no
     * presenter check; action must be non-null because equals is called on it.
     */
    @Override
    public void onCorrectToken(String token, String action) {
        if (action.equals("chanelData")) {
            iPublishJiaChiView.getChanelNameData(token);
        } else {
            iPublishJiaChiView.doPublishJiaChiMethod(this,token,true);
        }
    }

    @Override
    public void reLogin() {
        iPublishJiaChiView.reLogin();
    }
}
