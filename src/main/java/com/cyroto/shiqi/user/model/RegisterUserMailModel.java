/*
 * Registers a user by email: it tells the presenter that registration is starting, then passes a
 * quoted-email JSON fragment to the shared postRegister flow, and turns the result into the
 * presenter's success or failure call.
 */
package com.cyroto.shiqi.user.model;

import com.cyroto.shiqi.presenter.IPresenter;
import com.cyroto.shiqi.user.presenter.RegisterUserMailPresenter;

import org.json.JSONObject;

/**
 * 邮箱注册处理类：与手机注册相同，另外通知控制层注册的开始与结束
 */
public class RegisterUserMailModel extends RegisterMidModel {

    /**
     * 邮箱注册
     */
    public void registerUser(String email, String user, String pwd, RegisterUserMailPresenter registerUserMailPresenter) {
        registerUserMailPresenter.doRegisterPre();
        // JSONObject.quote escapes and wraps the address, so a quote or backslash in it cannot
        // break the hand-built JSON fragment.
        postRegister("Email", "\"Email\":" + JSONObject.quote(email), user, pwd, "邮箱注册", registerUserMailPresenter);
    }

    @Override
    protected void onRegisterResult(boolean succeed, IPresenter iPresenter) {
        // The cast expects the presenter that registerUser gave to postRegister.
        if (succeed) {
            ((RegisterUserMailPresenter) iPresenter).doSucceedRegister();
        } else {
            ((RegisterUserMailPresenter) iPresenter).doFailedRegister();
        }
    }
}
