/*
 * Holds the state for editing an existing forum post, a question or an answer, and runs the
 * network steps that republish it. init must run first to create the lists and shared handles, and
 * setAnswerEntity then loads the post and the names of its existing images. editAnswerMethod
 * captures title and content and starts an AsyncTask that uploads each new bitmap over
 * HttpURLConnection and joins old and new names with "|". On success the presenter is called back,
 * and publishJiaChiMethod sends the whole post as a Volley PUT. Category data comes from a saved
 * object or from a Volley GET that fills the list and moves the spinner to the current category.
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
import com.cyroto.shiqi.forum.answer.entity.AnswerEntity;
import com.cyroto.shiqi.forum.answer.presenter.AnswerEditPresenter;
import com.cyroto.shiqi.model.IModel;
import com.cyroto.shiqi.network.entity.ErrorLogEntity;
import com.cyroto.shiqi.network.entity.HttpResultEntity;
import com.cyroto.shiqi.network.util.ErrorEntityFactory;
import com.cyroto.shiqi.network.util.NetWorkUtils;
import com.cyroto.shiqi.presenter.IPresenter;
import com.cyroto.shiqi.util.ObjectSaveUtil;
import com.cyroto.shiqi.util.SharedPreferencesUtils;
import com.cyroto.shiqi.util.ToastUtil;
import com.cyroto.shiqi.util.ToolUtils;
import com.cyroto.shiqi.util.VolleyErrorHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 *  回答编辑
 */

public class AnswerEditModel implements IModel {

    /**
     * The post being edited, set by setAnswerEntity; getBody reads its post id, follow id, user
     * id, status and permission, and savePublishStatus reads its main category id, so it must be
     * set before either runs.
     */
    private AnswerEntity answerEntity;
    /**
     * Pipe-joined image names built by the upload task, each followed by "|", for example
     * "a.png|b.png|"; it is null after a failed upload, and getBody drops the last character
     * before sending.
     */
    private String imageName;
    private int width;
    private boolean aboveNumLimit;
    /**
     * Guard against a second publish: editAnswerMethod clears it before starting, and in this
     * class only the upload-failure path and a missing adapter set it back, so taps during a
     * publish just show a toast.
     */
    private boolean publishBtnCanClick;
    private boolean itemCanClick;

    /**
     * Category id sent as MainCategoryId; it stays 1 until setAnswerCategories changes it, and
     * getSpinnerSelectionPos looks it up in the category list.
     */
    private int answerCategories =1;

    private RequestQueue requestQueue;
    /**
     * Image entries shown in the editor; saveImageSize stores its size and removeListData deletes
     * from it by position.
     */
    ArrayList<String> listFile;
    /**
     * Captured from the presenter when a publish starts; used in the request body, in both error
     * logs and in the busy toast check.
     */
    private String content, title;
    private SharedPreferences sharedPreferences;
    /**
     * Names of images the post already has on the server, split from the entity's Images; the
     * upload task puts them first in the joined name list.
     */
    private List<String> array;

    /**
     * "question" selects the question keys in savePublishStatus; any other value, null included,
     * selects the answer keys.
     */
    private String type;
    private SharedPreferences.Editor editor;
    /**
     * Created by showAnswerChanelByIntent or showAnswerChanelByNet; getAnswerChanelData only
     * appends to it, so one of those must run first or the append would hit a null list.
     */
    private List<AnswerCategories> answerCategoriesList;

    /**
     * Must run before the other methods, since it creates array, listFile, the request queue and
     * the preferences editor they use. It ends by storing an image count of 0, as listFile is
     * still empty.
     */
    public void init() {
        width = ToolUtils.getScreenWidth(MyApplication.getMyApplication());
        publishBtnCanClick = true;
        itemCanClick = true;
        array = new ArrayList<>();
        requestQueue = MyApplication.getMyApplication().getRequestQueue();
        sharedPreferences = MyApplication.getMyApplication()
                .getSharedPreferences();
        editor = MyApplication.getMyApplication().getEditor();
        listFile = new ArrayList<>();
        saveImageSize();
    }

    public void saveImageSize() {
        // commit writes the preferences at once on the calling thread, so the count is stored
        // before this returns.
        editor.putInt("answerEditImageSize", listFile.size());
        editor.commit();
    }

