/*
 * Holds the state for replying to a forum answer and sends the reply in two stages.
 * doPublishBtnClick picks a cached token, a fresh login via NetWorkUtils.getPublicKeyMethod, or an
 * anonymous post. publishAnswerMethod then uploads each picture on a background thread with
 * HttpURLConnection and joins the returned names into imageName. After the uploads succeed, the
 * presenter's getPublishStatus is called, and publishJiaChiMethod posts the JSON reply through
 * Volley, reading imageName, title, content and answerEntity. publishBtnCanClick blocks a second
 * publish from starting while one is running, and init must run first because it sets up the
 * preferences, editor and request queue.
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
import com.cyroto.shiqi.forum.answer.entity.AnswerEntity;
import com.cyroto.shiqi.forum.answer.presenter.AnswerReplyPresenter;
import com.cyroto.shiqi.model.IModel;
import com.cyroto.shiqi.network.entity.ErrorLogEntity;
import com.cyroto.shiqi.network.entity.HttpResultEntity;
import com.cyroto.shiqi.network.util.ErrorEntityFactory;
import com.cyroto.shiqi.network.util.NetWorkUtils;
import com.cyroto.shiqi.presenter.IPresenter;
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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnswerReplyModel implements IModel{
    /**
     * Screen width in pixels, read once in init and exposed through getWidth.
     */
    private int width;
    /**
     * Publish guard: it is cleared when a publish starts and set again when no adapter exists,
     * when an image upload fails, or when a caller uses setPublishBtnCanClick.
     */
    private boolean publishBtnCanClick;
    /**
     * Starts empty in init; its size is written to preferences by saveImageSize, and it also
     * decides which toast appears while a publish is running.
     */
    ArrayList<String> listFile;
    private SharedPreferences sharedPreferences;
    private RequestQueue requestQueue;
    private SharedPreferences.Editor editor;
    private boolean itemCanClick;
    private AnswerEntity answerEntity;
    private String title;
    private String content;
    /**
     * Upload results joined with a trailing "|" after each one, for example "a|b|" for two
     * pictures; getBody strips the last "|".
     */
    private String imageName;
    private int answerCategories=1;//默认是1
    private boolean aboveNumLimit;//文字个数是否超过限制
    //初始化数据
    public void init(){
        width= ToolUtils.getScreenWidth(MyApplication.getMyApplication());
        publishBtnCanClick=true;
        itemCanClick=true;
        sharedPreferences=MyApplication.getMyApplication().getSharedPreferences();
        requestQueue=MyApplication.getMyApplication().getRequestQueue();
        editor=MyApplication.getMyApplication().getEditor();
        listFile=new ArrayList<>();
        saveImageSize();
    }

    /**
     * Records the current number of entries in listFile under "answerReplyImageSize".
     */
    public void saveImageSize(){
        editor.putInt("answerReplyImageSize",listFile.size());
        editor.commit();
    }

    /**
     * Chooses how to authenticate: a stored "tokenKey" of the form "token,end" is reused while
     * ToolUtils.getLongTime() is still below end, and otherwise the stored credentials are used to
     * log in again.
     */
    public void doPublishBtnClick(AnswerReplyPresenter answerReplyPresenter){
        if(aboveNumLimit){
            ToastUtil.showToast("字数超过限制，请重新输入");
            return;
        }
        String tokenKey=sharedPreferences.getString("tokenKey",null);
        if(tokenKey!=null&&tokenKey.contains(",")){
            // For a tokenKey of "abc,2000" with a current time of 1500, end is 2000, so the token
            // "abc" is sent with isCorrectToken true.
            long end = Long.valueOf(tokenKey.split(",")[1]);
            long currentTime = ToolUtils.getLongTime();
            if (currentTime < end) {
                String token = tokenKey.split(",")[0];
                publishAnswerMethod(answerReplyPresenter,token,true);
            }else{
                String username=sharedPreferences.getString("username",null);
                String password=sharedPreferences.getString("password",null);
                NetWorkUtils.getPublicKeyMethod(requestQueue,username,password,answerReplyPresenter,"reply");
            }
        }else if(sharedPreferences.getString("username",null)!=null){
            String username=sharedPreferences.getString("username",null);
            String password=sharedPreferences.getString("password",null);
            NetWorkUtils.getPublicKeyMethod(requestQueue,username,password,answerReplyPresenter,"reply");
        }else{
            // No token and no saved user: the reply is published without an Authorization header.
            publishAnswerMethod(answerReplyPresenter,null,false);
        }
    }

    /**
     * Starts the upload-then-post chain once per click; the title and content read here are kept
     * in fields for the later request body and error logs.
     */
    public void publishAnswerMethod(AnswerReplyPresenter answerReplyPresenter,String token,boolean isCorrectToken){
        if(publishBtnCanClick){//可以发布
            publishBtnCanClick=false;
            // Nothing is sent when the presenter has no grid adapter, and the guard is simply
            // reset.
            if(answerReplyPresenter.getAnswerGridViewAdapter()!=null){//有图片进行再上传图片
                answerReplyPresenter.doPublishPre();
                content=answerReplyPresenter.getAnswerTextContent();
                title =answerReplyPresenter.getAnswerTextTitle();
                updateBlessImages(answerReplyPresenter.getAnswerGridViewAdapter().getBitmaps(),answerReplyPresenter,token,isCorrectToken);
            }else{
                publishBtnCanClick=true;
            }
        }else{
            // Reached while a publish is already running; the message depends on whether title,
            // content and listFile are all empty.
            if(TextUtils.isEmpty(content)&&TextUtils.isEmpty(title)&&listFile.size()==0){
                ToastUtil.showToast("请输入题目、内容或者上传图片");
            }else{
                ToastUtil.showToast("正在发表，请稍候");
            }
        }
    }

    /**
     * Uploads the bitmaps one after another off the main thread, and on success hands the same
     * token and isCorrectToken on to the presenter.
     */
    private void updateBlessImages(Bitmap[] bitmaps,final AnswerReplyPresenter answerReplyPresenter,String token,boolean isCorrectToken) {
        String hostUrl = NetWorkUtils.getHostRequestUrl(requestQueue);
        String url = hostUrl + ":806/api/Blessings/UploadImage";
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < bitmaps.length; i++) {
                    // Null slots in the array are skipped, so only real pictures are uploaded.
                    if (bitmaps[i] != null) {
                        String imgData = ToolUtils.convertBitmap(bitmaps[i]);
                        String result = updateImageMethod(token, params[0], imgData);
                        // Double quotes are removed from each result, so a response of "\"x.jpg\""
                        // is stored as x.jpg.
                        if (result != null && result.contains("\"")) {
                            result = result.replaceAll("\"", "");
                        }
                        stringBuilder.append(result);
                        stringBuilder.append("|");
                        // The first failed upload stops the loop and clears imageName, and
                        // onPostExecute then receives null and reports the failure.
                        if (result == null) {
                            imageName=null;
                            return null;
                        }
                    }
                }
                // If every slot is null, this is an empty string rather than null, so publishing
                // goes on and getBody sends Images as null.
                imageName=new String(stringBuilder);
                return imageName;
            }
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if(s!=null){
                    answerReplyPresenter.getPublishStatus(token,isCorrectToken);
                }else{
                    publishBtnCanClick=true;
                    ToastUtil.showToast("图片上传失败");
                    answerReplyPresenter.doFailedPublish();
                }

            }
        }.execute(url);
    }

    /**
     * Posts one image as a JSON body with an optional Bearer token, and returns the response lines
     * joined without newlines, or null on an error status or an I/O failure.
     */
    static String updateImageMethod(String token, String url, String imgData) {
        HttpURLConnection conn = null;
        String resultData = null;
        try {
            URL uu = new URL(url);
            conn = (HttpURLConnection) uu.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (!TextUtils.isEmpty(token)) {
                conn.setRequestProperty("Authorization", "Bearer " + token);
            }
            conn.connect();
            OutputStreamWriter os = new OutputStreamWriter(conn.getOutputStream());
            // The filename field is always "test.jpg"; only base64stream changes from one image to
            // the next.
            String out = "{\"filename\": \"test.jpg\",\"base64stream\": \"" + imgData + "\"}";
            os.write(out);
            os.flush();
            os.close();
            // Status codes of 400 and above leave resultData null, which updateBlessImages treats
            // as a failed upload.
            if (conn.getResponseCode() < 400) {
                StringBuilder stringBuilder = new StringBuilder();
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String temp = null;
                while ((temp = br.readLine()) != null) {
                    stringBuilder.append(temp);
                }
                resultData = new String(stringBuilder);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return resultData;
    }

    /**
     * Posts the reply to ForumPosts/V2. An errorCode of 0 means success, 16 asks the presenter to
     * re-authenticate, and any other code is shown to the user and sent to the error log.
     */
    public void publishJiaChiMethod(final String token, final boolean successGetToken, final AnswerReplyPresenter answerReplyPresenter){
        String hostUrl = NetWorkUtils.getHostRequestUrl(requestQueue);
        String url = hostUrl + ":806/api/ForumPosts/V2";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    HttpResultEntity httpResultEntity=new HttpResultEntity();
                    // If errorCode or contents is missing, the entity's own defaults decide the
                    // outcome.
                    if(jsonObject.has("errorCode")){
                        httpResultEntity.setErrorCode(jsonObject.getInt("errorCode"));
                    }
                    if(jsonObject.has("contents"))
                    {
                        httpResultEntity.setContents(jsonObject.getString("contents"));
                    }
                    //请求失败
                    if(httpResultEntity.getErrorCode()!=0){
                        answerReplyPresenter.doFailedPublish();
                        if(httpResultEntity.getErrorCode()==16){
                            answerReplyPresenter.doAuthentication();
                        }else{
                            ToastUtil.showToast(httpResultEntity.getContents());
                            String uuid=null;
                            // userInfo is stored as "uuid,..." and only its first comma-separated
                            // part is used.
                            if(getUserInfo()!=null&&getUserInfo().contains(",")){
                                uuid=getUserInfo().split(",")[0];
                            }
                            // The HTTP call itself succeeded, so the log records status 200
                            // together with the server's response and "title@content".
                            ErrorLogEntity errorLogEntity= ErrorEntityFactory.produceEntityByData(uuid,"回复问答",title+"@"+content,200, response, 0);
                            NetWorkUtils.postErrorLog(requestQueue,errorLogEntity);
                        }
                    }else{
                        ToastUtil.showToast(httpResultEntity.getContents());
                        answerReplyPresenter.doSucceedPublish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The toast is wrapped so that a failure in building the message cannot skip the
                // failure callback and the log below.
                try {
                    ToastUtil.showToast(VolleyErrorHelper.getMessage(error));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                answerReplyPresenter.doFailedPublish();
                String uuid=null;
                if(getUserInfo()!=null&&getUserInfo().contains(",")){
                    uuid=getUserInfo().split(",")[0];
                }
                // When there is no network response, such as a timeout, the log records status 0
                // and the placeholder text.
                int statusCode =0;
                String responseData = "空";
                if (error.networkResponse != null) {
                    statusCode=error.networkResponse.statusCode;
                    if (error.networkResponse.data != null) {
                        responseData = new String(error.networkResponse.data);
                    }
                }
                ErrorLogEntity errorLogEntity= ErrorEntityFactory.produceEntityByData(uuid,"回复问答",title+"@"+content,statusCode, responseData, 0);
                NetWorkUtils.postErrorLog(requestQueue,errorLogEntity);
            }
        }){
            @Override
            public String getBodyContentType() {
                return "application/json; charset=" + getParamsEncoding();
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                if (!TextUtils.isEmpty(token)) {
                    headers.put("Authorization", "Bearer " + token);
                }
                // The App header carries fixed p and a values, the app's version name and the
                // device UUID, each quoted.
                headers.put("App","p=\"2\"; a=\"1\"; v=\""+ ToolUtils.getVersionName(MyApplication.getMyApplication())+"\"; u=\""+MyApplication.getMyApplication().getUUID()+"\"");
                return headers;
            }
            @Override
            public byte[] getBody() throws AuthFailureError {
                String uuid=null;
                if(getUserInfo()!=null&&getUserInfo().contains(",")){
                    uuid=getUserInfo().split(",")[0];
                }
                String finalImages=null;
                // For imageName "a|b|", finalImages becomes "\"a|b\"", and an empty or null
                // imageName sends the JSON literal null.
                if(TextUtils.isEmpty(imageName)){
                    imageName=null;
                }else{
                    finalImages="\""+imageName.substring(0,imageName.length()-1)+"\"";
                }
                // 先转义反斜杠，再转义引号和换行、制表符；转义结果放在局部变量，重试时不会再次转义
                String escapedContent=ToolUtils.escapeJson(content);
                String escapedTitle=ToolUtils.escapeJson(title);
                StringBuilder json = new StringBuilder();
                json.append("{\n");
                json.append("  \"ForumPostId\": 1,\n");
                // answerEntity must already be set through setAnswerEntity, because FollowId,
                // MainCategoryId and Permission are read from it here.
                json.append("  \"FollowId\": "+answerEntity.getForumPostId()+",\n");
                json.append("  \"MainCategoryId\": " + answerEntity.getMainCategoryId() + ",\n");
                // The uuid comes from userInfo the same way as in the error logs.
                json.append("  \"UserId\": \"" + uuid + "\",\n");
                json.append("  \"Date\": \"" + ToolUtils.getUTCTime() + "\",\n");
                json.append("  \"Status\": 0,\n");
                json.append("  \"Permission\": " +answerEntity.getPermission()+ ",\n");
                json.append("  \"Images\": "+finalImages +",\n");
                json.append("  \"Subject\": \"" +escapedTitle+ "\",\n");
                json.append("  \"Body\": \"" + escapedContent + "\",\n");
                json.append("  \"Keywords\": null,\n");
                json.append("  \"Anonymous\": false\n");
                json.append("}");
                return json.toString().getBytes();
            }
        };
        requestQueue.add(stringRequest);
    }

    public int getWidth() {
        return width;
    }

    public ArrayList<String> getListFile() {
        return listFile;
    }

    public boolean isPublishBtnCanClick() {
        return publishBtnCanClick;
    }

    public void setPublishBtnCanClick(boolean publishBtnCanClick) {
        this.publishBtnCanClick = publishBtnCanClick;
    }

    /**
     * Reads the preference again on each call, so it always reflects the latest stored "userInfo".
     */
    private String getUserInfo(){
        SharedPreferences sharedPreferences = MyApplication.getMyApplication().getSharedPreferences();
        return sharedPreferences.getString("userInfo",null);
    }

    public boolean isItemCanClick() {
        return itemCanClick;
    }

    public void setItemCanClick(boolean itemCanClick) {
        this.itemCanClick = itemCanClick;
    }

    /**
     * Stores the chosen category and a "y" success flag, committing each write separately.
     */
    public void savePublishStatus(){
        editor.putInt("answerReplyType",answerCategories);
        editor.commit();
        editor.putString("isAnswerSucceedReply","y");
        editor.commit();
    }

    public AnswerEntity getAnswerEntity() {
        return answerEntity;
    }

    public void setAnswerEntity(AnswerEntity answerEntity) {
        this.answerEntity = answerEntity;
    }

    /**
     * position must be a valid index into listFile.
     */
    public void removeListData(int position) {
        listFile.remove(position);
    }

    public void setAboveNumLimit(boolean aboveNumLimit) {
        this.aboveNumLimit = aboveNumLimit;
    }

    @Override
    public void handleNetWork(String requestUrl, IPresenter iPresenter, boolean errorPromt) {
        // Hands the token check to NetWorkUtils along with the presenter that should receive the
        // result.
        NetWorkUtils.checkToken(requestQueue,iPresenter,requestUrl,errorPromt);
    }

    /**
     * Stores the new token under "tokenKey" and publishes at once, but only when the caller is an
     * AnswerReplyPresenter.
     */
    public void doSucceedGetToken(String token, IPresenter iPresenter) {
        editor.putString("tokenKey",token);
        editor.commit();
        if(iPresenter instanceof AnswerReplyPresenter){
            AnswerReplyPresenter answerReplyPresenter=(AnswerReplyPresenter)iPresenter;
            publishAnswerMethod(answerReplyPresenter,token,true);
        }
    }

    public int getAnswerCategories() {
        return answerCategories;
    }

    /**
     * The value set here is what savePublishStatus later writes under "answerReplyType".
     */
    public void setAnswerCategories(int answerCategories) {
        this.answerCategories = answerCategories;
    }
}
