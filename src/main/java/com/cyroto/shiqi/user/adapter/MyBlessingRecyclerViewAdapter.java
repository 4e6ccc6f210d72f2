/*
 * Shows a list of blessing entries in a RecyclerView and lets the user bless one by tapping its
 * icon. Each row is a SlidingButtonView with a swipe-out delete button. Binding fills in the
 * texts, caps the count at "9999+", sets the icon state from tagList, and loads the first image of
 * the entry. An icon tap passes through the isCanClick gate to doBlessedOptions, which checks the
 * age of the stored token and then lets addGoodBless POST to the server. On success the shared
 * entry is updated and an animation plays. mMenu tracks the one row whose menu is open, so
 * touching another row closes it.
 */
package com.cyroto.shiqi.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyroto.imagecache.BitmapUtils;
import com.cyroto.imagecache.bitmap.BitmapDisplayConfig;
import com.cyroto.imagecache.bitmap.callback.BitmapLoadCallBack;
import com.cyroto.imagecache.bitmap.callback.BitmapLoadFrom;
import com.cyroto.shiqi.R;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.forum.entity.JiaChiEntity;
import com.cyroto.shiqi.forum.entity.OfficialEntity;
import com.cyroto.shiqi.network.entity.HttpResultEntity;
import com.cyroto.shiqi.network.util.NetWorkUtils;
import com.cyroto.shiqi.user.activity.AuthenticationActivity;
import com.cyroto.shiqi.user.activity.LoginActivity;
import com.cyroto.shiqi.util.DateFormatUtil;
import com.cyroto.shiqi.util.ToastUtil;
import com.cyroto.shiqi.util.ToolUtils;
import com.cyroto.shiqi.weight.SlidingButtonView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter registers itself as the sliding listener of every row, so open and touch events from
 * all rows reach the single mMenu field.
 */
public class MyBlessingRecyclerViewAdapter extends RecyclerView.Adapter implements SlidingButtonView.IonSlidingButtonListener {
    private LayoutInflater inflater;
    private Context mContext;
    private List<OfficialEntity> officialEntities;
    /**
     * The list is held by reference, and a successful bless changes its entries in place (blessed
     * flag and count), so the caller's list sees the change.
     */
    private List<JiaChiEntity> jiaChiEntities;
    private RecyclerItemClickListener recyclerItemClickListener;
    private static final int ITEM_TYPE_CONTENT = 1;
    private static final int ITEM_TYPE_CONTENT_NONE = 2;
    private Context context;
    /**
     * Holds the ids, as strings, of entries shown as blessed by the current user. Binding syncs it
     * from each entry's flag, a successful request adds to it, and addOne and subOne change it
     * from outside.
     */
    private List<String> tagList;
    /**
     * The row whose delete menu is open, or null when none is open.
     */
    private SlidingButtonView mMenu = null;
    private HashMap<String, Integer> countMap;
    private HashMap<String, Boolean> countSelects;
    /**
     * Each bind gives every row's content layout this width.
     */
    private int width;
    /**
     * Set false when a bless request starts. It is set true again on response, on network error,
     * in reLogin, and in addOne and subOne, so at most one tap-triggered request runs at a time.
     */
    private boolean isCanClick;
    private BitmapUtils bitmapUtils;
    private BitmapDisplayConfig config;

    /**
     * The same placeholder drawable serves as both the loading image and the failed-load image in
     * the shared display config.
     */
    public MyBlessingRecyclerViewAdapter(Context context, List<JiaChiEntity> list, int width) {
        this.jiaChiEntities = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
        tagList = new ArrayList<>();
        countMap = new HashMap<>();
        countSelects = new HashMap<>();
        this.width = width;
        this.isCanClick = true;
        bitmapUtils = MyApplication.getMyApplication().getBitmapUtils();
        config = new BitmapDisplayConfig();
        config.setLoadingDrawable(context.getApplicationContext().getResources().getDrawable(R.drawable.small_default));
        config.setLoadFailedDrawable(context.getApplicationContext().getResources().getDrawable(R.drawable.small_default));
    }

