/*
 * Keeps the forum search history and runs keyword searches against the forum API for
 * AnswerSearchPresenter. init loads the saved history list, or starts an empty one, and must run
 * before any other method because the lists and the request queue are null until then.
 * getSearchAnswersData records a new keyword at the head of the history, saves it, and passes the
 * keyword as the type of a token check through handleNetWork. searchAnswerData, given a token,
 * sends the GET request, parses the JSON array into AnswerEntity objects and hands them to the
 * presenter inside a SearchResultEntity. The delete and visibility methods keep the history list,
 * its stored copy and the presenter's history layout in step.
 */
package com.cyroto.shiqi.forum.answer.model;

import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.forum.answer.entity.AnswerEntity;
import com.cyroto.shiqi.forum.answer.entity.SearchResultEntity;
import com.cyroto.shiqi.forum.answer.presenter.AnswerSearchPresenter;
import com.cyroto.shiqi.model.IModel;
import com.cyroto.shiqi.network.util.NetWorkUtils;
import com.cyroto.shiqi.presenter.IPresenter;
import com.cyroto.shiqi.util.ObjectSaveUtil;
import com.cyroto.shiqi.util.ToastUtil;
import com.cyroto.shiqi.util.ToolUtils;
import com.cyroto.shiqi.util.VolleyErrorHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnswerSearchModel implements IModel {
    /**
     * Search history, newest first. getSearchAnswersData never adds a keyword that is already
     * present. The list is persisted under the key "searchQuestions".
     */
    private List<String> searchQuestions;
    private SharedPreferences.Editor editor;
    /**
     * Results of the latest search. The same list is reused and emptied at the start of each
     * parsed response.
     */
    private List<AnswerEntity> answerEntities;
    private RequestQueue requestQueue;
    private SharedPreferences sharedPreferences;

    public void init() {
        // The stored object is cast unchecked to List<String>. A null read, such as when nothing
        // has been saved yet, falls back to an empty list below.
        searchQuestions = (List<String>) ObjectSaveUtil.readSearchObject("searchQuestions", MyApplication.getMyApplication());
        if (searchQuestions == null) {
            searchQuestions = new ArrayList<>();
        }
        answerEntities = new ArrayList<>();

        editor = MyApplication.getMyApplication().getEditor();
        sharedPreferences = MyApplication.getMyApplication().getSharedPreferences();
        requestQueue = MyApplication.getMyApplication().getRequestQueue();
    }

    /**
     * Null or empty keywords do nothing. A keyword not yet in the history is inserted at index 0,
     * the adapter is notified, and the list is saved at once. A repeated keyword keeps its old
     * position: history [b, a] plus "a" stays [b, a]. In both cases the search itself proceeds
     * through handleNetWork, which passes isNeeded on to the token check.
     */
    public void getSearchAnswersData(String keyWords, AnswerSearchPresenter answerSearchPresenter, boolean isNeeded) {
        if (keyWords != null && !TextUtils.isEmpty(keyWords)) {
            if (!searchQuestions.contains(keyWords)) {
                searchQuestions.add(0, keyWords);
                answerSearchPresenter.notifyAdapterData();
                saveSearchQuestions();
            }
            handleNetWork(keyWords, answerSearchPresenter, isNeeded);
        }
    }

    /**
     * Sends the search request with the given bearer token and shows the loading dialog until
     * either listener fires. The keywords are URI-encoded so that spaces or slashes cannot split
     * the path segment.
     */
    public void searchAnswerData(String keyWords, final AnswerSearchPresenter answerSearchPresenter, final String token, final boolean isCorrectToken) {
        answerSearchPresenter.showLoadingDialog();
        keyWords = Uri.encode(keyWords);
        keyWords = keyWords.replace("\"", "\\\"");
        // Host from NetWorkUtils, port 806, then the encoded keywords followed by fixed Ref, Size
        // and Category path values.
        String url = NetWorkUtils.getHostRequestUrl(requestQueue) + ":806/api/ForumPosts/Search/" + keyWords + "/Ref/0/Size/20/Category/0";
        url = String.valueOf(url);

        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is hidden before parsing, so it closes even when the body
                        // fails to parse.
                        answerSearchPresenter.hideLoadingDialog();
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            // Results replace the previous search rather than appending to it.
                            if (answerEntities.size() > 0) {
                                answerEntities.clear();
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                AnswerEntity answerEntity = new AnswerEntity();
                                // Each field is copied only when its key is present, and an absent
                                // key leaves the AnswerEntity default. The JSON key "Keywords"
                                // maps to setKeyWords. A value of the wrong type makes getInt or
                                // getBoolean throw JSONException.
                                if (jsonObject.has("ForumPostId")) {
                                    answerEntity.setForumPostId(jsonObject.getInt("ForumPostId"));
                                }
                                if (jsonObject.has("FollowId")) {
                                    answerEntity.setFollowId(jsonObject.getInt("FollowId"));
                                }
                                if (jsonObject.has("MainCategoryId")) {
                                    answerEntity.setMainCategoryId(jsonObject.getInt("MainCategoryId"));
                                }
                                if (jsonObject.has("UserId")) {
                                    answerEntity.setUserId(jsonObject.getString("UserId"));
                                }
                                if (jsonObject.has("Email")) {
                                    answerEntity.setEmail(jsonObject.getString("Email"));
                                }

                                if (jsonObject.has("UserName")) {
                                    answerEntity.setUserName(jsonObject.getString("UserName"));
                                }
                                if (jsonObject.has("Images")) {
                                    answerEntity.setImages(jsonObject.getString("Images"));
                                }
                                if (jsonObject.has("Image")) {
                                    answerEntity.setImage(jsonObject.getString("Image"));
                                }
                                if (jsonObject.has("Levels")) {
                                    answerEntity.setLevels(jsonObject.getInt("Levels"));
                                }
                                if (jsonObject.has("Date")) {
                                    answerEntity.setDate(jsonObject.getString("Date"));
                                }
                                if (jsonObject.has("Status")) {
                                    answerEntity.setStatus(jsonObject.getInt("Status"));
                                }
                                if (jsonObject.has("Permission")) {
                                    answerEntity.setPermission(jsonObject.getInt("Permission"));
                                }
                                if (jsonObject.has("ReadCount")) {
                                    answerEntity.setReadCount(jsonObject.getInt("ReadCount"));
                                }
                                if (jsonObject.has("VoteCount")) {
                                    answerEntity.setVoteCount(jsonObject.getInt("VoteCount"));
                                }
                                if (jsonObject.has("Priority")) {
                                    answerEntity.setPriority(jsonObject.getInt("Priority"));
                                }
                                if (jsonObject.has("IsTop")) {
                                    answerEntity.setIsTop(jsonObject.getBoolean("IsTop"));
                                }
                                if (jsonObject.has("IsHot")) {
                                    answerEntity.setIsHot(jsonObject.getBoolean("IsHot"));
                                }
                                if (jsonObject.has("Subject")) {
                                    answerEntity.setSubject(jsonObject.getString("Subject"));
                                }
                                if (jsonObject.has("Body")) {
                                    answerEntity.setBody(jsonObject.getString("Body"));
                                }
                                if (jsonObject.has("RowNumber")) {
                                    answerEntity.setRowNumber(jsonObject.getInt("RowNumber"));
                                }
                                if (jsonObject.has("FloorNumber")) {
                                    answerEntity.setFloorNumber(jsonObject.getInt("FloorNumber"));
                                }
                                if (jsonObject.has("Keywords")) {
                                    answerEntity.setKeyWords(jsonObject.getString("Keywords"));
                                }
                                if (jsonObject.has("ReplyCount")) {
                                    answerEntity.setReplyCount(jsonObject.getInt("ReplyCount"));
                                }

                                answerEntities.add(answerEntity);
                            }
                            // An empty array produces a toast saying no related results were
                            // found, and the presenter is not called.
                            if (jsonArray.length() != 0) {
                                SearchResultEntity searchResultEntity = new SearchResultEntity();
                                searchResultEntity.setAnswerEntities(answerEntities);

                                answerSearchPresenter.putAnswerDataToActivity(searchResultEntity);
                            } else {
                                ToastUtil.showToast("很抱歉，未找到相关结果");
                            }


                        } catch (JSONException e) {
                            // A malformed body or a wrongly typed field ends the loop here.
                            // Entities added before the failure remain in answerEntities, and
                            // nothing is passed to the presenter.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network or server failure the dialog is closed and the message from
                // VolleyErrorHelper is toasted. Any exception while building that message is only
                // printed.
                answerSearchPresenter.hideLoadingDialog();
                try {
                    ToastUtil.showToast(VolleyErrorHelper.getMessage(volleyError));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                // Headers are built for each request. They carry a JSON content type, an
                // Authorization bearer header only when the token is non-empty, and an App header
                // of quoted p, a, v (app version name) and u (the application's UUID) pairs.
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-type", "application/json");
                if (!TextUtils.isEmpty(token)) {
                    headers.put("Authorization", "Bearer " + token);
                }
                headers.put("App", "p=" + "\"2\"" + "; a=" + "\"1\"" + "; v=" + "\"" + ToolUtils.getVersionName(MyApplication.getMyApplication()) + "\"" + "; u=" + "\"" + MyApplication.getMyApplication().getUUID() + "\"");

                return headers;
            }
        };

        requestQueue.add(stringRequest);
    }

    public List<String> getSearchQuestions() {
        return searchQuestions;
    }

    public void setSearchQuestions(List<String> searchQuestions) {
        this.searchQuestions = searchQuestions;
    }

    /**
     * Writes the whole history list to storage. It is called after every change so the saved copy
     * matches memory.
     */
    public void saveSearchQuestions() {
        ObjectSaveUtil.saveSearchObject("searchQuestions", searchQuestions, MyApplication.getMyApplication());
    }

    public List<AnswerEntity> getAnswerEntities() {
        return answerEntities;
    }

    public void setAnswerEntities(List<AnswerEntity> answerEntities) {
        this.answerEntities = answerEntities;
    }

    /**
     * pos must be a valid index, or List.remove throws IndexOutOfBoundsException. Removing the
     * last entry hides the history layout, and saving happens after the UI update.
     */
    public void delItemByPos(int pos, AnswerSearchPresenter answerSearchPresenter) {
        searchQuestions.remove(pos);
        answerSearchPresenter.notifyAdapterData();

        if (searchQuestions.size() == 0) {
            answerSearchPresenter.hideHistoryLayout();
        }
        saveSearchQuestions();
    }

    /**
     * Clears every entry, hides the history layout unconditionally, then saves the empty list.
     */
    public void delAllItem(AnswerSearchPresenter answerSearchPresenter) {
        searchQuestions.clear();
        answerSearchPresenter.notifyAdapterData();

        answerSearchPresenter.hideHistoryLayout();

        saveSearchQuestions();
    }

    /**
     * Shows the history layout only when at least one keyword is stored.
     */
    public void isShowHistoryLayout(AnswerSearchPresenter answerSearchPresenter) {
        if (searchQuestions.size() > 0) {
            answerSearchPresenter.showHistoryLayout();
        } else {
            answerSearchPresenter.hideHistoryLayout();
        }
    }

    @Override
    public void handleNetWork(String type, IPresenter iPresenter, boolean isNeeded) {
        NetWorkUtils.checkToken(requestQueue, iPresenter, type, isNeeded);
    }
}
