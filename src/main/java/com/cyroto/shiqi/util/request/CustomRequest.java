/*
 * Routes every stage of a Volley request through one OnResponseListener. Volley calls
 * parseNetworkResponse with the raw response, and the listener turns it into T. The cache entry
 * parsed from the response headers is kept in a field. Volley then hands T to deliverResponse, and
 * both deliver methods pass that same entry on to the listener.
 */
package com.cyroto.shiqi.util.request;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * 自定义Request对象
 */
public class CustomRequest<T> extends Request<T> {
    private OnResponseListener<T> onResponseListener;
    /**
     * Set only on a successful parse. It stays null when an error is delivered before any response
     * was parsed.
     */
    private Cache.Entry entry;

    /**
     * 利用自定义接口的形式返回
     *
     * @param method
     * @param url
     * @param onResponseListener
     */
    public CustomRequest(int method, String url, OnResponseListener<T> onResponseListener) {
        // No Volley error listener is passed because deliverError is overridden and sends errors
        // to onResponseListener instead.
        super(method, url, null);
        this.onResponseListener = onResponseListener;
    }

    /**
     * 忽略method参数，使用Request的默认请求方式
     * 利用自定义接口的形式返回
     *
     * @param url
     * @param onResponseListener
     */
    public CustomRequest(Method method, String url, OnResponseListener<T> onResponseListener) {
        super(url, null);
        this.onResponseListener = onResponseListener;
    }

    /**
     * 解析网络请求的返回的结果
     * 如果包含缓存的相关信息，应在这个方法内对于缓存进行处理
     *
     * @param response
     * @return
     */
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> res;
        if (onResponseListener == null) {
            // With no listener nothing can build T, so the request fails rather than succeeding
            // with a null result.
            res = Response.error(new VolleyError("no parase NetworkResponse"));
        } else {
            T t = onResponseListener.parseNetworkResponse(response, CustomRequest.this);
            // The entry is stored here so that the later deliver calls can give the listener the
            // same cache metadata that Response.success received.
            entry = HttpHeaderParser.parseCacheHeaders(response);
            res = Response.success(t, entry);
        }
        return res;
    }

    /**
     * 对于返回的结果进行相关处理的回调
     *
     * @param response
     */
    @Override
    protected void deliverResponse(T response) {
        if (onResponseListener != null) {
            onResponseListener.onResponse(response, CustomRequest.this, entry);
        }
    }

    /**
     * 对于返回的错误对象进行相关处理的回调
     *
     * @param error
     */
    @Override
    public void deliverError(VolleyError error) {
        if (onResponseListener != null) {
            onResponseListener.onErrorResponse(error, CustomRequest.this, entry);
        }
    }
}