    public void setRecyclerItemClickListener(RecyclerItemClickListener recyclerItemClickListener) {
        this.recyclerItemClickListener = recyclerItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every viewType gets the same row layout.
        return new ViewHoldContent(inflater.inflate(R.layout.my_blessing_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ViewHoldContent holdContent = (ViewHoldContent) holder;
        // The name is shown only when it is non-null, non-empty and not the text "null" in any
        // letter case. Otherwise it is cleared, because a recycled holder would still show the
        // last row's name.
        if (jiaChiEntities.get(position).getPublishByUserName() != null
                && !TextUtils.isEmpty(jiaChiEntities.get(position).getPublishByUserName())
                && !jiaChiEntities.get(position).getPublishByUserName().toLowerCase().equals("null")) {
            holdContent.userName.setText(String.valueOf(jiaChiEntities.get(position).getPublishByUserName()));
        } else {
            holdContent.userName.setText("");
        }
        holdContent.layout_content.getLayoutParams().width = width;
        // Binding any row closes whichever menu is open, so scrolling new rows into view also
        // shuts a swiped-open row.
        if (menuIsOpen()) {
            closeMenu();
        }
        // The creation time is parsed as UTC and shown as month/day without padding, e.g. a date
        // in March on the 5th becomes "3/5".
        Date date = DateFormatUtil.paraseUtcTime(jiaChiEntities.get(position).getCreateDateTime());
        Log.e("print", "onBindViewHolder: " + jiaChiEntities.get(position).getCreateDateTime());
        holdContent.tvDate.setText(DateFormatUtil.getTimeFromat(date, "M/d"));
        holdContent.message.setText(String.valueOf(jiaChiEntities.get(position).getMessage()));
        // A count with more than four characters is replaced, so 9999 shows as "9999" and 10000
        // shows as "9999+".
        if (String.valueOf(jiaChiEntities.get(position).getCount()).length() > 4) {
            holdContent.countText.setText("9999+");
        } else {
            holdContent.countText.setText(String.valueOf(jiaChiEntities.get(position).getCount()));
        }
        // The entry's flag wins over tagList: blessed entries get their id added once, unblessed
        // ones get it removed, and the icon then follows tagList.
        if (jiaChiEntities.get(position).isBlessedByUser()) {
            if (!tagList.contains(String.valueOf(jiaChiEntities.get(position).getBlessingId()))) {
                tagList.add(String.valueOf(jiaChiEntities.get(position).getBlessingId()));
            }
        } else {
            if (tagList.contains(String.valueOf(jiaChiEntities.get(position).getBlessingId()))) {
                tagList.remove(String.valueOf(jiaChiEntities.get(position).getBlessingId()));
            }
        }
        if (tagList.contains(String.valueOf(jiaChiEntities.get(position).getBlessingId()))) {
            holdContent.jiaChiIcon.setImageResource(R.drawable.jiachi_icon_pre);
        } else {
            holdContent.jiaChiIcon.setImageResource(R.drawable.jiachi_icon_nor);
        }
        // The floating good text stays hidden except while the success animation in addGoodBless
        // runs.
        holdContent.goodText.setVisibility(View.INVISIBLE);
        if (jiaChiEntities.get(position).isBlessedByOfficial()) {
            holdContent.masterIcon.setImageResource(R.drawable.master_pre);
        } else {
            holdContent.masterIcon.setImageResource(R.drawable.master_nor);
        }
        // Without a listener, taps on the row, delete button and icons do nothing.
        if (recyclerItemClickListener != null) {
            holdContent.layout_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuIsOpen()) {
                        closeMenu();
                    } else {
                        // position is the index captured at bind time, not the holder's current
                        // position.
                        recyclerItemClickListener.OnItemClick(v, position);
                    }

                }
            });

