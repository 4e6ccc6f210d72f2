/*
 * A Volley GET for an XML-wrapped answer. On the network thread it reads the text of the first
 * string element, then hands that text, or the error, to the two abstract callbacks on the main
 * thread.
 */
package com.cyroto.shiqi.util.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import org.xmlpull.v1.XmlPullParser;

/**
 * 天气接口(asmx)的GET请求：服务器返回 &lt;string&gt;JSON&lt;/string&gt;，交给onResponse的是其中的JSON文本
 */
public abstract class WeatherReuest extends Request<String> {

    public WeatherReuest(String url) {
        // No error listener is given, so deliverError is overridden below to route failures to
        // onErrorResponse.
        super(Method.GET, url, null);
    }

    public abstract void onResponse(String response);

    public abstract void onErrorResponse(VolleyError volleyError);

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            XmlPullParser parser = XMLRequest.newParser(response);
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && "string".equals(parser.getName())) {
                    return Response.success(parser.nextText(), HttpHeaderParser.parseCacheHeaders(response));
                }
                event = parser.next();
            }
            // Reached when the document ends with no string element; the ParseError carries the
            // raw response.
            return Response.error(new ParseError(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(String response) {
        onResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        onErrorResponse(error);
    }
}
