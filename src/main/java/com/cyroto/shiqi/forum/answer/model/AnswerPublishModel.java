/*
 * Drives the ask screen: it gathers title and body from the presenter, uploads every picked bitmap
 * in the background, joins the returned names and then posts the new question as a hand-built JSON
 * body. publishBtnCanClick guards the sequence. It is cleared on the first press and set back on
 * upload failure, server error codes and network errors, so presses during a send only show a
 * toast. Spinner categories come from the cache AnswerModel saves or from the server. init() and
 * one of the two showAnswerChanel methods must run before the spinner or publish methods.
 */
package com.cyroto.shiqi.forum.answer.model;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.forum.answer.entity.AnswerCategories;
import com.cyroto.shiqi.forum.answer.presenter.AnswerPublishPresenter;
import com.cyroto.shiqi.model.IModel;
import com.cyroto.shiqi.network.entity.HttpResultEntity;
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

/**
 * 提问：上传图片后发表新问题（FollowId 为 0）
 */
public class AnswerPublishModel implements IModel {
    /**
     * Screen width in pixels, read once in init() and only exposed through getWidth().
     */
    private int width;
    private boolean publishBtnCanClick;
    private boolean itemCanClick;
    private boolean aboveNumLimit;
    /**
     * The chosen category id sent as MainCategoryId; it is 1 until setAnswerCategories changes it,
     * and it is also the id getSpinnerSelectionPos looks for.
     */
    private int answerCategories = 1;
    private String title;
    private String content;
    /**
     * Uploaded picture names, each followed by '|'; null after a failed upload, empty when no
     * picture was picked.
     */
    private String imageName;
    private ArrayList<String> listFile;
    private List<AnswerCategories> answerCategoriesList;
    private RequestQueue requestQueue;
    private SharedPreferences.Editor editor;

    public void init() {
        width = ToolUtils.getScreenWidth(MyApplication.getMyApplication());
        publishBtnCanClick = true;
        itemCanClick = true;
        requestQueue = MyApplication.getMyApplication().getRequestQueue();
        editor = MyApplication.getMyApplication().getEditor();
        listFile = new ArrayList<>();
        // Runs last because it needs both editor and listFile; at this point it stores 0 under
        // "imageSize".
        saveImageSize();
    }

    public void saveImageSize() {
        editor.putInt("imageSize", listFile.size());
        // commit() writes synchronously, so the count is stored before init() returns.
        editor.commit();
    }

    public void publishAnswerMethod(AnswerPublishPresenter answerPublishPresenter, String token, boolean isCorrectToken) {
        // The length check comes first, so an over-long text is refused without touching the click
        // guard.
        if (aboveNumLimit) {
            ToastUtil.showToast("字数超过限制，请重新输入");
            return;
        }
        if (publishBtnCanClick) {
            publishBtnCanClick = false;
            answerPublishPresenter.doPublishPre();
            content = answerPublishPresenter.getAnswerTextContent();
            title = answerPublishPresenter.getAnswerTextTitle();
            // The token and its validity flag are only passed through, reaching the presenter once
            // the pictures are uploaded.
            updateImages(answerPublishPresenter.getAnswerGridViewAdapter().getBitmaps(), answerPublishPresenter, token, isCorrectToken);
        } else {
            ToastUtil.showToast("正在发表，请稍候");
        }
    }

    // 逐张上传图片，图片名以|拼接；全部成功后再发表问题
    private void updateImages(final Bitmap[] bitmaps, final AnswerPublishPresenter answerPublishPresenter, final String token, final boolean isCorrectToken) {
        String url = NetWorkUtils.getHostRequestUrl(requestQueue) + ":806/api/Blessings/UploadImage";
        // The uploads run in doInBackground, off the main thread, and the result comes back on the
        // main thread in onPostExecute; the url travels in as params[0].
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                StringBuilder stringBuilder = new StringBuilder();
                for (Bitmap bitmap : bitmaps) {
                    // Empty slots in the bitmap array are skipped; a null result from any upload
                    // abandons the rest and reports failure.
                    if (bitmap != null) {
                        String result = AnswerReplyModel.updateImageMethod(token, params[0], ToolUtils.convertBitmap(bitmap));
                        if (result == null) {
                            return null;
                        }
                        // Quotes are stripped, so replies "a.jpg" and "b.jpg" build a.jpg|b.jpg|.
                        stringBuilder.append(result.replaceAll("\"", "")).append("|");
                    }
                }
                return stringBuilder.toString();
            }

