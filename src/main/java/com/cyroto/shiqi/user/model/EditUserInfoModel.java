/*
 * Saves a new nickname. changeNickNameMethod reads the text from the presenter and PUTs it to
 * /api/Account/SetNickName. Only when the server returns errorCode 0 does it write the name under
 * "username" and into the second field of the comma-separated "userInfo" value, and then call
 * doSucceedSave. doSucceedToken stores a refreshed token under "tokenKey" and retries the change
 * with it when the host presenter is an EditUserInfoPresenter. init has to run first to fill the
 * queue, the preferences and the editor.
 */
package com.cyroto.shiqi.user.model;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.model.IModel;
import com.cyroto.shiqi.network.entity.HttpResultEntity;
import com.cyroto.shiqi.network.util.NetWorkUtils;
import com.cyroto.shiqi.presenter.IPresenter;
import com.cyroto.shiqi.user.presenter.EditUserInfoPresenter;
import com.cyroto.shiqi.util.ToastUtil;
import com.cyroto.shiqi.util.ToolUtils;
import com.cyroto.shiqi.util.VolleyErrorHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditUserInfoModel implements IModel {
    private RequestQueue requestQueue;
    /**
     * Application-wide editor; every save here commits at once.
     */
    private SharedPreferences.Editor editor;
    /**
     * Changes only through setNickName; changeNickNameMethod sends the presenter's text, not this
     * field.
     */
    private String nickName;
    private SharedPreferences sharedPreferences;

    public void init() {
        requestQueue = MyApplication.getMyApplication().getRequestQueue();
        sharedPreferences = MyApplication.getMyApplication().getSharedPreferences();
        editor = MyApplication.getMyApplication().getEditor();
    }

    public void changeNickNameMethod(final EditUserInfoPresenter editUserInfoPresenter, final String token, final boolean isToken){
        // The name is captured when the method is called, so later edits in the view change
        // neither the body nor what gets stored.
        final String nickName = editUserInfoPresenter.getNickNameText();
        editUserInfoPresenter.doSavePre();
        String host = NetWorkUtils.getHostRequestUrl(requestQueue);
        String url = host+":806/api/Account/SetNickName";
        StringRequest putRequest = new StringRequest(Request.Method.PUT, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    HttpResultEntity httpResultEntity = new HttpResultEntity();
                    if (jsonObject.has("errorCode")){
                        int errorCode = jsonObject.getInt("errorCode");
                        httpResultEntity.setErrorCode(errorCode);
                    }
                    if (jsonObject.has("contents")){
                        String contents = jsonObject.getString("contents");
                        httpResultEntity.setContents(contents);
                    }
                    //错误信息返回为0表示数据请求成功
                    ToastUtil.showToast(httpResultEntity.getContents());
                    // Local storage changes only when errorCode is 0. A JSON parse failure calls
                    // doFailedSave.
                    if (httpResultEntity.getErrorCode() != 0){
                        editUserInfoPresenter.doFailedSave();
                    }else {
                        // Both preference writes finish before doSucceedSave, so the presenter
                        // already sees the new name in storage.
                        saveNickName(nickName);
                        saveUserInfo(nickName);
                        editUserInfoPresenter.doSucceedSave();
                    }



                } catch (JSONException e) {
                    e.printStackTrace();
                    editUserInfoPresenter.doFailedSave();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error nothing is stored, and the presenter is told before the toast
                // appears.
                editUserInfoPresenter.doFailedSave();
                try {
                    ToastUtil.showToast(VolleyErrorHelper.getMessage(error));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        })
        {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=" + getParamsEncoding();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                if(!TextUtils.isEmpty(token)) {
                    map.put("Authorization", "Bearer " + token);
                }
                map.put("App", "p=\"2\"; a=\"1\"; v=\"" + ToolUtils.getVersionName(MyApplication.getMyApplication()) + "\"; u=\"" + MyApplication.getMyApplication().getUUID() + "\"");
                return map;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {



                // Quoting keeps the body valid JSON, so a name like a"b is sent as {"NickName":
                // "a\"b"}.
                String requestBody ="{\"NickName\": " + JSONObject.quote(nickName) +"}";

                return requestBody.getBytes();
            }
        };
        requestQueue.add(putRequest);
    }
    /**
     * Keeps only the text before the first comma and appends the new name, so "42,Old" becomes
     * "42,New" and "42,Old,x" also becomes "42,New". A missing value, or one without a comma,
     * stays as it is.
     */
    private void saveUserInfo(String nickName){
        String userInfo = sharedPreferences.getString("userInfo",null);
        if(userInfo != null && userInfo.contains(",")){
            String id = userInfo.split(",")[0];
            String newUserInfo = id + "," + nickName;
            editor.putString("userInfo",newUserInfo);
            editor.commit();

        }
}

    private void saveNickName(String nickName) {
        editor.putString("username",nickName);
        editor.commit();

    }


    /**
     * The new token is committed before the retry, so it is already stored when the retried
     * request runs. Other presenter types only get the token saved.
     */
    public void doSucceedToken(String newToken, IPresenter hostPresenter) {
        editor.putString("tokenKey",newToken);
        editor.commit();
        if(hostPresenter instanceof EditUserInfoPresenter){
            changeNickNameMethod((EditUserInfoPresenter) hostPresenter,newToken,true);
        }

    }

    @Override
    public void handleNetWork(String reFlash,IPresenter editUserInfoPresenter,boolean isNeeded) {
        NetWorkUtils.checkToken(requestQueue,editUserInfoPresenter,reFlash,isNeeded);
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getNickName() {
        return nickName;
    }
}