    /**
     * Starts a publish. The token and correctToken are not used here but carried through the
     * upload task to presenter.getPublishStatus once every image is up.
     */
    public void editAnswerMethod(final AnswerEditPresenter answerEditPresenter, final String token, final boolean correctToken) {
        if (publishBtnCanClick) {
            publishBtnCanClick = false;
            // Without the grid adapter there are no bitmaps to read, so the guard is released and
            // nothing is sent.
            if (answerEditPresenter.getAnswerGridViewAdapter() != null) {
                answerEditPresenter.doPublishPre();
                content = answerEditPresenter.getAnswerTextContent();
                title = answerEditPresenter.getAnswerTextTitle();
                updateBlessImages(answerEditPresenter.getAnswerGridViewAdapter().getBitmaps(), answerEditPresenter, token,correctToken);
            } else {
                publishBtnCanClick = true;
            }
        } else {
            // Reached only while a publish is in flight; content and title are the values captured
            // when it began, so the first message appears only when both were empty and listFile
            // held nothing.
            if (TextUtils.isEmpty(content) && TextUtils.isEmpty(title) && listFile.size() == 0) {
                ToastUtil.showToast("请输入题目、内容或者上传图片");
            } else {
                ToastUtil.showToast("正在发表，请稍候");
            }
        }

    }