            @Override
            protected void onPostExecute(String s) {
                // Stored before the branch so the request body built later sees it.
                imageName = s;
                if (s != null) {
                    // Hands back to the presenter, passing the token and flag along unchanged.
                    answerPublishPresenter.getPublishStatus(token, isCorrectToken);
                } else {
                    publishBtnCanClick = true;
                    ToastUtil.showToast("图片上传失败");
                    answerPublishPresenter.doFailedPublish();
                }
            }
        }.execute(url);
    }

    public void publishJiaChiMethod(final String token, final boolean isCorrectToken, final AnswerPublishPresenter answerPublishPresenter) {
        String url = NetWorkUtils.getHostRequestUrl(requestQueue) + ":806/api/ForumPosts/V2";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    HttpResultEntity httpResultEntity = new HttpResultEntity();
                    if (jsonObject.has("errorCode")) {
                        httpResultEntity.setErrorCode(jsonObject.getInt("errorCode"));
                    }
                    if (jsonObject.has("contents")) {
                        httpResultEntity.setContents(jsonObject.getString("contents"));
                    }
                    // Any non-zero code reopens the button and reports failure; code 16 then goes
                    // to doAuthentication, and every other code shows the server's contents text.
                    if (httpResultEntity.getErrorCode() != 0) {
                        publishBtnCanClick = true;
                        answerPublishPresenter.doFailedPublish();
                        if (httpResultEntity.getErrorCode() == 16) {
                            answerPublishPresenter.doAuthentication();
                        } else {
                            ToastUtil.showToast(httpResultEntity.getContents());
                        }
                    } else {
                        ToastUtil.showToast(httpResultEntity.getContents());
                        // Success leaves publishBtnCanClick false, so further presses only show
                        // the waiting toast.
                        answerPublishPresenter.doSucceedPublish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    ToastUtil.showToast(VolleyErrorHelper.getMessage(error));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                publishBtnCanClick = true;
                answerPublishPresenter.doFailedPublish();
            }
        }) {
            @Override
            public String getBodyContentType() {
                // Volley's params encoding, UTF-8 unless overridden, names the charset of the JSON
                // body.
                return "application/json; charset=" + getParamsEncoding();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                if (!TextUtils.isEmpty(token)) {
                    headers.put("Authorization", "Bearer " + token);
                }
                headers.put("App", "p=\"2\"; a=\"1\"; v=\"" + ToolUtils.getVersionName(MyApplication.getMyApplication()) + "\"; u=\"" + MyApplication.getMyApplication().getUUID() + "\"");
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                String userId = null;
                // userId is the first comma-separated field of the stored user info, and stays
                // null when that info is missing or has no comma.
                if (getUserInfo() != null && getUserInfo().contains(",")) {
                    userId = getUserInfo().split(",")[0];
                }
                // Drops the trailing '|' and quotes the rest, so a.jpg|b.jpg| becomes
                // "a.jpg|b.jpg"; with no pictures imageName is empty and Images becomes JSON null.
                String images = TextUtils.isEmpty(imageName) ? null
                        : "\"" + imageName.substring(0, imageName.length() - 1) + "\"";
                // Title and body go through escapeJson because they are placed inside quotes in a
                // hand-built string.
                String body = "{\n" +
                        "  \"ForumPostId\": 1,\n" +
                        "  \"FollowId\": 0,\n" +
                        "  \"MainCategoryId\": " + answerCategories + ",\n" +
                        "  \"UserId\": \"" + userId + "\",\n" +
                        "  \"Date\": \"" + ToolUtils.getUTCTime() + "\",\n" +
                        "  \"Status\": 0,\n" +
                        "  \"Permission\": 0,\n" +
                        "  \"Images\": " + images + ",\n" +
                        "  \"Subject\": \"" + ToolUtils.escapeJson(title) + "\",\n" +
                        "  \"Body\": \"" + ToolUtils.escapeJson(content) + "\",\n" +
                        "  \"Keywords\": null,\n" +
                        "  \"Anonymous\": false\n" +
                        "}";
                return body.getBytes();
            }
        };
        requestQueue.add(stringRequest);
    }

    public void getAnswerChanelData(final String token, final AnswerPublishPresenter answerPublishPresenter) {
        String url = NetWorkUtils.getHostRequestUrl(requestQueue) + ":806/api/ForumPostCategories";
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONArray jsonArray = new JSONArray(s);
                    // Entries are appended to whatever the list already holds, so this relies on
                    // showAnswerChanelByNet having set a fresh empty list.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        AnswerCategories answerCategories = new AnswerCategories();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // These keys are read without has(), so an entry missing one throws;
                        // earlier entries stay in the list and the presenter is still notified
                        // below.
                        answerCategories.setForumPostCategoryId(jsonObject.getInt("ForumPostCategoryId"));
                        answerCategories.setName(jsonObject.getString("Name"));
                        answerCategoriesList.add(answerCategories);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                answerPublishPresenter.notifyDataToActivity();
                // Called after the list is filled so the spinner can select the stored category's
                // position.
                answerPublishPresenter.changeSpinnerToActivity(getSpinnerSelectionPos());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-type", "application/json");
                if (!TextUtils.isEmpty(token)) {
                    headers.put("Authorization", "Bearer " + token);
                }
                headers.put("App", "p=\"2\"; a=\"1\"; v=\"" + ToolUtils.getVersionName(MyApplication.getMyApplication()) + "\"; u=\"" + MyApplication.getMyApplication().getUUID() + "\"");
                return headers;
            }
        };
        requestQueue.add(request);
    }

    public List<AnswerCategories> getAnswerCategoriesList() {
        return answerCategoriesList;
    }

    public void showAnswerChanelByIntent() {
        // Reads the list AnswerModel cached under "AnswerCategories"; with no cache an empty list
        // is used, so the spinner shows no rows.
        answerCategoriesList = ObjectSaveUtil.readAnswerCategoriesObject("AnswerCategories", MyApplication.getMyApplication());
        if (answerCategoriesList == null) answerCategoriesList = new ArrayList<>();
    }

    public void showAnswerChanelByNet() {
        // A fresh empty list for getAnswerChanelData to append to.
        answerCategoriesList = new ArrayList<>();
    }

    public void setAnswerCategories(int answerCategories) {
        this.answerCategories = answerCategories;
    }

    public int getSpinnerSelectionPos() {
        // Linear search by id: for ids 3, 5, 7 and a chosen 5 the result is 1; with no match, such
        // as the default 1 here, it falls back to 0.
        for (int i = 0; i < answerCategoriesList.size(); i++) {
            if (answerCategoriesList.get(i).getForumPostCategoryId() == answerCategories)
                return i;
        }
        return 0;
    }

    public void savePublishStatus() {
        // Saves the chosen category and a "y" success marker, each put committed on its own.
        editor.putInt("answerPublishType", answerCategories);
        editor.commit();
        editor.putString("isAnswerSucceedPublish", "y");
        editor.commit();
    }

    public void removeListData(int position) {
        // An int position picks the remove(int) overload, deleting by index; an out-of-range index
        // throws.
        listFile.remove(position);
    }

    public ArrayList<String> getListFile() {
        return listFile;
    }

    public int getWidth() {
        return width;
    }

    public boolean isItemCanClick() {
        return itemCanClick;
    }

    public void setItemCanClick(boolean itemCanClick) {
        this.itemCanClick = itemCanClick;
    }

    public void setAboveNumLimit(boolean aboveNumLimit) {
        this.aboveNumLimit = aboveNumLimit;
    }

    private String getUserInfo() {
        // Same lookup as AnswerModel.getUserInfo: null when "userInfo" is not stored.
        return MyApplication.getMyApplication().getSharedPreferences().getString("userInfo", null);
    }

    @Override
    public void handleNetWork(String type, IPresenter iPresenter, boolean isNeeded) {
        // Hands the token check to NetWorkUtils with this model's request queue.
        NetWorkUtils.checkToken(requestQueue, iPresenter, type, isNeeded);
    }

    public void doSucceedGetToken(String token, IPresenter iPresenter) {
        // Stores the new token under "tokenKey" first, then restarts publishing with the token
        // marked correct when the caller is the publish presenter; any other presenter type only
        // gets the token stored.
        editor.putString("tokenKey", token);
        editor.commit();
        if (iPresenter instanceof AnswerPublishPresenter) {
            publishAnswerMethod((AnswerPublishPresenter) iPresenter, token, true);
        }
    }
}
