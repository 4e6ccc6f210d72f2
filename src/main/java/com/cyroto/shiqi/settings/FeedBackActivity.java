/*
 * Shows a feedback screen where the user picks one of four categories, types a message and submits
 * it to the host's feedback API. On creation it fetches the category labels as XML and puts them
 * on the four option views. Taps on those views switch four flags so that at most one option is
 * selected. Submit checks the text and selection, then posts a JSON body built from the selected
 * label's position in the fetched list. On a reply it resets the form and either closes the screen
 * or records an error log.
 */
package com.cyroto.shiqi.settings;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyroto.shiqi.R;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.network.entity.ErrorLogEntity;
import com.cyroto.shiqi.network.entity.HttpResultEntity;
import com.cyroto.shiqi.network.util.ErrorEntityFactory;
import com.cyroto.shiqi.network.util.NetWorkUtils;
import com.cyroto.shiqi.util.SharedPreferencesUtils;
import com.cyroto.shiqi.util.ToastUtil;
import com.cyroto.shiqi.util.ToolUtils;
import com.cyroto.shiqi.util.VolleyErrorHelper;
import com.cyroto.shiqi.util.request.StringPostRequest;
import com.cyroto.shiqi.util.request.XMLRequest;
import com.cyroto.shiqi.weight.DialogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FeedBackActivity extends AppCompatActivity implements View.OnClickListener{
    private Button submit;
    private RequestQueue requestQueue;
    private EditText text;
    private TextView locText;
    private TextView weaText;
    private TextView others;
    private TextView fourText;
    /**
     * Selection flags, one per option view; onClick keeps at most one of them true, and the submit
     * handler reads them to choose the category label.
     */
    private boolean isClickLoc;
    private boolean isClickWea;
    private boolean isClickOhs;
    private boolean isClickFour;

    /**
     * Category labels in the order the server listed them; a label's position plus one becomes the
     * numeric Category sent in getBody, so the order matters.
     */
    private List<String> chooseList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initChooseData because it sets requestQueue and the option
        // views that the category callback uses; chooseList must also exist before the request is
        // queued.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        initView();
        chooseList = new ArrayList<>();
        initChooseData();
    }

    private void initChooseData() {
        // Fetches the category list from port 802 of the host that NetWorkUtils returns, asking
        // for zh-cn labels.
        String url = String.valueOf(NetWorkUtils.getHostRequestUrl(requestQueue) + ":802/service/sq/feedback.asmx/getFeedBackCategories?CultureName=zh-cn");
        XMLRequest xmlRequest = new XMLRequest(url, new Response.Listener<XmlPullParser>() {

            @Override
            public void onResponse(XmlPullParser response) {
                try {
                    // Walks the pull parser from its current event to END_DOCUMENT and appends the
                    // text of each "string" element in document order, so three such elements give
                    // a list of three labels.
                    int eventType = response.getEventType();
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        switch (eventType){
                            case XmlPullParser.START_TAG:
                                String nodeName = response.getName();
                                if ("string".equals(nodeName)) {
                                    String pName = response.nextText();
                                    chooseList.add(pName);
                                }
                                break;
                        }
                        eventType = response.next();
                    }
                } catch (XmlPullParserException e) {
                    // A parse error ends the loop but keeps any labels already collected; the size
                    // check below still runs.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The four category labels are only applied when the server returns exactly four
                if (chooseList.size() == 4) {
                    // The label order maps to the views as index 0 to locText, 1 to weaText, 2 to
                    // fourText and 3 to others, which is not the order the views are declared in.
                    // Any other count leaves the layout's own texts in place.
                    locText.setText(chooseList.get(0));
                    weaText.setText(chooseList.get(1));
                    fourText.setText(chooseList.get(2));
                    others.setText(chooseList.get(3));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // The failure is only shown as a toast; chooseList stays empty, so a later
                    // submission sends Category 0.
                    ToastUtil.showToast(VolleyErrorHelper.getMessage(error));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        requestQueue.add(xmlRequest);
    }

    /**
     * Binds the toolbar and views and takes the application's shared request queue. The activity
     * handles all four option clicks and the submit click itself through onClick.
     */
    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        requestQueue = MyApplication.getMyApplication().getRequestQueue();
        submit = (Button)findViewById(R.id.submit);
        text = (EditText)findViewById(R.id.feed);
        locText = (TextView)findViewById(R.id.loc_text);
        weaText = (TextView)findViewById(R.id.wea_text);
        others = (TextView)findViewById(R.id.others);
        fourText = (TextView)findViewById(R.id.text_three);
        locText.setOnClickListener(this);
        weaText.setOnClickListener(this);
        others.setOnClickListener(this);
        submit.setOnClickListener(this);
        fourText.setOnClickListener(this);
    }
    private Dialog loadingDialog;

    public void showLoadingDialog() {
        // Keeps the dialog it creates so that closeLoadingDialog can close it when the post
        // finishes or fails.
        loadingDialog = DialogUtils.showWaitDialog(this, "正在提交...", false, true);
    }

    public void closeLoadingDialog() {
        DialogUtils.closeDialog(loadingDialog);
    }

    @Override
    public void onClick(View view) {
        // Each option case works as a toggle: tapping an unselected option highlights it and
        // clears the other three views and flags, while tapping it again clears only itself and
        // leaves nothing selected.
        switch (view.getId()) {
            case R.id.loc_text:
                if (!isClickLoc) {
                    locText.setBackgroundResource(R.drawable.feed_back_tv_bc_clicked);
                    weaText.setBackgroundResource(R.drawable.feed_back_tv_bc);
                    others.setBackgroundResource(R.drawable.feed_back_tv_bc);
                    fourText.setBackgroundResource(R.drawable.feed_back_tv_bc);
                    isClickLoc = true;
                    isClickWea = false;
                    isClickOhs = false;
                    isClickFour = false;
                } else {
                    locText.setBackgroundResource(R.drawable.feed_back_tv_bc);
                    isClickLoc = false;
                }
                break;
            case R.id.wea_text:
                if (!isClickWea) {
                    locText.setBackgroundResource(R.drawable.feed_back_tv_bc);
                    weaText.setBackgroundResource(R.drawable.feed_back_tv_bc_clicked);
                    others.setBackgroundResource(R.drawable.feed_back_tv_bc);
                    fourText.setBackgroundResource(R.drawable.feed_back_tv_bc);
                    isClickLoc = false;
                    isClickWea = true;
                    isClickOhs = false;
                    isClickFour = false;
                } else {
                    weaText.setBackgroundResource(R.drawable.feed_back_tv_bc);
                    isClickWea = false;
                }
                break;
            case R.id.others:
                if (!isClickOhs) {
                    locText.setBackgroundResource(R.drawable.feed_back_tv_bc);
                    weaText.setBackgroundResource(R.drawable.feed_back_tv_bc);
                    others.setBackgroundResource(R.drawable.feed_back_tv_bc_clicked);
                    fourText.setBackgroundResource(R.drawable.feed_back_tv_bc);
                    isClickLoc = false;
                    isClickWea = false;
                    isClickOhs = true;
                    isClickFour = false;
                } else {
                    others.setBackgroundResource(R.drawable.feed_back_tv_bc);
                    isClickOhs = false;
                }
                break;
            case R.id.text_three:
                if (!isClickFour) {
                    locText.setBackgroundResource(R.drawable.feed_back_tv_bc);
                    weaText.setBackgroundResource(R.drawable.feed_back_tv_bc);
                    others.setBackgroundResource(R.drawable.feed_back_tv_bc);
                    fourText.setBackgroundResource(R.drawable.feed_back_tv_bc_clicked);
                    isClickLoc = false;
                    isClickWea = false;
                    isClickOhs = false;
                    isClickFour = true;
                } else {
                    fourText.setBackgroundResource(R.drawable.feed_back_tv_bc);
                    isClickFour = false;
                }
                break;
            case R.id.submit:
                String category = "";

                // Hides the soft keyboard before any toast is shown.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), 2);

                // The flags are exclusive, so at most one branch appends, and category ends up as
                // the selected view's current text or stays empty when nothing is selected.
                if (isClickWea){
                    category = weaText.getText().toString();
                }
                if (isClickLoc) {
                    category += locText.getText();
                }
                if (isClickFour) {
                    category += fourText.getText();
                }
                if (isClickOhs) {
                    category += others.getText();
                }
                if (!isClickWea && !isClickLoc && !isClickOhs && !isClickFour) {
                    category = "";
                }

                String contents = text.getText().toString();
                String url = String.valueOf(NetWorkUtils.getHostRequestUrl(requestQueue) + ":802/api/FeedBacks");
                MyApplication.getMyApplication().getUUID();
                // An empty or blank message is checked before the category. In both rejected cases
                // submit is disabled for 2500 ms so that repeated taps cannot stack toasts.
                if (contents.trim().equals("")) {
                    submit.setClickable(false);
                    ToastUtil.showToast("当前反馈内容为空");
                    submit.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            submit.setClickable(true);
                        }
                    }, 2500);
                } else if (category.trim().equals("")) {
                    submit.setClickable(false);
                    ToastUtil.showToast("请选择反馈类型");
                    submit.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            submit.setClickable(true);
                        }
                    }, 2500);
                } else {
                    // Submit stays disabled while the post is in flight; the success and error
                    // listeners in feedSubmitV turn it back on.
                    submit.setClickable(false);
                    feedSubmitV(url, category, contents);
                }
                break;
            default:
                break;
        }
    }

    private void feedSubmitV(String url, final String category, final String contents) {
        // Posts to port 806 of the host and not to the url argument. The dialog opened here is
        // closed by both listeners.
        showLoadingDialog();
        String postUrl = String.valueOf(NetWorkUtils.getHostRequestUrl(requestQueue) + ":806/api/FeedBacks");
        StringPostRequest request = new StringPostRequest(postUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("bing", "s == " + s);
                // The form is cleared and the selection reset as soon as any reply arrives, before
                // the body is parsed, so the JSON branches below start from an empty form.
                closeLoadingDialog();
                text.setText("");
                isClickLoc = false;
                isClickWea = false;
                isClickOhs = false;
                isClickFour = false;
                weaText.setBackgroundResource(R.drawable.feed_back_tv_bc);
                locText.setBackgroundResource(R.drawable.feed_back_tv_bc);
                others.setBackgroundResource(R.drawable.feed_back_tv_bc);
                fourText.setBackgroundResource(R.drawable.feed_back_tv_bc);
                submit.setClickable(true);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    HttpResultEntity entity = new HttpResultEntity();
                    // Both keys are optional in the reply; when errorCode is missing, the entity
                    // keeps whatever default HttpResultEntity gives it.
                    if (jsonObject.has("errorCode")) {
                        entity.setErrorCode(jsonObject.getInt("errorCode"));
                    }
                    if (jsonObject.has("contents")) {
                        entity.setContents(jsonObject.getString("contents"));
                    }

                    if (entity.getErrorCode() != 0) {
                        ToastUtil.showToast("反馈失败");
                        // The user id is the part before the first comma of the stored "userInfo"
                        // string, and it stays null when nothing is stored or the string has no
                        // comma.
                        String userId = null;
                        String userInfo = SharedPreferencesUtils.newInstanceSharedPreferences().getString("userInfo", null);
                        if (userInfo != null && userInfo.contains(",")) {
                            userId = userInfo.split(",")[0];
                        }
                        // The log carries the section name, the message text, status 200 and the
                        // raw reply so the failed request can be traced.
                        ErrorLogEntity errorLogEntity = ErrorEntityFactory.produceEntityByData(userId, "意见反馈", String.valueOf(contents), 200, s, 0);
                        NetWorkUtils.postErrorLog(requestQueue, errorLogEntity);
                    } else {
                        ToastUtil.showToast("反馈成功");
                        // Only a zero errorCode counts as success, and only then does the screen
                        // close.
                        FeedBackActivity.this.finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // The reply was not JSON, so the text cleared above is put back and the user
                    // can send it again; the selection stays cleared.
                    text.setText(contents);
                    ToastUtil.showToast("反馈失败");
                    NetWorkUtils.postErrorLog(requestQueue, ErrorEntityFactory.produceEntityByData(null, "意见反馈", String.valueOf(contents), 200, s, 0));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network or HTTP failure skips the response listener, so the typed text and the
                // selected category stay as they were.
                closeLoadingDialog();
                submit.setClickable(true);
                try {
                    ToastUtil.showToast(VolleyErrorHelper.getMessage(volleyError));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            public String getBodyContentType() {
                // Declares the JSON body using Volley's params encoding as the charset.
                return "application/json; charset=" + getParamsEncoding();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // Reads userInfo through getUserInfo, from the application's preferences, and not
                // through SharedPreferencesUtils as the failure path does.
                String userId = null;
                if (getUserInfo()!=null) {
                    if (getUserInfo().contains(",")) {
                        userId = getUserInfo().split(",")[0];
                    }
                }
                // The JSON is built by string concatenation. Category is the 1-based position of
                // the selected label, so a label at index 2 sends 3, and a label that is not in
                // chooseList sends 0. A null userId becomes the quoted text "null".
                // JSONObject.quote adds the quotes and escapes the message so that quotes or
                // newlines in it keep the JSON valid.
                String params = "{\n" +
                        "  \"Id\": 1,\n" +
                        "  \"UserId\": \"" + userId + "\",\n" +
                        "  \"Category\": " + (chooseList.indexOf(category) + 1) + ",\n" +
                        "  \"Subject\": \"\",\n" +
                        "  \"Body\": " + JSONObject.quote(contents) + ",\n" +
                        "  \"CreateTime\": \"" + ToolUtils.getUTCTime() + "\",\n" +
                        "  \"Response\": \"\",\n" +
                        "  \"ResponseUserId\": \"\"\n" +
                        "}";
                // getBytes uses the platform default charset; on Android that is UTF-8, which
                // matches the declared content type.
                return params.getBytes();
            }
        };
        requestQueue.add(request);
    }

    private String getUserInfo() {
        // Returns null when no "userInfo" entry has been saved; getBody handles that case.
        return MyApplication.getMyApplication().getSharedPreferences().getString("userInfo", null);
    }
}