    //逐张上传图片，已有图片名和新上传的图片名以|拼接
    private void updateBlessImages(final Bitmap[] bitmaps, final AnswerEditPresenter answerEditPresenter, final String token, final boolean correctToken) {
        // Upload endpoint on port 806 of the configured host; it reaches the task as params[0].
        String imagePath = NetWorkUtils
                .getHostRequestUrl(requestQueue)
                + ":806/api/Blessings/UploadImage";
        AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                String imageUrl = null;
                StringBuilder sb = new StringBuilder();
                // Existing names go first, each followed by "|": with array ["old.png"] and one
                // upload returning new.png the result is "old.png|new.png|".
                for (int j = 0; j < array.size(); j++) {
                    sb.append(array.get(j));
                    sb.append("|");
                }
                for (int i = 0; i < bitmaps.length; i++) {
                    // Null slots in the bitmap array are skipped and add nothing to the name list.
                    if (bitmaps[i] != null) {
                        String base64Png = ToolUtils
                                .convertBitmap(bitmaps[i]);
                        // Runs on the task's background thread; each bitmap is a separate blocking
                        // request, sent one after another.
                        imageUrl = updateImageMethod(token, params[0], base64Png);
                        // The server reply may be a JSON string literal, so its double quotes are
                        // removed to leave the bare name.
                        if (imageUrl != null && imageUrl.contains("\"")) {
                            imageUrl = imageUrl.replaceAll("\"", "");
                        }
                        sb.append(imageUrl);
                        sb.append("|");
                        // The first failed upload ends the task with null; later bitmaps are not
                        // sent, and imageName is cleared so a later getBody sends no images.
                        if (imageUrl == null) {
                            imageName = null;
                            return imageName;
                        }
                    }
                    // 解析imageUrl可以是一个或者多个图片的路径，存放的结果是20160516068@official.png|20160516037@official.png
                }//end for
                imageName = sb.toString();
                return imageName;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (s != null) {
                    answerEditPresenter.getPublishStatus(token,correctToken);
                } else {
                    publishBtnCanClick = true;
                    ToastUtil.showToast("图片上传失败");
                    answerEditPresenter.doFailedPublish();
                }
            }
        };
        task.execute(imagePath);
    }
    /**
     * Sends one image as JSON with a fixed filename "test.jpg" and the base64 data, and returns
     * the response body as the image's new name. It returns null for a status of 400 or above, a
     * bad URL or any IO error.
     */
    private String updateImageMethod(String token, String imagePath,
                                     String base64Png) {
        HttpURLConnection conn = null;
        String imageName = null;
        try {
            URL url = new URL(imagePath);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type",
                    "application/json; charset=utf-8");
            if (!TextUtils.isEmpty(token)) {
                conn.setRequestProperty("Authorization", "Bearer " + token);
            }
            conn.connect();

            // Base64 text is plain ASCII, so the writer's default charset does not change the
            // bytes sent.
            OutputStreamWriter out = new OutputStreamWriter(conn
                    .getOutputStream());
            String jsonData = "{\"filename\": \"test.jpg\","
                    + "\"base64stream\": \"" + base64Png+ "\"}";
            out.write(jsonData);
            out.flush();
            out.close();

            // getResponseCode waits for the reply; for 400 and above imageName stays null.
            int state = conn.getResponseCode();

            if (state < 400) {
                StringBuilder stringBuilder = new StringBuilder();
                BufferedReader br = new BufferedReader(new InputStreamReader(
                        conn.getInputStream()));
                String temp = null;
                // readLine drops line breaks, so a reply of several lines is joined into one
                // string.
                while ((temp = br.readLine()) != null) {
                    stringBuilder.append(temp);
                }
                imageName = stringBuilder.toString();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Disconnecting in finally releases the connection on the error paths too.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return imageName;
    }

    /**
     * Fetches the category list; each JSON object gives a ForumPostCategoryId and a Name, appended
     * in reply order.
     */
    public void getAnswerChanelData(final String token, final AnswerEditPresenter answerEditPresenter) {
        String imagePath = NetWorkUtils
                .getHostRequestUrl(requestQueue)
                + ":806/api/BlessingCategories";
        StringRequest request = new StringRequest(imagePath, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONArray jsonArray = new JSONArray(s);
                    // If parsing fails partway, the categories read so far stay in the list and
                    // the presenter is still notified below.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        AnswerCategories answerCategories = new AnswerCategories();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        answerCategories.setForumPostCategoryId(jsonObject.getInt("ForumPostCategoryId"));
                        answerCategories.setName(jsonObject.getString("Name"));
                        answerCategoriesList.add(answerCategories);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Volley delivers this on the main thread; the presenter refreshes, then the
                // spinner is moved to the index of the current category.
                answerEditPresenter.notifyDataToActivity();
                answerEditPresenter.changeSpinnerToActivity(getSpinnerSelectionPos());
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
                // App header: p and a are fixed, v is the app version name and u the UUID held by
                // the application.
                headers.put("App", "p=\"2\"; a=\"1\"; v=\"" + ToolUtils.getVersionName(MyApplication.getMyApplication()) + "\"; u=\"" + MyApplication.getMyApplication().getUUID() + "\"");
                return headers;
            }
        };
        requestQueue.add(request);
    }

    public List<AnswerCategories> getAnswerCategoriesList() {
        return answerCategoriesList;
    }

    /**
     * Loads the list saved under "AnswerCategories"; a null result becomes an empty list so
     * lookups and appends do not fail.
     */
    public void showAnswerChanelByIntent() {
        answerCategoriesList = ObjectSaveUtil.readAnswerCategoriesObject("AnswerCategories", MyApplication.getMyApplication());
        if (answerCategoriesList==null) answerCategoriesList = new ArrayList<>();
    }


    public void setAnswerCategories(int answerCategories) {
        this.answerCategories = answerCategories;
    }

    /**
     * Starts an empty list for getAnswerChanelData to fill from the server.
     */
    public void showAnswerChanelByNet() {
        answerCategoriesList = new ArrayList<>();
    }

    /**
     * Returns the index of the item whose id equals answerCategories; ids [3, 1, 5] with
     * answerCategories 1 give 1. A null or empty list, or no match, gives 0, the first item.
     */
    public int getSpinnerSelectionPos() {
        if (answerCategoriesList != null && answerCategoriesList.size() > 0) {
            for (int i = 0; i < answerCategoriesList.size(); i++) {
                if (answerCategoriesList.get(i).getForumPostCategoryId() == answerCategories)
                    return i;
            }
        }
        return 0;
    }

    /**
     * Sends the edited post with the uploaded names, the chosen category and the captured title
     * and content. The server's errorCode decides between the presenter's success and failure
     * callbacks.
     */
    public void publishJiaChiMethod(final String token,final boolean correctToken,final AnswerEditPresenter answerEditPresenter) {
        String url = NetWorkUtils
                .getHostRequestUrl(requestQueue)
                + ":806/api/ForumPosts";
        StringRequest stringRequest = new StringRequest(Request.Method.PUT, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    HttpResultEntity httpResultEntity = new HttpResultEntity();
                    if (jsonObject.has("errorCode")) {
                        httpResultEntity.setErrorCode(jsonObject.getInt("errorCode"));
                    }
                    if (jsonObject.has("contents")) {
                        httpResultEntity.setContents(jsonObject.getString("contents"));
                    }
                    // The server's contents message is shown whether the update succeeded or not.
                    ToastUtil.showToast(httpResultEntity.getContents());
                    // A nonzero errorCode means the HTTP call succeeded but the server refused the
                    // change, so the log records status 200 and the raw reply.
                    if (httpResultEntity.getErrorCode() != 0) {
                        answerEditPresenter.doFailedPublish();
                        String userName = null;
                        String userInfo = SharedPreferencesUtils.newInstanceSharedPreferences().getString("userInfo", null);
                        // userInfo is read as comma-separated, with the user name first; without a
                        // comma the name stays null.
                        if (userInfo != null && userInfo.contains(",")) userName = userInfo.split(",")[0];
                        ErrorLogEntity errorLogEntity = ErrorEntityFactory.produceEntityByData(userName,"修改问答",title+"@"+content,200,s,0);
                        NetWorkUtils.postErrorLog(requestQueue, errorLogEntity);
                    } else {
                        answerEditPresenter.doSucceedPublish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Guarded so that an error while building the message cannot skip the failure
                // handling below.
                try {
                    ToastUtil.showToast(VolleyErrorHelper.getMessage(volleyError));
                } catch (Exception e) {
                    // Do nothing
                }
                answerEditPresenter.doFailedPublish();
                String userName = null;
                String userInfo = SharedPreferencesUtils.newInstanceSharedPreferences().getString("userInfo", null);
                if (userInfo != null && userInfo.contains(",")) userName = userInfo.split(",")[0];
                // With no networkResponse, for example on a timeout, the log gets status 0 and
                // "空"; otherwise the HTTP status and the body decoded with the default charset.
                int statusCode = 0;
                String errorData = "空";
                if (volleyError.networkResponse != null) {
                    statusCode = volleyError.networkResponse.statusCode;
                    if (volleyError.networkResponse.data != null)
                        errorData = new String(volleyError.networkResponse.data);
                }
                ErrorLogEntity errorLogEntity = ErrorEntityFactory.produceEntityByData(userName, "修改问答", title+"@"+content, statusCode, errorData, 0);
                NetWorkUtils.postErrorLog(requestQueue, errorLogEntity);
            }
        }) {
            @Override
            public String getBodyContentType() {
                // Volley's params encoding is UTF-8 unless overridden, so this declares UTF-8
                // JSON.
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
                String userName = null;
                String userInfo = SharedPreferencesUtils.newInstanceSharedPreferences().getString("userInfo", null);
                if (userInfo != null && userInfo.contains(",")) userName = userInfo.split(",")[0];
                String images = null;
                // An empty name list, such as "" from a post with no images at all, leaves images
                // null, and the concatenation below writes the JSON literal null; otherwise the
                // trailing "|" is cut, so "a.png|b.png|" becomes "\"a.png|b.png\"".
                if (TextUtils.isEmpty(imageName)) {
                    imageName = null;
                } else {
                    images = "\"" + imageName.substring(0, imageName.length() - 1) + "\"";
                }
                // Backslashes are doubled before quotes are escaped. In the other order, the
                // backslash added before each quote would be doubled again. Example: a"b\ becomes
                // a\"b\\. Line breaks and tabs are escaped as well. The escaped text goes into
                // locals, so the fields and the error logs keep the original text.
                String escapedContent=ToolUtils.escapeJson(content);  //该发帖内容有反斜杠或双引号的话需要转义
                String escapedTitle=ToolUtils.escapeJson(title);
                // Ids and flags are written unquoted, UserId and Date quoted; Date is the current
                // UTC time from ToolUtils, not the post's original date.
                String bodyStr = "{\n" +
                        "  \"ForumPostId\": " +answerEntity.getForumPostId()  + ",\n" +
                        "  \"FollowId\": " + answerEntity.getFollowId() + ",\n" +
                        "  \"MainCategoryId\": " + answerCategories + ",\n" +
                        "  \"UserId\": \"" + answerEntity.getUserId() + "\",\n" +
                        "  \"Date\": \"" + ToolUtils.getUTCTime() + "\",\n" +
                        "  \"Status\": " + answerEntity.getStatus() + ",\n" +
                        "  \"Permission\": " + answerEntity.getPermission() +",\n" +  //获取祝福隐私
                        "  \"Images\": " + images + ",\n" +
                        "  \"Subject\": \"" + escapedTitle + "\",\n" +
                        "  \"Body\": \"" + escapedContent + "\",\n" +
                        "  \"Keywords\": null,\n" +
                        "  \"Anonymous\": false\n" +
                        "}";
                // getBytes uses the platform charset, which on Android is UTF-8 and so matches the
                // declared content type.
                return bodyStr.getBytes();
            }
        };
        requestQueue.add(stringRequest);
    }


    /**
     * Screen width captured in init.
     */
    public int getWidth() {
        return width;
    }

    /**
     * Returns the field itself, so changes by the caller change this model's list.
     */
    public ArrayList<String> getListFile() {
        return listFile;
    }


    public boolean isPublishBtnCanClick() {
        return publishBtnCanClick;
    }

    public void setPublishBtnCanClick(boolean publishBtnCanClick) {
        this.publishBtnCanClick = publishBtnCanClick;
    }

    public boolean isItemCanClick() {
        return itemCanClick;
    }

    public void setItemCanClick(boolean itemCanClick) {
        this.itemCanClick = itemCanClick;
    }

    /**
     * Marks a successful edit with "y" and stores the entity's own MainCategoryId, not the
     * spinner's answerCategories.
     */
    public void savePublishStatus() {
        if (type!=null&&type.equals("question")) {
            editor.putInt("questionEditType",answerEntity.getMainCategoryId());
            editor.putString("isQuestionSucceedEdit", "y");
            editor.commit();
        }else{
            editor.putInt("answerEditType", answerEntity.getMainCategoryId());
            editor.putString("isAnswerSucceedEdit", "y");
            editor.commit();
        }
    }

    public AnswerEntity getAnswerEntity() {
        return answerEntity;
    }

    /**
     * The text "null" counts as no images. A single name is added as is; otherwise the value is
     * split on a literal pipe, escaped because split takes a regex, so "a.png|b.png" adds two
     * names. It appends, so init must run first and repeat calls add the names again.
     */
    public void setAnswerEntity(AnswerEntity answerEntity) {
        String responseImage = answerEntity.getImages();
        if (responseImage != null && !TextUtils.isEmpty(responseImage)
                && !responseImage.equals("null")) {
            if (!responseImage.contains("|")) {
                array.add(responseImage);
            } else {
                List<String> list = Arrays.asList(responseImage.split("\\|"));
                array.addAll(list);
            }
        }
        this.answerEntity = answerEntity;
    }

    public void removeListData(int position) {
        String name = listFile.get(position);
        listFile.remove(position);
        if (name.contains("@official")) {
            String responseImage = answerEntity.getImages();
            if (responseImage != null && !TextUtils.isEmpty(responseImage)
                    && !responseImage.equals("null")) {
                if (array.size() > position)
                    array.remove(position);
            }
        }
    }

    public void setType (String answerType){
        type=answerType;
    }

    public String getType() {
        return type;
    }

    public void setAboveNumLimit(boolean aboveNumLimit) {
        this.aboveNumLimit = aboveNumLimit;
    }

    /**
     * Saves the token under "tokenKey" and restarts the publish with correctToken true; it still
     * passes editAnswerMethod's guard, so it sends only when publishBtnCanClick is true at that
     * moment.
     */
    public void doSucceedGetToken(String token, IPresenter presenter) {
        editor.putString("tokenKey", token);
        editor.commit();
        if (presenter instanceof AnswerEditPresenter) {

            // 对token有效性没有判断
            editAnswerMethod((AnswerEditPresenter) presenter, token, true);
        }
    }

    public void dFailedGetToken(IPresenter presenter) {

    }

    @Override
    public void handleNetWork(String methodType, IPresenter presenter, boolean isPublishOrAdd) {
        // Hands the method type and flag to NetWorkUtils.checkToken together with this model's
        // request queue.
        NetWorkUtils.checkToken(requestQueue, presenter, methodType, isPublishOrAdd);
    }
}
