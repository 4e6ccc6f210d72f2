/*
 * Runs the screen for composing and publishing a blessing post made of text of up to 2000
 * characters, optional images and a category picked in a spinner. Categories come from a local
 * cache filtered by a permission check, or are fetched over the network through getChanelNameData
 * when the cache yields nothing. Images enter the shared path list either from a picker screen,
 * which sends a "files" list back through onNewIntent, or from the camera, which returns through
 * onActivityResult. Every change to that list is mirrored into shared preferences as "imageSize".
 * Publishing runs in three steps: a token check through the presenter, then doPublishJiaChiMethod
 * uploading each grid bitmap on a background task, then publishJiaChiMethod posting the blessing
 * JSON with the joined image names.
 */
package com.cyroto.shiqi.forum.plus.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyroto.shiqi.R;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.forum.activity.SpaceImageDetailActivity;
import com.cyroto.shiqi.forum.plus.adapter.JiaChiGridViewAdapter;
import com.cyroto.shiqi.forum.plus.adapter.MyAdapter;
import com.cyroto.shiqi.forum.plus.entity.BlessingCategories;
import com.cyroto.shiqi.forum.plus.presenter.PublishJiaChiPresenter;
import com.cyroto.shiqi.forum.plus.view.IPublishJiaChiView;
import com.cyroto.shiqi.network.entity.ErrorLogEntity;
import com.cyroto.shiqi.network.entity.HttpResultEntity;
import com.cyroto.shiqi.network.util.ErrorEntityFactory;
import com.cyroto.shiqi.network.util.NetWorkUtils;
import com.cyroto.shiqi.user.activity.AuthenticationActivity;
import com.cyroto.shiqi.user.activity.LoginActivity;
import com.cyroto.shiqi.util.ObjectSaveUtil;
import com.cyroto.shiqi.util.StatusBarUtil;
import com.cyroto.shiqi.util.ToastUtil;
import com.cyroto.shiqi.util.ToolUtils;
import com.cyroto.shiqi.util.VolleyErrorHelper;
import com.cyroto.shiqi.weight.DialogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
  发布加持界面
 */
public class PublishJiaChiActivity extends AppCompatActivity implements View.OnClickListener, IPublishJiaChiView {
    /**
     * SELECT_PHOTO is used only as the runtime-permission request code, in both choseImage and the
     * camera branch of onClick, and it is the one case onRequestPermissionsResult handles.
     */
    private static final int SELECT_PHOTO = 0;
    /**
     * Request code for the camera intent; onActivityResult reacts only to this code.
     */
    private static final int TAKE_PHOTO = 1;
    private static final int RESULT_PHOTO = 2;
    private static final int DOWNLOAD_COMPLETE = 0;
    private static final int DOWNLOAD_FAIL = 1;
    private Toolbar toolbar;
    GridView gridView;
    private Spinner spinner;
    private EditText blessText;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private TextView cancelBtn;
    private TextView publishBtn;
    private PopupWindow popupWindow;
    /**
     * Paths of the chosen images, in grid order. The same list instance is handed to the grid
     * adapter, so its size also marks where the "add" cell sits, at position listFile.size().
     */
    ArrayList<String> listFile;
    private TextView btn_take_photo, btn_select_photo, btn_cancle;
    private RequestQueue requestQueue;
    private PublishJiaChiPresenter publishJiaChiPresenter;
    private MyAdapter myAdapter;
    private List<BlessingCategories> blessingCategorieList;
    /**
     * Output file of the current camera shot. It is saved in onSaveInstanceState and restored in
     * onCreate, so the path is still known if the activity is recreated while the camera is open.
     */
    private String takePhotoPath;
    private String selectPhotoPath;
    private int width;
    /**
     * Set to false as soon as an image is opened for viewing, so a quick second tap cannot start
     * the viewer twice; onResume sets it back to true.
     */
    private boolean itemCanClick;
    private Dialog loadingDialog;
    private int Category = -1;

