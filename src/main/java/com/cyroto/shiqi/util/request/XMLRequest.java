/*
 * A Volley request whose result is an XmlPullParser over the response body. WeatherReuest also
 * uses newParser, but reads only one element from the parser.
 */
package com.cyroto.shiqi.util.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;

/**
 * 返回XmlPullParser的请求，解析器位于文档开头(START_DOCUMENT)
 */
public class XMLRequest extends Request<XmlPullParser> {
    /**
     * Called on delivery with no null check, so it must not be null.
     */
    private final Response.Listener<XmlPullParser> listener;

    public XMLRequest(int method, String url, Response.Listener<XmlPullParser> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    public XMLRequest(String url, Response.Listener<XmlPullParser> listener, Response.ErrorListener errorListener) {
        this(Method.GET, url, listener, errorListener);
    }

    @Override
    protected Response<XmlPullParser> parseNetworkResponse(NetworkResponse response) {
        try {
            // The cache headers decide how long Volley's cache may reuse this response.
            return Response.success(newParser(response), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // Any failure in decoding the charset or creating the parser becomes a ParseError for
            // the error listener.
            return Response.error(new ParseError(e));
        }
    }

    /** 按响应头的字符集(默认UTF-8)读出响应体，交给新的XmlPullParser */
    static XmlPullParser newParser(NetworkResponse response) throws Exception {
        // parseCharset falls back to UTF-8 only when the Content-Type header names no charset.
        String xml = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new StringReader(xml));
        return parser;
    }

    @Override
    protected void deliverResponse(XmlPullParser response) {
        listener.onResponse(response);
    }
}
