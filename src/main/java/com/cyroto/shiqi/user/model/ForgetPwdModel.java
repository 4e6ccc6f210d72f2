/*
 * Builds the forgotten-password web page address once, on port 806 of the NetWorkUtils host, and
 * exposes it for reading or replacement.
 */
package com.cyroto.shiqi.user.model;

import com.cyroto.shiqi.network.util.NetWorkUtils;

public class ForgetPwdModel {

    private String webUrl;

    public ForgetPwdModel()
    {
        webUrl = String.valueOf(NetWorkUtils.getHostRequestUrl(null) + ":806/users/forgotpassword.aspx");
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }
}
