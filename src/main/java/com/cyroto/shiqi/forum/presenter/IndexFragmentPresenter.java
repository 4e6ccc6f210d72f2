/*
 * Connects the token check to the index fragment: once a token is confirmed it asks the view to
 * fetch answer data, and every other token or login callback does nothing.
 */
package com.cyroto.shiqi.forum.presenter;

import com.cyroto.shiqi.forum.view.IndexFragmentView;
import com.cyroto.shiqi.presenter.IPresenter;

public class IndexFragmentPresenter implements IPresenter {

    private IndexFragmentView indexFragmentView;

    public IndexFragmentPresenter(IndexFragmentView indexFragmentView) {
        this.indexFragmentView = indexFragmentView;
    }

    @Override
    public void onSucceedGetToken(String token, IPresenter iPresenter, String url) {

    }

    @Override
    public void onFailedGetToken(IPresenter iPresenter) {

    }

    @Override
    public void onCorrectToken(String token, String url) {
        // The url is ignored here; the view is always asked with a page count of Integer.MAX_VALUE
        // and isShow false.
        indexFragmentView.getAnswerData(Integer.MAX_VALUE,token,false);
    }

    @Override
    public void reLogin() {

    }
}
