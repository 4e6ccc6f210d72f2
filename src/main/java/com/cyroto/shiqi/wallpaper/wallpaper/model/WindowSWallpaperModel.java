/*
 * Loads category titles for a WindowsWallpaperPresenter with one Volley StringRequest and keeps
 * them in a list that the presenter reads through getTitles. init must run first: it creates that
 * list and takes the shared RequestQueue from the application, and both are null until then. The
 * success listener clears the list, refills it from the response's reference array and calls
 * notifyData; JSON failures and network errors go to onFailedGetData. The request carries a JSON
 * content type, an optional bearer token and an App header with the app version and the device
 * UUID.
 */
package com.cyroto.shiqi.wallpaper.wallpaper.model;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.network.entity.HttpResultEntity;
import com.cyroto.shiqi.network.util.NetWorkUtils;
import com.cyroto.shiqi.util.ToastUtil;
import com.cyroto.shiqi.util.ToolUtils;
import com.cyroto.shiqi.util.VolleyErrorHelper;
import com.cyroto.shiqi.wallpaper.wallpaper.entity.WallpaperCategories;
import com.cyroto.shiqi.wallpaper.wallpaper.presenter.WindowsWallpaperPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WindowSWallpaperModel {

    /**
     * The same list instance is cleared and refilled on each successful load, so anything holding
     * it sees the new contents.
     */
    private List<WallpaperCategories> titles;

    private RequestQueue queue;

    public void init() {

        this.titles = new ArrayList<>();
        this.queue = MyApplication.getMyApplication().getRequestQueue();
    }

    public List<WallpaperCategories> getTitles() {

        return titles;
    }

    public void getWallpaperCategories(final WindowsWallpaperPresenter wp, final String token) {


        // The host comes from NetWorkUtils, and a fixed port and API path are appended, with
        // reference set to 0.
        String url = NetWorkUtils.getHostRequestUrl(queue) + ":806/api/WallPaper/Categories?reference=0";
        StringRequest sr = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The indicator is stopped and success reported before parsing, so a
                        // malformed body leads to onSucceedGetData followed by onFailedGetData.
                        wp.setRefreshLayoutBoolean(false);
                        wp.onSucceedGetData();

                        try {

                            // Clearing first makes a repeat load replace the titles instead of
                            // appending to them.
                            if (titles.size() > 0)
                                titles.clear();

                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                HttpResultEntity httpResultEntity = new HttpResultEntity();
                                if (jsonObject.has("errorCode"))
                                    httpResultEntity.setErrorCode(jsonObject.getInt("errorCode"));
                                if (jsonObject.has("contents"))
                                    httpResultEntity.setContents(jsonObject.getString("contents"));
                                // With no reference key, the list stays cleared and neither
                                // notifyData nor onFailedGetData is called.
                                if (jsonObject.has("reference")) {
                                    try {
                                        String reference = jsonObject.getString("reference");
                                        JSONArray array = new JSONArray(reference);
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject jb = array.getJSONObject(i);
                                            WallpaperCategories wc = new WallpaperCategories();
                                            // Both id and name are optional per element; a missing
                                            // field is simply not set on that entity.
                                            if (jb.has("id"))
                                                wc.setId(jb.getInt("id"));
                                            if (jb.has("name"))
                                                wc.setName(jb.getString("name"));
                                            titles.add(wc);

                                        }
                                        // notifyData is called once, after the whole array has
                                        // been added.
                                        wp.notifyData();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        wp.onFailedGetData();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                wp.onFailedGetData();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            wp.onFailedGetData();
                        }

                        if (titles.size() > 0) {
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error the list keeps its previous contents; only the
                        // presenter is told of the failure.
                        wp.onFailedGetData();
                        wp.setRefreshLayoutBoolean(false);
                        try {
                            // Any exception from building or showing the toast is swallowed, so
                            // the error path always completes.
                            ToastUtil.showToast(VolleyErrorHelper.getMessage(error));
                        } catch (Exception e) {
                        }

                    }
                })

        {
            // Adds the auth token and the app/version/device header to each request
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<>();
                headers.put("Content-type", "application/json");

                // The Authorization header is added only for a non-empty token; without one the
                // request goes out unauthenticated.
                if (!TextUtils.isEmpty(token))
                    headers.put("Authorization", "Bearer " + token);

                String version = ToolUtils.getVersionName(MyApplication.getMyApplication());

                String u = MyApplication.getMyApplication().getUUID();

                // With version V and UUID U, the header reads p="2"; a="1"; v="V"; u="U".
                headers.put("App", "p=\"2\"; a=\"1\"; v=\"" + version + "\"; u=\"" + u + "\"");

                return headers;
            }
        };
        // The queue runs the request asynchronously, and both listeners are called later by
        // Volley.
        queue.add(sr);
    }
}
