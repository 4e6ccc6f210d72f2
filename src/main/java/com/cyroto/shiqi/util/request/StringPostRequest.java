/*
 * A Volley POST whose response arrives as a string and whose form fields come from the map filled
 * by putParams.
 */
package com.cyroto.shiqi.util.request;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * POST请求，表单参数由putParams加入；子类可重写getBodyContentType/getBody发送其它内容
 */
public class StringPostRequest extends StringRequest {
    private Map<String, String> params = new HashMap<String, String>();

    public StringPostRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, listener, errorListener);
    }

    /**
     * Must be called before the queue builds the body; a repeated key replaces the earlier value.
     */
    public void putParams(String key, String value) {
        params.put(key, value);
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }
}
