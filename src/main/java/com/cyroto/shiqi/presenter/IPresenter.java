/*
 * Presenter callbacks for the results of a token request, plus a re-login hook.
 */
package com.cyroto.shiqi.presenter;

public interface IPresenter {

	void onSucceedGetToken(String jsonString, final IPresenter presenter, String uuid);
	void onFailedGetToken(final IPresenter presenter);
	void onCorrectToken(String jsonString, String uuid);
	void reLogin();
}