            holdContent.layout_content.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    recyclerItemClickListener.OnLongItemClick(v, position);
                    return false;
                }
            });

            holdContent.btn_Delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition reads where the holder is now, so the delete reports the
                    // right row even if items moved after binding.
                    int n = holdContent.getLayoutPosition();
                    recyclerItemClickListener.OnDeleteClick(v, n);
                }
            });


            holdContent.jiaChiIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getUserInfo() != null) {
                        isCanClick = false;
                        doBlessedOptions(true, holdContent.goodText, holdContent.countText, holdContent.jiaChiIcon, position, recyclerItemClickListener);
                    } else {
                        ToastUtil.showToast("请先登录");
                    }
                }
            });

            // A tap is dropped while a request is in flight. A request starts only when userInfo
            // is stored; otherwise a toast asks the user to log in first.
            holdContent.jiaChiIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isCanClick) {
                        return;
                    }
                    if (getUserInfo() != null) {
                        isCanClick = false;
                        doBlessedOptions(true, holdContent.goodText, holdContent.countText, holdContent.jiaChiIcon, position, recyclerItemClickListener);
                    } else {
                        ToastUtil.showToast("请先登录");
                    }
                }
            });

            holdContent.masterIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The master icon only shows a fixed hint toast and changes nothing.
                    ToastUtil.showToast("图标点亮表示大师已加持");
                }
            });
        }

        String url = jiaChiEntities.get(position).getImages();
        // several images are separated by '|', only the first one is shown
        if (url != null && url.contains("|")) {
            url = url.split("\\|")[0];
        }
        // An empty image value, or the literal text "null" or "(null)", shows the default picture.
        // Otherwise the path is joined to the host as host + ":806" + path + "@official"; for
        // example "/a.jpg|/b.jpg" loads "/a.jpg".
        if (url != null && !TextUtils.isEmpty(url) && !url.equals("null") && !url.equals("(null)")) {
            bitmapUtils.display(holdContent.jiaChiImage, String.valueOf(NetWorkUtils.getHostRequestUrl(null) + ":806" + url + "@official"), config, new BitmapLoadCallBack<ImageView>() {
                @Override
                public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                    // The callback sets the image itself; on failure it uses small_default_icon
                    // instead of the failure drawable from the config.
                    holdContent.jiaChiImage.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                    holdContent.jiaChiImage.setImageResource(R.drawable.small_default_icon);
                }
            });
        } else {
            holdContent.jiaChiImage.setImageResource(R.drawable.bitmap_default_icon);
        }

    }

    /**
     * The id is added only when status is true, and never twice. The click gate reopens whatever
     * status is.
     */
    public void addOne(int blessingId, boolean status) {
        if (status) {
            if (!tagList.contains(String.valueOf(blessingId))) {
                tagList.add(String.valueOf(blessingId));
            }
        }
        isCanClick = true;
    }

    /**
     * Mirrors addOne: status true removes the id if present, and the gate reopens either way.
     */
    public void subOne(int blessingId, boolean status) {
        if (status) {
            if (tagList.contains(String.valueOf(blessingId))) {
                tagList.remove(String.valueOf(blessingId));
            }
        }
        isCanClick = true;
    }

    @Override
    public int getItemCount() {
        return jiaChiEntities.size();
    }

    /**
     * isNeeded decides what a missing or stale token does: true sends the user to log in again,
     * false still sends the request without Authorization. The click handlers always pass true.
     */
    private void doBlessedOptions(boolean isNeeded, final TextView textView, final TextView countText, final ImageView iconView, final int pos, final RecyclerItemClickListener recyclerItemClickListener) {
        SharedPreferences preferences = MyApplication.getMyApplication().getSharedPreferences();
        SharedPreferences.Editor editor = MyApplication.getMyApplication().getEditor();
        // stored as "token,timestamp"; the token is used while it is younger than 8 hours
        final String tokenKey = preferences.getString("tokenKey", null);
        if (tokenKey != null && tokenKey.contains(",")) {
            // The token is fresh when now minus 8 hours is still before the saved time. Saved at t
            // and used at t+7h, t-1h < t holds and the request goes out; at t+9h, t+1h < t fails
            // and the user must log in.
            long time = Long.valueOf(tokenKey.split(",")[1]);
            if ((ToolUtils.getLongTime() - 8 * 60 * 60 * 1000) < time) {
                String token = tokenKey.split(",")[0];
                addGoodBless(token, textView, countText, iconView, pos, recyclerItemClickListener);
            } else if (isNeeded) {
                ToastUtil.showToast(ToastUtil.AUTHENTICATION_REMIND);
                // Stored credentials are cleared and shouldRefresh is set to "#". commit() writes
                // them synchronously before the login screen starts.
                editor.putString("userInfo", null);
                editor.putString("username", null);
                editor.putString("password", null);
                editor.putString("shouldRefresh", "#");
                editor.commit();
                reLogin();
            } else {
                addGoodBless(null, textView, countText, iconView, pos, recyclerItemClickListener);
            }
        } else if (isNeeded) {
            ToastUtil.showToast(ToastUtil.AUTHENTICATION_REMIND);
            editor.putString("userInfo", null);
            editor.putString("username", null);
            editor.putString("password", null);
            editor.putString("shouldRefresh", "#");
            editor.commit();
            reLogin();
        } else {
            addGoodBless(null, textView, countText, iconView, pos, recyclerItemClickListener);
        }
    }


    /**
     * Reopens the click gate, since no request is sent on this path and nothing else would reset
     * it.
     */
    private void reLogin() {
        isCanClick = true;
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * Sends the bless as a JSON POST to /api/Blesses/V2 on port 806 of the host. On success it
     * updates the row's views and the shared entry.
     */
    private void addGoodBless(final String token, final TextView textView, final TextView countText, final ImageView iconView, final int position, final RecyclerItemClickListener recyclerItemClickListener) {
        final RequestQueue requestQueue = MyApplication.getMyApplication().getRequestQueue();
        String strUrl = String.valueOf(NetWorkUtils.getHostRequestUrl(requestQueue) + ":806/api/Blesses/V2");
        StringRequest request = new StringRequest(Request.Method.POST, strUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The gate reopens before parsing, so even a malformed response leaves the icon
                // usable.
                isCanClick = true;
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    HttpResultEntity entity = new HttpResultEntity();
                    if (jsonObject.has("errorCode")) {
                        entity.setErrorCode(jsonObject.getInt("errorCode"));
                    }
                    if (jsonObject.has("contents")) {
                        entity.setContents(jsonObject.getString("contents"));
                    }
                    // Error code 16 hands control to the listener's doAuthentication. Any other
                    // non-zero code shows the server's contents as a toast.
                    if (entity.getErrorCode() != 0) {
                        if (entity.getErrorCode() == 16) {
                            recyclerItemClickListener.doAuthentication();
                        } else {
                            ToastUtil.showToast(entity.getContents());
                        }
                    } else {
                        ToastUtil.showToast(entity.getContents());
                        iconView.setImageResource(R.drawable.jiachi_icon_pre);
                        // Changing the shared entry keeps the blessed state and the new count
                        // after the row is rebound. The count display uses the same 9999+ cap as
                        // binding.
                        jiaChiEntities.get(position).setBlessedByUser(true);
                        jiaChiEntities.get(position).setCount(jiaChiEntities.get(position).getCount() + 1);
                        if (String.valueOf(jiaChiEntities.get(position).getCount()).length() > 4) {
                            countText.setText(String.valueOf(String.valueOf("9999+")));
                        } else {
                            countText.setText(String.valueOf(String.valueOf(jiaChiEntities.get(position).getCount())));
                        }

                        // The good text is made visible for the animation and hidden again in
                        // onAnimationEnd. The cast needs blessed_animation's root to be a set,
                        // otherwise it throws ClassCastException.
                        textView.setVisibility(View.VISIBLE);
                        Animation animation = AnimationUtils.loadAnimation(context, R.anim.blessed_animation);
                        AnimationSet animationSet = (AnimationSet) animation;
                        animationSet.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                textView.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        textView.startAnimation(animation);
                        tagList.add(String.valueOf(jiaChiEntities.get(position).getBlessingId()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network error only reopens the gate; the user sees no message.
                isCanClick = true;
            }
        }) {
            @Override
            public String getBodyContentType() {
                // Marks the body as JSON, with the charset taken from Volley's params encoding.
                return "application/json; charset=" + getParamsEncoding();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // The Bearer header is added only for a non-empty token, so a null token sends the
                // request unauthenticated.
                if (!TextUtils.isEmpty(token)) {
                    headers.put("Authorization", "Bearer " + token);
                }
                // Builds a header of the form p="2"; a="1"; v="<version name>"; u="<device UUID>".
                headers.put("App", "p=\"" + 2 + "\"; a=\"" + 1 + "\"; v=\"" + ToolUtils.getVersionName(MyApplication.getMyApplication()) + "\"; u=\"" + MyApplication.getMyApplication().getUUID() + "\"");
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                String userInfo = null;
                // UserId is the first comma-separated field of userInfo, in quotes. If userInfo is
                // missing or has no comma, the JSON holds a bare null instead.
                if (getUserInfo() != null && getUserInfo().contains(",")) {
                    userInfo = "\"" + getUserInfo().split(",")[0] + "\"";
                }
                // The JSON is built by string concatenation; BlessingId is read from the entry at
                // the bound position when Volley asks for the body.
                String params = "{\n" +
                        "  \"BlessingId\": " + jiaChiEntities.get(position).getBlessingId() + ",\n" +
                        "  \"UserId\": " + userInfo + ",\n" +
                        "  \"BlessDatetime\": \"" + ToolUtils.getUTCTime() + "\",\n" +
                        "  \"BlessingMessage\": \"" + "" + "\",\n" +
                        "  \"Images\": null,\n" +
                        "  \"BlessId\": 5\n" +
                        "}";
                return params.getBytes();
            }
        };
        requestQueue.add(request);
    }

    private void doAuthentication() {
        Intent intent = new Intent(context, AuthenticationActivity.class);
        intent.putExtra("isNeeded", true);
        context.startActivity(intent);
    }

    /**
     * Looks up each child view once per holder. The cast of itemView needs the row layout's root
     * to be a SlidingButtonView.
     */
    class ViewHoldContent extends RecyclerView.ViewHolder {
        public TextView message;
        public TextView userName;
        public TextView countText;
        public TextView btn_Delete;
        public SlidingButtonView itemLayout;
        public ImageView jiaChiImage;
        public ImageView jiaChiIcon;
        public ImageView masterIcon;
        public TextView goodText;
        public RelativeLayout layout_content;
        public TextView tvDate;
        public ViewHoldContent(View itemView) {
            super(itemView);
            message = (TextView) itemView.findViewById(R.id.message_text);
            userName = (TextView) itemView.findViewById(R.id.user_name);
            countText = (TextView) itemView.findViewById(R.id.scan_num);
            jiaChiImage = (ImageView) itemView.findViewById(R.id.jia_chi_img);
            jiaChiIcon = (ImageView) itemView.findViewById(R.id.jiachi_icon);
            masterIcon = (ImageView) itemView.findViewById(R.id.master);
            itemLayout = (SlidingButtonView)itemView.findViewById(R.id.item_layout);
            btn_Delete = (TextView) itemView.findViewById(R.id.tv_delete);
            goodText = (TextView) itemView.findViewById(R.id.good_num);
            layout_content = (RelativeLayout) itemView.findViewById(R.id.layout_content);
            tvDate = (TextView) itemView.findViewById(R.id.tv_date);
            ((SlidingButtonView) itemView).setSlidingButtonListener(MyBlessingRecyclerViewAdapter.this);

        }
    }



    /**
     * Callbacks to the hosting screen for row taps, long presses, deletes, and the authentication
     * step the server asks for with error code 16.
     */
    public interface RecyclerItemClickListener {
        void OnItemClick(View view, int position);
        void OnLongItemClick(View view, int position);
        void handleGoodCountClick(View view, int type, int count);
        void doAuthentication();
        void OnDeleteClick(View view,int position);
    }

    @Override
    public void onMenuIsOpen(View view) {
        // Records the row that just opened so it can be closed later.
        mMenu = (SlidingButtonView) view;
    }

    @Override
    public void onDownOrMove(SlidingButtonView slidingButtonView) {
        if(menuIsOpen()){
            if(mMenu != slidingButtonView){
                closeMenu();
            }
        }
    }

    /**
     * Needs mMenu to be non-null, which callers check with menuIsOpen first; otherwise it throws
     * NullPointerException.
     */
    public void closeMenu() {
        mMenu.closeMenu();
        mMenu = null;
    }

    /**
     * True exactly when a row has reported itself open and has not been closed yet.
     */
    public Boolean menuIsOpen(){
        if (mMenu!=null){
            return true;
        }
        return false;
    }
    /**
     * Null means nobody is logged in. When present, the value is comma-separated with the user id
     * first, as getBody reads it.
     */
    private String getUserInfo() {
        return MyApplication.getMyApplication().getSharedPreferences().getString("userInfo", null);
    }
}
