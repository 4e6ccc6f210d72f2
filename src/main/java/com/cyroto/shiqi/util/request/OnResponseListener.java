package com.cyroto.shiqi.util.request;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;

/**
 * 接收到请求返回后的回调接口
 */
public interface OnResponseListener<T> {
    /**
     * 初始对于网络请求返回结果的解析
     *
     * @param response
     * @return
     */
    T parseNetworkResponse(NetworkResponse response, Request request);

    /**
     * 请求结果的回调
     *
     * @param response
     * @param entry
     */
    void onResponse(T response, Request request, Cache.Entry entry);

    /**
     * 请求结果的错误回调
     *
     * @param error
     * @param entry
     */
    void onErrorResponse(VolleyError error, Request request, Cache.Entry entry);


}
