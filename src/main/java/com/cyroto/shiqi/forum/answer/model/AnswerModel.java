/*
 * Fetches the answer categories from the server and refills one shared list in place, so the pager
 * adapter holding that list sees the new tabs after notifyDataSetChanged. Each response drives the
 * fragment presenter: refresh state, floating button visibility and error toasts. init() must run
 * first, since it creates the list and takes the request queue; every other method assumes both
 * exist.
 */
package com.cyroto.shiqi.forum.answer.model;

import android.text.TextUtils;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.forum.answer.entity.AnswerCategories;
import com.cyroto.shiqi.forum.answer.presenter.AnswerFragmentPresenter;
import com.cyroto.shiqi.model.IModel;
import com.cyroto.shiqi.network.util.NetWorkUtils;
import com.cyroto.shiqi.presenter.IPresenter;
import com.cyroto.shiqi.util.ObjectSaveUtil;
import com.cyroto.shiqi.util.ToastUtil;
import com.cyroto.shiqi.util.ToolUtils;
import com.cyroto.shiqi.util.VolleyErrorHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the answer categories into titles, which the pager adapter holds, and keeps them under
 * "AnswerCategories" for the publish and edit screens.
 */
public class AnswerModel implements IModel {
    private RequestQueue requestQueue;
    private ArrayList<AnswerCategories> titles;
    /**
     * When true, a failed load shows no toast; the other failure steps still run.
     */
    private boolean hide;

    @Override
    public void handleNetWork(String tag, IPresenter iPresenter, boolean isNeeded) {
        NetWorkUtils.checkToken(requestQueue, iPresenter, tag, isNeeded);
    }

    public void init() {
        titles = new ArrayList<>();
        requestQueue = MyApplication.getMyApplication().getRequestQueue();
    }

    /**
     * 获取答疑栏目
     */
    public void getAnswerCategoriesList(final String token, final AnswerFragmentPresenter answerFragmentPresenter) {
        String url = NetWorkUtils.getHostRequestUrl(requestQueue) + ":806/api/ForumPostCategories";
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The refresh and success callbacks fire before parsing, so they also run when the
                // body is not a JSON array.
                answerFragmentPresenter.onSucceedNetWork();
                answerFragmentPresenter.setRefreshLayout(false);
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    // Cleared and refilled rather than replaced, because the pager adapter keeps a
                    // reference to this same list.
                    titles.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        AnswerCategories answerCategories = new AnswerCategories();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Each key is read only if present, so a missing one leaves the default: 0
                        // for ids and priority, null for text.
                        if (jsonObject.has("ForumPostCategoryId")) {
                            answerCategories.setForumPostCategoryId(jsonObject.getInt("ForumPostCategoryId"));
                        }
                        if (jsonObject.has("Name")) {
                            answerCategories.setName(jsonObject.getString("Name"));
                        }
                        if (jsonObject.has("Description")) {
                            answerCategories.setDescription(jsonObject.getString("Description"));
                        }
                        if (jsonObject.has("Priority")) {
                            answerCategories.setPriority(jsonObject.getInt("Priority"));
                        }
                        titles.add(answerCategories);
                    }
                    // Cached under this key, which AnswerPublishModel.showAnswerChanelByIntent
                    // reads back for the spinner.
                    ObjectSaveUtil.saveObject("AnswerCategories", titles, MyApplication.getMyApplication());
                    answerFragmentPresenter.notifyDataSetChanged();
                    answerFragmentPresenter.hideRefreshLayout();
                    answerFragmentPresenter.setFabBtnVisibility(View.VISIBLE);
                    answerFragmentPresenter.showFabBtnBackground();
                } catch (JSONException e) {
                    // A parse failure only logs; the list may be partly refilled, and the notify
                    // and button steps above are skipped.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On any network error the floating button is hidden, undoing the VISIBLE set
                // after a successful load.
                answerFragmentPresenter.setFabBtnVisibility(View.INVISIBLE);
                if (!hide) {
                    try {
                        // Wrapped so an exception while building the message cannot skip the two
                        // calls below.
                        ToastUtil.showToast(VolleyErrorHelper.getMessage(error));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                answerFragmentPresenter.setRefreshLayout(false);
                answerFragmentPresenter.onFailedNetWork();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-type", "application/json");
                // A null or empty token sends the request without an Authorization header.
                if (!TextUtils.isEmpty(token)) {
                    headers.put("Authorization", "Bearer " + token);
                }
                headers.put("App", "p=\"2\"; a=\"1\"; v=\"" + ToolUtils.getVersionName(MyApplication.getMyApplication()) + "\"; u=\"" + MyApplication.getMyApplication().getUUID() + "\"");
                return headers;
            }
        };
        requestQueue.add(stringRequest);
    }

    public String getUserInfo() {
        // Null when the "userInfo" preference is missing.
        return MyApplication.getMyApplication().getSharedPreferences().getString("userInfo", null);
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public ArrayList<AnswerCategories> getTitles() {
        return titles;
    }

    public String getTitleByPos(int position) {
        // Unlike getAnswerCategories, this has no range check and throws for a position outside
        // titles.
        return titles.get(position).getName();
    }

    /**
     * The category at the tab position; an empty one while the categories are not loaded.
     */
    public AnswerCategories getAnswerCategories(int position) {
        // With three categories loaded, position 3 or -1 gives a fresh AnswerCategories with id 0
        // and a null name.
        return position >= 0 && position < titles.size() ? titles.get(position) : new AnswerCategories();
    }
}