    /**
     * Id of the chosen category, defaulting to 1. It is overwritten by the "blessType" extra and
     * by spinner selections, and is later sent in the post body and the error logs and stored as
     * "publishType" after a successful post.
     */
    private int blessingCategories = 1;
    /**
     * Text captured when publish is tapped; the async upload and post callbacks read this field
     * rather than the EditText.
     */
    private String content;
    /**
     * Names returned by the image uploads, each followed by '|'; left null when any upload fails.
     */
    private String imageName;
    JiaChiGridViewAdapter jiaChiGridViewAdapter;
    private TextView numText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera path written by onSaveInstanceState.
        if (savedInstanceState != null) {
            takePhotoPath = savedInstanceState.getString("takePhotoPath");
        }
        StatusBarUtil.setTranslucentStatus(this,R.color.f59834);
        setContentView(R.layout.activity_publish_jia_chi);
        // init has to run before initView because initView builds adapters over
        // blessingCategorieList and listFile and passes the screen width, and all of these are set
        // up in init.
        init();
        initView();
    }

    private void init() {
        WindowManager wm = this.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Screen width in pixels, passed to the grid adapter when it is created.
        width = outMetrics.widthPixels;
        itemCanClick = true;
        requestQueue = MyApplication.getMyApplication().getRequestQueue();
        sharedPreferences = MyApplication.getMyApplication().getSharedPreferences();
        editor = MyApplication.getMyApplication().getEditor();
        listFile = new ArrayList<>();
        // listFile is still empty here, so this resets the stored "imageSize" to 0 for the new
        // screen.
        saveImageSize();
        publishJiaChiPresenter = new PublishJiaChiPresenter(this);
        blessingCategorieList = new ArrayList<>();

        // With a launch intent, categories come from the local cache, keeping only entries that
        // pass the permission check. When that leaves the list empty, they are fetched over the
        // network, and the result arrives in getChanelNameData.
        if (getIntent() != null) {
            blessingCategories = getIntent().getIntExtra("blessType", 1);

            //获取本地保存的频道列表
            List<BlessingCategories> blessingList = ObjectSaveUtil
                    .readBlessingCategoriesObject("BlessingCategories", MyApplication.getMyApplication());
            if (blessingList != null && blessingList.size() > 0) {
                int size = blessingList.size();
                for (int i = 0; i < size; i++) {
                    BlessingCategories blessingCategories = blessingList.get(i);
                    boolean bool = ToolUtils.isJurisdiction(blessingCategories.getAllowActions(), 2);
                    if (bool) {
                        blessingCategorieList.add(blessingCategories);
                    }
                }
            }
        }
        if (blessingCategorieList.isEmpty()) {
            // This fetch returns after initView has already bound the spinner, so
            // getChanelNameData appends to the same list object and then notifies the adapter.
            NetWorkUtils.checkToken(requestQueue, publishJiaChiPresenter, "chanelData", true);
        }
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        spinner = (Spinner) findViewById(R.id.spinner);
        myAdapter = new MyAdapter(PublishJiaChiActivity.this, blessingCategorieList);
        spinner.setAdapter(myAdapter);

        // Preselects the entry whose id equals the requested category. If several entries match,
        // the last match wins; if none match, no selection is made here.
        if (blessingCategorieList != null && blessingCategorieList.size() > 0) {
            for (int i = 0; i < blessingCategorieList.size(); i++) {
                if (blessingCategorieList.get(i).getBlessingCategoryId() == blessingCategories) {
                    spinner.setSelection(i);
                }
            }
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The position maps to an id through the same list the adapter displays, so the
                // two must stay the same instance.
                blessingCategories = blessingCategorieList.get(pos).getBlessingCategoryId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        blessText = (EditText) findViewById(R.id.bless_text);
        blessText.addTextChangedListener(mTextWatcher);

        //发表字数显示
        numText = (TextView) findViewById(R.id.text_num);
        publishBtn = (TextView) findViewById(R.id.publish_btn);
        publishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read only at tap time. A post is allowed with text alone, images
                // alone or both, and only a post with neither gets the toast.
                content = blessText.getText().toString();
                if (TextUtils.isEmpty(content) && listFile.size() == 0) {
                    ToastUtil.showToast("请输入内容或者上传图片");
                } else {
                    if (jiaChiGridViewAdapter != null) {
                        // Nothing is sent from here. The upload and post run from
                        // doPublishJiaChiMethod, which receives the token as an argument.
                        NetWorkUtils.checkToken(requestQueue, publishJiaChiPresenter, "", true);
                    }
                }
            }
        });
        cancelBtn = (TextView) findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        gridView = (GridView) findViewById(R.id.listView);

        jiaChiGridViewAdapter = new JiaChiGridViewAdapter(PublishJiaChiActivity.this, listFile, width);
        gridView.setAdapter(jiaChiGridViewAdapter);
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return false;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions below listFile.size() are images and the next position is the add
                // cell; with two images, positions 0 and 1 open the viewer and position 2 opens
                // the photo popup.
                if (position == listFile.size()) {    //添加图片
                    if (gridView.getChildCount() > 3) {
                        ToastUtil.showToast("图片最多只能添加3张");
                    } else {
                        // getPopWindow shows the popup and dims the window to 0.6, so the dismiss
                        // listener set here has to restore alpha to 1.
                        popupWindow = getPopWindow("photo");
                        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                WindowManager.LayoutParams wmlp = getWindow().getAttributes();
                                wmlp.alpha = 1f;
                                getWindow().setAttributes(wmlp);
                            }
                        });
                    }
                } else { //浏览本地图片
                    if (itemCanClick) {
                        itemCanClick = false;
                        Intent intent = new Intent(PublishJiaChiActivity.this, SpaceImageDetailActivity.class);
                        // The viewer gets the path with "@publish" appended, plus the cell's
                        // index, its location on screen and its size. overridePendingTransition(0,
                        // 0) turns off the default window animation for the switch.
                        intent.putExtra("images", listFile.get(position) + "@publish");
                        intent.putExtra("position", position);
                        int[] location = new int[2];
                        view.getLocationOnScreen(location);
                        intent.putExtra("locationX", location[0]);
                        intent.putExtra("locationY", location[1]);

                        intent.putExtra("width", view.getWidth());
                        intent.putExtra("height", view.getHeight());
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }
                }
            }
        });

        //每个图片对应的删除按钮
        jiaChiGridViewAdapter.setHandleDelBtnListener(new JiaChiGridViewAdapter.HandleDelBtnListener() {
            @Override
            public void doDel(int position) {
                // The path list and the adapter's bitmaps have to stay aligned by index, because
                // the bitmaps are what gets uploaded. The path is therefore removed here, the same
                // index goes to setBitmaps, and then the view and the stored count are refreshed.
                listFile.remove(position);
                jiaChiGridViewAdapter.setBitmaps(position);
                jiaChiGridViewAdapter.notifyDataSetChanged();
                saveImageSize();
            }
        });
    }

    //弹出loading窗口
    private void showLoadingDialog() {
        // Every exit from publishing closes this dialog through DialogUtils.closeDialog: the
        // empty-content check, a failed upload, a server reply and a Volley error.
        loadingDialog = DialogUtils.showWaitDialog(this, "正在发表...", false, true);
    }

    /**
     * The "photo" tag builds a full-width sheet at the bottom whose three buttons route to this
     * activity's onClick. The "authentication" tag builds a fixed-size centred dialog with its own
     * listeners. Any other tag returns null. Each new popup replaces the popupWindow field, so
     * onClick and onNewIntent always act on the most recent one.
     */
    public PopupWindow getPopWindow(String witch) {
        if (witch.equals("photo")) {
            View view = LayoutInflater.from(PublishJiaChiActivity.this).inflate(R.layout.popwindow_layout, null);
            btn_select_photo = (TextView) view.findViewById(R.id.take_photo);
            btn_take_photo = (TextView) view.findViewById(R.id.select_picture);
            btn_cancle = (TextView) view.findViewById(R.id.cancel);
            btn_select_photo.setOnClickListener(PublishJiaChiActivity.this);
            btn_take_photo.setOnClickListener(PublishJiaChiActivity.this);
            btn_cancle.setOnClickListener(PublishJiaChiActivity.this);
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Making the popup focusable and giving it a background drawable lets the back key or
            // a touch outside dismiss it.
            popupWindow.setFocusable(true);
            WindowManager.LayoutParams wmlp = getWindow().getAttributes();
            // The activity window is dimmed behind the popup; callers undo this in their dismiss
            // listeners.
            wmlp.alpha = 0.6f;
            getWindow().setAttributes(wmlp);
            popupWindow.setBackgroundDrawable(new ColorDrawable());
            popupWindow.showAtLocation((View) findViewById(R.id.toolbar), Gravity.BOTTOM, 0, 0);
            return popupWindow;
        } else if (witch.equals("authentication")) {
            View view = LayoutInflater.from(PublishJiaChiActivity.this).inflate(R.layout.authentication_pop_layout, null);
            TextView sureBtn = (TextView) view.findViewById(R.id.sure_btn);
            TextView cancelBtn = (TextView) view.findViewById(R.id.cancel_btn);
            sureBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PublishJiaChiActivity.this, AuthenticationActivity.class);
                    // The authentication screen is opened with "isNeeded" set to true, and the
                    // popup closes right after, so the post is not retried from here.
                    intent.putExtra("isNeeded", true);
                    startActivity(intent);
                    popupWindow.dismiss();
                }
            });
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            popupWindow = new PopupWindow(view, (int) getResources().getDimension(R.dimen.seventy_five_w), (int) getResources()
                    .getDimension(R.dimen.twenty_five_h));
            popupWindow.setFocusable(true);
            WindowManager.LayoutParams wmlp = getWindow().getAttributes();
            wmlp.alpha = 0.6f;
            getWindow().setAttributes(wmlp);
            popupWindow.setBackgroundDrawable(new ColorDrawable());
            popupWindow.showAtLocation(toolbar, Gravity.CENTER, 0, 0);
            return popupWindow;
        }
        return null;
    }

    //编辑框的变化监听
    TextWatcher mTextWatcher = new TextWatcher() {

        private int count;

        @Override
        public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
            count = arg3;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The counter shows the current length. After a trim, setText runs this method again,
            // so the counter ends at the trimmed length.
            numText.setText(String.valueOf(s.length()));
            if (s.length() > 2000) {
                ToastUtil.showToast("你输入的字数已达到上限！");
                // The characters beyond the 2000 limit are cut from the end. Pasting 5 characters
                // into 1998 gives 2003, and the last 3 are removed to bring it back to 2000. setText
                // runs this watcher again, but the text is now at most 2000, so this branch does
                // not repeat.
                s.delete(2000, s.length());
                int tempSelection = s.length();
                blessText.setText(s);
                blessText.setSelection(tempSelection);
            }
        }
    };

    /**
     * 点击空白区域隐藏键盘.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, and the event is always passed on to super, so a tap that
        // hides the keyboard still reaches the view under it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch falls outside its
     * bounds in window coordinates. The bounds are exclusive: for a field with left 40 and width
     * 600, a touch at x = 640 counts as outside and hides the keyboard.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 隐藏软键盘
     **/
    private void hideSoftInput(IBinder token) {
        // With no focused window there is nothing to hide, so a null token is skipped.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The picker sends its result back as a new intent, so any popup still showing is closed
        // first.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        Bundle bundle = intent.getExtras();
        if (bundle != null && bundle.getStringArrayList("files") != null) {
            ArrayList<String> array = bundle.getStringArrayList("files");
            if (array != null) {
                // Picked paths are appended, not swapped in, so earlier picks and camera shots
                // stay in the grid.
                listFile.addAll(array);
            }
            saveImageSize();
            gridView.setVisibility(View.VISIBLE);
            jiaChiGridViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        itemCanClick = true;
    }

    private void saveImageSize() {
        // Keeps the stored "imageSize" equal to listFile's current size; commit writes
        // synchronously before returning.
        editor.putInt("imageSize", listFile.size());
        editor.commit();
    }

    private void choseImage() {
        // Applies the same three-image check as the grid's add cell before any permission prompt
        // or picker is shown.
        if (gridView.getChildCount() > 3) {
            ToastUtil.showToast("图片最多只能添加3张");
        } else {
            if (Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(PublishJiaChiActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // SELECT_PHOTO doubles as the permission request code, matching its case in
                    // onRequestPermissionsResult. A grant does not reopen the picker, so the user
                    // has to tap again.
                    ActivityCompat.requestPermissions(PublishJiaChiActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, SELECT_PHOTO);
                } else {
                    Intent intent = new Intent(PublishJiaChiActivity.this, ImgFileListActivity.class);
                    // The picker is started without a result code; its selection comes back
                    // through onNewIntent instead of onActivityResult.
                    intent.putExtra("witchActivity", "jiachi");
                    startActivity(intent);
                }
            } else {
                Intent intent = new Intent(PublishJiaChiActivity.this, ImgFileListActivity.class);
                intent.putExtra("witchActivity", "jiachi");
                startActivity(intent);
            }
        }
    }

    @Override
    public void getChanelNameData(final String token) {
        // Each array element supplies BlessingCategoryId and Name. If parsing fails partway, the
        // entries read so far stay and the adapter is still notified. A network error leaves the
        // list as it was, because the error listener does nothing.
        String url = NetWorkUtils.getHostRequestUrl(requestQueue) + ":806/api/BlessingCategories";
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONArray array = new JSONArray(s);
                    for (int i = 0; i < array.length(); i++) {
                        BlessingCategories categories = new BlessingCategories();
                        JSONObject object = array.getJSONObject(i);
                        categories.setBlessingCategoryId(object.getInt("BlessingCategoryId"));
                        categories.setName(object.getString("Name"));
                        blessingCategorieList.add(categories);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                myAdapter.notifyDataSetChanged();
                // Repeats the preselection from initView, because when the cache was empty the
                // list had no entries at that point.
                for (int i = 0; i < blessingCategorieList.size(); i++) {
                    if (blessingCategorieList.get(i).getBlessingCategoryId() == blessingCategories) {
                        spinner.setSelection(i);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The token goes in as a Bearer Authorization header only when present, and the
                // app version name is always sent as "version".
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-type", "application/json");

                if (!TextUtils.isEmpty(token)) {
                    headers.put("Authorization", "Bearer " + token);
                }
                headers.put("version", ToolUtils.getVersionName(MyApplication.getMyApplication()));
                return headers;
            }
        };
        requestQueue.add(request);
    }

    /**
     * The upload URL reaches the background task as params[0]. Each non-null bitmap is converted,
     * uploaded and its reply stripped of double quotes, then joined with '|': replies "a.jpg" and
     * "b.jpg" (quotes included) give "a.jpg|b.jpg|". The first failed upload ends the loop and
     * returns null. With no bitmaps the loop adds nothing, and publishJiaChiMethod then treats the
     * post as having no images.
     */
    private void updateBlessImages(final Bitmap[] bitmaps, final String token) {
        String url = NetWorkUtils.getHostRequestUrl(requestQueue) + ":806/api/Blessings/UploadImage";
        AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < bitmaps.length; i++) {
                    if (bitmaps[i] != null) {
                        String data = ToolUtils.convertBitmap(bitmaps[i]);
                        String result = updateImageMethod(token, params[0], data);
                        if (result != null && result.contains("\"")) {
                            result = result.replaceAll("\"", "");
                        }
                        builder.append(result);
                        builder.append("|");
                        if (result == null) {
                            imageName = null;
                            return null;
                        }
                    }
                }
                imageName = builder.toString();
                return imageName;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // A non-null result moves on to the post. On failure the dialog is closed and an
                // error log is sent with a fixed status of 404, so a failed upload never posts a
                // partial blessing.
                if (s != null) {
                    publishJiaChiMethod(content, imageName, token);
                } else {
                    ToastUtil.showToast("图片上传失败");
                    DialogUtils.closeDialog(loadingDialog);

                    String userId = null;
                    // The user id is the first comma-separated field of the stored userInfo,
                    // wrapped in double quotes; it stays null when no userInfo is stored or it has
                    // no comma.
                    if (getUserInfo() != null && getUserInfo().contains(",")) {
                        userId = "\"" + getUserInfo().split(",")[0] + "\"";
                    }
                    ErrorLogEntity errorLogEntity = ErrorEntityFactory.produceEntityByData(
                            userId,
                            "发表加持",
                            content,
                            404,
                            "上传图片失败",
                            blessingCategories);
                    NetWorkUtils.postErrorLog(requestQueue, errorLogEntity);
                }
            }
        };
        task.execute(url);
    }

    /**
     * Blocking POST that must run off the main thread, which is why only the AsyncTask calls it.
     * The converted data is placed as-is into a JSON body with a fixed file name. It returns the
     * reply body for statuses below 400 and null for any other status or exception, also posting
     * an error log for 400 and above. The finally block disconnects in every case.
     */
    private String updateImageMethod(String token, String strUrl, String data) {
        OutputStreamWriter writer;
        HttpURLConnection conn = null;
        String backData = null;
        try {
            URL url = new URL(strUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (!TextUtils.isEmpty(token)) {
                conn.setRequestProperty("Authorization", "Bearer " + token);
            }
            conn.connect();
            writer = new OutputStreamWriter(conn.getOutputStream());
            String say = "{\"filename\": \"test.jpg\",\"base64stream\": \"" + data + "\"}";
            writer.write(say);
            writer.flush();
            writer.close();

            int code = conn.getResponseCode();
            // Any status below 400 counts as success here, so 3xx replies have their body read as
            // image names too.
            if (code < 400) {//上传成功
                StringBuilder stringBuilder = new StringBuilder();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String temp;
                while ((temp = bufferedReader.readLine()) != null) {
                    stringBuilder.append(temp);
                }
                backData = stringBuilder.toString();
            } else {
                String userId = null;
                if (getUserInfo() != null && getUserInfo().contains(",")) {
                    userId = "\"" + getUserInfo().split(",")[0] + "\"";
                }
                ErrorLogEntity errorLogEntity = ErrorEntityFactory.produceEntityByData(
                        userId,
                        "发表加持",
                        String.valueOf(content),
                        conn.getResponseCode(),
                        "上传图片失败",
                        blessingCategories);
                NetWorkUtils.postErrorLog(requestQueue, errorLogEntity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return backData;
    }

    /**
     * Checks again for emptiness, now on the uploaded names instead of the local list, then posts
     * to Blessings/V2. errorCode 16 opens the authentication popup, any other non-zero code shows
     * the server's contents, and 0 shows the contents, records the result and closes the screen.
     */
    public void publishJiaChiMethod(final String content, final String imageName, final String token) {
        if (TextUtils.isEmpty(content) && TextUtils.isEmpty(imageName)) {
            ToastUtil.showToast("请输入内容或者上传图片");
            DialogUtils.closeDialog(loadingDialog);
        } else {
            String strUrl = NetWorkUtils.getHostRequestUrl(requestQueue) + ":806/api/Blessings/V2";
            StringRequest request = new StringRequest(Request.Method.POST, strUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    DialogUtils.closeDialog(loadingDialog);
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        HttpResultEntity entity = new HttpResultEntity();
                        if (jsonObject.has("errorCode")) {
                            entity.setErrorCode(jsonObject.getInt("errorCode"));
                        }
                        if (jsonObject.has("contents")) {
                            entity.setContents(jsonObject.getString("contents"));
                        }

                        if (entity.getErrorCode() != 0) {
                            if (entity.getErrorCode() == 16) { //code=16，实名认证
                                doAuthentication();
                            } else {
                                ToastUtil.showToast(entity.getContents());
                            }
                        } else {
                            ToastUtil.showToast(entity.getContents());
                            // The category and a "y" success flag are committed before finish, so
                            // they stay stored after this screen closes.
                            editor.putInt("publishType", blessingCategories);
                            editor.putString("isSucceedPublish", "y");
                            editor.commit();
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    DialogUtils.closeDialog(loadingDialog);
                    try {
                        ToastUtil.showToast(VolleyErrorHelper.getMessage(volleyError));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String userId = null;
                    if (getUserInfo() != null && getUserInfo().contains(",")) {
                        userId = getUserInfo().split(",")[0];
                    }
                    int errorCode = 0;
                    String errorData = "空";
                    // Volley leaves networkResponse null when no reply arrived at all, such as on
                    // a timeout or with no connection, so the log then gets code 0 and the
                    // placeholder text.
                    if (volleyError.networkResponse != null) {
                        errorCode = volleyError.networkResponse.statusCode;
                        if (volleyError.networkResponse.data != null) {
                            errorData = new String(volleyError.networkResponse.data);
                        }
                    }

                    ErrorLogEntity errorLogEntity = ErrorEntityFactory.produceEntityByData(
                            userId,
                            "发表加持",
                            String.valueOf(content),
                            errorCode,
                            errorData,
                            blessingCategories);
                    NetWorkUtils.postErrorLog(requestQueue, errorLogEntity);
                }
            }) {
                @Override
                public String getBodyContentType() {
                    return "application/json; charset=" + getParamsEncoding();
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();
                    if (!TextUtils.isEmpty(token)) {
                        headers.put("Authorization", "Bearer " + token);
                    }
                    // One "App" header carries two fixed fields together with the app version name
                    // and the application's UUID, each in double quotes.
                    headers.put("App", "p=\"2\"; a=\"1\"; v=\"" + ToolUtils.getVersionName(MyApplication.getMyApplication())
                            + "\"; u=\"" + MyApplication.getMyApplication().getUUID() + "\"");
                    return headers;
                }

                @Override
                public byte[] getBody() throws AuthFailureError {
                    // A missing user id reaches the body as a JSON null, because concatenating a
                    // null String gives the text "null".
                    String userId = null;
                    if (getUserInfo() != null && getUserInfo().contains(",")) {
                        userId = "\"" + getUserInfo().split(",")[0] + "\"";
                    }

                    String imageUrl;
                    // The trailing separator is cut before quoting: "a.jpg|b.jpg|" becomes
                    // "\"a.jpg|b.jpg\"", while an empty name string leaves a JSON null for Images.
                    if (TextUtils.isEmpty(imageName)) {
                        imageUrl = null;
                    } else {
                        imageUrl ="\""+ imageName.substring(0, imageName.length() - 1)+"\"";
                    }

                    // 转义后的 JSON 字符串（含引号）
                    String contents = JSONObject.quote(content);
                    // The body is built by hand. Apart from the quoted message, user id, timestamp
                    // and image list, every value is a fixed literal, except the category id,
                    // which is a number.
                    String params = "{\n" + "  \"BlessingId\": 1111,\n" + "  \"Message\": " + contents + ",\n" +
                            "  \"Images\": " + imageUrl + ",\n" + "  \"UserId\": " + userId + ",\n" +
                            "  \"CreateDateTime\": " + "\"" + ToolUtils.getUTCTime() + "\"" + ",\n" +
                            "  \"BlessingCategory\": " + blessingCategories + ",\n" + "  \"BlessedByOfficial\": false,\n" +
                            "  \"isOfficial\": false,\n" + "  \"Count\": 0\n" + "}" ;
                    return params.getBytes();
                }
            };
            requestQueue.add(request);
        }
    }

    //弹出是否实名认证窗口
    public void doAuthentication() {
        // Reuses getPopWindow's dimming, so the alpha has to be reset when the popup is dismissed.
        popupWindow = getPopWindow("authentication");
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams wmlp = getWindow().getAttributes();
                wmlp.alpha = 1f;
                getWindow().setAttributes(wmlp);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Handles only the buttons of the photo popup; the authentication popup has its own
        // listeners.
        switch (v.getId()) {
            case R.id.cancel:
                popupWindow.dismiss();
                break;
            case R.id.select_picture:
                choseImage();
                break;
            case R.id.take_photo:
                // The camera path needs READ_EXTERNAL_STORAGE on API 23 and above. When it is
                // missing, the request reuses the SELECT_PHOTO code and the tap does nothing more.
                // When external storage is not mounted, no intent is sent.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ContextCompat.checkSelfPermission(PublishJiaChiActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(PublishJiaChiActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, SELECT_PHOTO);
                    } else {
                        Intent take_photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            File myPhoto = new File(Environment.getExternalStorageDirectory() + "/" + "headImage");
                            if (!myPhoto.exists()) {
                                myPhoto.mkdir();
                            }
                            // The file is named after the current time in milliseconds inside a
                            // "headImage" folder on external storage, so each shot gets its own
                            // file. EXTRA_OUTPUT makes the camera write there, which is why
                            // onActivityResult reads takePhotoPath and not the returned intent.
                            takePhotoPath = myPhoto.getPath() + File.separatorChar + System.currentTimeMillis() + ".jpg";
                            take_photo.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(takePhotoPath)));
                            take_photo.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                            startActivityForResult(take_photo, TAKE_PHOTO);
                        }
                    }
                } else {
                    Intent take_photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        File myPhoto = new File(Environment.getExternalStorageDirectory() + "/" + "headImage");
                        if (!myPhoto.exists()) {
                            myPhoto.mkdir();
                        }
                        takePhotoPath = myPhoto.getPath() + File.separatorChar + System.currentTimeMillis() + ".jpg";
                        take_photo.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(takePhotoPath)));
                        take_photo.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                        startActivityForResult(take_photo, TAKE_PHOTO);
                    }
                }
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the pending camera path so a recreated activity can still add the photo when the
        // camera returns.
        outState.putString("takePhotoPath", takePhotoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The publish button is re-enabled and any popup is closed on every result, canceled or
        // not.
        publishBtn.setEnabled(true);
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // A resultCode of 0 is RESULT_CANCELED, so a canceled camera adds nothing to the list.
        if (resultCode != 0) {
            switch (requestCode) {
                case TAKE_PHOTO:
                    listFile.add(takePhotoPath);
                    saveImageSize();
                    gridView.setVisibility(View.VISIBLE);
                    jiaChiGridViewAdapter.notifyDataSetChanged();
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant does nothing by itself; only a denial, or an empty result from an interrupted
        // request, shows the toast.
        switch (requestCode) {
            case SELECT_PHOTO:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    ToastUtil.showToast("您未授予该权限");
                }
                break;
        }
    }

    private String getUserInfo() {
        // Returns null when no userInfo is stored, which is why every caller checks for null
        // before splitting.
        return MyApplication.getMyApplication().getSharedPreferences().getString("userInfo", null);
    }

    @Override
    public void reLogin() {
        // The login screen opens on top of this one, leaving the draft in place underneath.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    @Override
    public void doPublishJiaChiMethod(PublishJiaChiPresenter presenter, String token, boolean needAuth) {
        showLoadingDialog();
        updateBlessImages(jiaChiGridViewAdapter.getBitmaps(), token);
    }
}
