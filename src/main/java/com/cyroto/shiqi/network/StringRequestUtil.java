/*
 * Factory for Volley requests whose headers, form params and raw body can be set by the caller.
 * Each builder subclasses StringRequest, XMLRequest or CustomRequest and overrides getHeaders,
 * getParams and getBody, so a non-null map or non-empty JSON string replaces the default. The
 * short overloads pass method 0, which is GET in Volley, and nulls for the rest. Built requests
 * are only returned, never queued, so the caller must add them to a RequestQueue, as RequestUtil
 * does.
 */
package com.cyroto.shiqi.network;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.cyroto.shiqi.util.request.CustomRequest;
import com.cyroto.shiqi.util.request.OnResponseListener;
import com.cyroto.shiqi.util.request.XMLRequest;

import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class StringRequestUtil {

    /**
     * GET that sends only the given header map, with no params or body.
     */
    public static Request requestString(String host, final OnResponse<String> onResponse, Map<String, String> header) {
        return requestString(0, host, onResponse, header, null, null);
    }

    /**
     * Method 0 with the JSON string as raw body and Volley's default headers.
     */
    public static Request requestString(String host, final OnResponse<String> onResponse, String json) {
        return requestString(0, host, onResponse, null, null, json);
    }

    public static Request requestString(String host, final OnResponse<String> onResponse) {
        return requestString(0, host, onResponse, null, null, null);
    }

    /**
     * Both listeners check onResponse for null, so a null callback just drops the result; each
     * override falls back to StringRequest's behaviour when header or params is null or json is
     * empty.
     */
    public static Request requestString(int method, String host, final OnResponse<String> onResponse, final Map<String, String> header, final Map<String, String> params, final String json) {
        Log.e("print", "requestString: "+host);
        StringRequest stringRequest = new StringRequest(method, host, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("print", "onResponse: "+s);
                if (onResponse != null)
                    onResponse.onResponse(s);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("print", "onErrorResponse: "+volleyError.toString() );
                if (onResponse != null)
                    onResponse.onError(volleyError);
            }
        }) {
            @Override
            public String getBodyContentType() {
                // Declares a JSON body in Volley's param encoding, "application/json;
                // charset=UTF-8" with the default encoding.
                return "application/json; charset=" + getParamsEncoding();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return header != null ? header : super.getHeaders();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // A non-empty json wins over params and is converted with getBytes() in the
                // platform default charset; an empty or null json lets Volley encode getParams()
                // into the body.
                return TextUtils.isEmpty(json) ? super.getBody() : json.getBytes();
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params != null ? params : super.getParams();
            }
        };
        return stringRequest;
    }

    /**
     * Reports to a RequestFuture, which serves as both success and error listener, so a caller can
     * block on future.get() off the main thread; getParams here returns params as given, null
     * included.
     */
    public static Request requestString(int method, String host, final RequestFuture<String> stringRequestFuture, final Map<String, String> header, final Map<String, String> params, final String json) {
        Log.e("print", "requestString: "+host);
        StringRequest stringRequest = new StringRequest(method, host, stringRequestFuture, stringRequestFuture) {

            @Override
            public String getBodyContentType() {
                return "application/json; charset=" + getParamsEncoding();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return header != null ? header : super.getHeaders();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                return TextUtils.isEmpty(json) ? super.getBody() : json.getBytes();
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        return stringRequest;
    }

    public static Request requestXml(int method, String host, final OnResponse<XmlPullParser> onResponse, final Map<String, String> header, final Map<String, String> params, final String json) {
        // Same override pattern as the callback version of requestString, but XMLRequest hands the
        // response over as an XmlPullParser.
        XMLRequest stringRequest = new XMLRequest(method, host, new com.android.volley.Response.Listener<XmlPullParser>() {
            @Override
            public void onResponse(XmlPullParser s) {
                if (onResponse != null)
                    onResponse.onResponse(s);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (onResponse != null)
                    onResponse.onError(volleyError);
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=" + getParamsEncoding();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return header != null ? header : super.getHeaders();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                return TextUtils.isEmpty(json) ? super.getBody() : json.getBytes();
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        return stringRequest;
    }

    /**
     * GET with no headers, params or body; the XML calls in RequestUtil use this form.
     */
    public static Request requestXml(String host, final OnResponse<XmlPullParser> onResponse) {
        return requestXml(0, host, onResponse, null, null, null);
    }

    public static Request requestObject(int method, String host, final Map<String, String> header, final Map<String, String> params, final String json, OnResponseListener onResponseListener) {
        // CustomRequest receives the listener as a raw type, so its type argument is not checked
        // here; the body, params and headers overrides follow the same fallback rules as above.
        Request request = new CustomRequest(method, host, onResponseListener) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                return !TextUtils.isEmpty(json) ? json.getBytes() : super.getBody();
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params != null ? params : super.getParams();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return header != null ? header : super.getHeaders();
            }
        };
        return request;
    }

    /**
     * GET with every override left at its default; RequestUtil.getAqi passes an
     * OnResponseListener<Integer> here.
     */
    public static Request requestObject(String host, OnResponseListener onResponseListener) {
        return requestObject(0, host, null, null, null, onResponseListener);
    }
}
