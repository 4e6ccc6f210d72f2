/*
 * Binds the user's list of blessing entries into swipeable rows, each showing a date, message,
 * user name, count, an official marker and a cover image fetched through the shared bitmap cache.
 * A tap on a row's bless icon first checks for stored user info. doBlessedOptions then reads the
 * saved "token,timestamp" pair and either posts a bless request through addGoodBless or clears
 * saved credentials and opens the login screen. The isCanClick flag is shared by the click
 * handlers, network callbacks, reLogin, addOne and subOne, and blocks further bless taps until a
 * request or redirect finishes. Each row's SlidingButtonView reports back to the adapter, which
 * tracks the open menu in mMenu and closes it on rebind, on a row tap, or when a different row is
 * touched.
 */
package com.cyroto.shiqi.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.cyroto.shiqi.forum.entity.UserJoinBlessEntity;
import com.cyroto.shiqi.network.entity.HttpResultEntity;
import com.cyroto.shiqi.network.util.NetWorkUtils;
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
 * Implements the sliding-button listener so that each row's SlidingButtonView reports menu opening
 * and touch events to this adapter.
 */
public class MyBlessedRecyclerViewAdapter extends RecyclerView.Adapter implements SlidingButtonView.IonSlidingButtonListener {

    /**
     * Kept by reference from the constructor. getItemCount and every bind read it, and a
     * successful bless increments an entry's count in place.
     */
    private List<UserJoinBlessEntity> userBlessEntities;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Holds blessing ids as strings. addOne and a successful bless add to it, and subOne removes
     * from it.
     */
    private List<String> tagList; //用于存储加持多次的情况
    private RecyclerItemClickListener recyclerItemClickListener;
    private static final int ITEM_TYPE_CONTENT = 1;
    private static final int ITEM_TYPE_CONTENT_NONE = 2;
    /**
     * Width applied to each row's content layout on every bind. It comes straight from the
     * constructor argument.
     */
    private int width;
    /**
     * The row whose menu is currently open, or null. menuIsOpen is only a null test on this field.
     */
    private SlidingButtonView mMenu = null;
    /**
     * Set false when a bless tap starts and back to true on a response, a network error, reLogin,
     * addOne or subOne.
     */
    private boolean isCanClick;
    private BitmapUtils bitmapUtils;
    /**
     * Supplies the small_default drawable both while an image loads and when it fails.
     */
    private BitmapDisplayConfig config;

    public MyBlessedRecyclerViewAdapter(Context context, List<UserJoinBlessEntity> userBlessEntities, int width) {
        this.userBlessEntities = userBlessEntities;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.tagList = new ArrayList<>();
        this.width = width;
        isCanClick = true;
        // The BitmapUtils instance is taken from the application, so every row shares one cache.
        bitmapUtils = MyApplication.getMyApplication().getBitmapUtils();
        config = new BitmapDisplayConfig();
        config.setLoadingDrawable(context.getApplicationContext().getResources().getDrawable(R.drawable.small_default));
        config.setLoadFailedDrawable(context.getApplicationContext().getResources().getDrawable(R.drawable.small_default));
    }

    /**
     * When this stays null, onBindViewHolder wires only the first bless-icon handler, with no row,
     * long-press, delete or master-icon handlers.
     */
    public void setRecyclerItemClickListener(RecyclerItemClickListener recyclerItemClickListener) {
        this.recyclerItemClickListener = recyclerItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates the same layout whatever viewType is. Its root must be a
        // SlidingButtonView, because ViewHoldContent casts itemView to that type.
        return new ViewHoldContent(inflater.inflate(R.layout.my_blessing_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ViewHoldContent holdContent = (ViewHoldContent) holder;

        // Set on each bind, so every recycled holder gets the same content width.
        holdContent.layout_content.getLayoutParams().width = width;//设置内容布局的宽度
        // Closing any open menu here keeps a recycled view from appearing with a menu left open.
        if(menuIsOpen()){

            closeMenu();
        }
        // The bless time is parsed as UTC and shown as month/day, so a March 7 entry displays
        // "3/7".
        Date date = DateFormatUtil.paraseUtcTime(userBlessEntities.get(position).getBlessDatetime());
        holdContent.tvDate.setText(DateFormatUtil.getTimeFromat(date, "M/d"));
        // The icon is always reset to the jiachi_icon_pre drawable, whatever its earlier state.
        holdContent.jiaChiIcon.setImageResource(R.drawable.jiachi_icon_pre);
        holdContent.message.setText(String.valueOf(userBlessEntities.get(position).getBlessingMessage()));
        holdContent.userName.setText(String.valueOf(userBlessEntities.get(position).getBlessingUserName()));
        // goodText stays hidden until a successful bless animates it.
        holdContent.goodText.setVisibility(View.INVISIBLE);
        holdContent.countText.setText(String.valueOf(userBlessEntities.get(position).getBlessingCount()));
        // The official flag alone picks between the lit (master_pre) and unlit (master_nor) master
        // icon.
        if (userBlessEntities.get(position).isBlessedByOfficial()) {
            holdContent.masterIcon.setImageResource(R.drawable.master_pre);
        } else {
            holdContent.masterIcon.setImageResource(R.drawable.master_nor);
        }

        // A view keeps only one click listener, so when a listener is set, the handler assigned
        // further down replaces this one.
        holdContent.jiaChiIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops taps while an earlier bless request or redirect is still pending.
                if(!isCanClick){
                    return;
                }
                // Stored userInfo counts as logged in. The flag is cleared before the request
                // starts, so a quick second tap cannot queue another one.
                if(getUserInfo()!=null){
                    isCanClick = false;
                    // position is captured when the row binds. It is the list index as of that
                    // bind, not one read from the holder at tap time.
                    doBlessedOptions(true, holdContent.goodText, holdContent.countText, holdContent.jiaChiIcon, position, recyclerItemClickListener);

                }else {
                    ToastUtil.showToast("请先登录");
                }
            }
        });

        if (recyclerItemClickListener != null) {
            holdContent.layout_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //如果有菜单开启
                if(menuIsOpen()){
                    closeMenu();//关闭菜单
                }else {
                    int n = position;
                    recyclerItemClickListener.OnItemClick(v, n);
                }
                }
            });

            holdContent.layout_content.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int n = position;
                    recyclerItemClickListener.OnLongItemClick(v, n);
                    // Returning false reports the long press as not consumed.
                    return false;
                }
            });

            holdContent.btn_Delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Unlike the other handlers, delete reads the holder's layout position at
                    // click time instead of the bound position.
                    int n = holdContent.getLayoutPosition();
                    recyclerItemClickListener.OnDeleteClick(v, n);
                }
            });

            holdContent.jiaChiIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!isCanClick){
                        return;
                    }
                    if(getUserInfo()!=null){
                        isCanClick = false;
                        doBlessedOptions(true, holdContent.goodText, holdContent.countText, holdContent.jiaChiIcon, position, recyclerItemClickListener);
                    }else {
                        ToastUtil.showToast("请先登录");
                    }
                }
            });

            // The master icon has no action of its own and only shows a toast explaining what a
            // lit icon means.
            holdContent.masterIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtil.showToast("图标点亮表示大师已加持");
                }
            });
        }


        //此处对获取到的2张封面图来进行分割,只取第一张
        String url = userBlessEntities.get(position).getBlessingImages();
        // String.split takes a regex, so the pipe must be escaped. "/a.jpg|/b.jpg" becomes
        // "/a.jpg".
        if (url != null && url.contains("|")) {
            String[] strAttr = url.split("\\|");
            url = strAttr[0];
        }

        // Rejects null, empty, and the literal strings "null" and "(null)" before loading.
        if (url != null && !TextUtils.isEmpty(url) && !url.equals("null") && !url.equals("(null)")) {
            // The URL is the host from NetWorkUtils plus ":806", the path and an "@official"
            // suffix, so "/a.jpg" becomes host + ":806/a.jpg@official". On failure the callback
            // sets small_default_icon, overriding the config's failure drawable.
            bitmapUtils.display(holdContent.jiaChiImage, String.valueOf(NetWorkUtils.getHostRequestUrl(null) + ":806" + url + "@official"), config, new BitmapLoadCallBack<ImageView>() {
                @Override
                public void onLoadCompleted(ImageView Container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                    holdContent.jiaChiImage.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadFailed(final ImageView container, String uri, Drawable drawable) {
                    holdContent.jiaChiImage.setImageResource(R.drawable.small_default_icon);
                }
            });

        } else {
            // With no usable path, the row shows bitmap_default_icon and no load is started.
            holdContent.jiaChiImage.setImageResource(R.drawable.bitmap_default_icon);
        }


    }

    /**
     * Records the id once, only when shouldDo is true, and always re-enables bless taps.
     */
    public void addOne(int blessingId, boolean shouldDo) {
        if (shouldDo && !tagList.contains(String.valueOf(blessingId))) {
            tagList.add(String.valueOf(blessingId));
        }
        isCanClick = true;
    }

    /**
     * tagList holds strings, so remove(String) removes by value rather than by index. Clicks are
     * re-enabled whether or not anything was removed.
     */
    public void subOne(int blessingId, boolean shouldDo) {
        if (shouldDo && tagList.contains(String.valueOf(blessingId))) {
            tagList.remove(String.valueOf(blessingId));
        }
        isCanClick = true;
    }


    //加持按钮逻辑处理
    private void doBlessedOptions(boolean isNeeded, final TextView textView, TextView countText, final ImageView iconView, final int pos, final RecyclerItemClickListener recyclerItemClickListener) {

        // The token is stored as "token,millis". With a token younger than eight hours, the
        // request goes out with it. An expired token, one without a comma, or none at all leads to
        // the login redirect when isNeeded is true, or otherwise to a request without a token.
        SharedPreferences sharedPreferences = MyApplication.getMyApplication().getSharedPreferences();
        SharedPreferences.Editor editor = MyApplication.getMyApplication().getEditor();
        if (sharedPreferences.getString("tokenKey",null)!=null) {
            if (sharedPreferences.getString("tokenKey",null).contains(",")) {
                // Takes the part after the first comma, so "t,5000" gives 5000. Long.valueOf
                // throws NumberFormatException if that part is not numeric.
                long time = Long.valueOf(sharedPreferences.getString("tokenKey",null).split(",")[1]);
                // 1000*60*60*8 = 28,800,000 ms. The token counts as valid while now minus
                // 28,800,000 is still earlier than the stored time.
                if (ToolUtils.getLongTime() - 1000 * 60 * 60 * 8 < time) { //token有效期8小时
                    String token = sharedPreferences.getString("tokenKey",null).split(",")[0];
                    addGoodBless(token, textView, countText, iconView, pos, recyclerItemClickListener); // 获得token,然后请求接口
                } else {
                    if (isNeeded) {
                        ToastUtil.showToast(ToastUtil.AUTHENTICATION_REMIND);
                        // 清空已保存的数据
                        editor.putString("userInfo", null);
                        editor.putString("username", null);
                        editor.putString("password", null);
                        editor.putString("shouldRefresh","#");
                        editor.commit();
                        //跳转到登录页面
                        reLogin();
                        return;
                    } else {
                        addGoodBless(null, textView, countText, iconView, pos, recyclerItemClickListener);
                    }
                }
            } else {
                if (isNeeded) {
                    ToastUtil.showToast(ToastUtil.AUTHENTICATION_REMIND);
                    // 清空已保存的数据
                    editor.putString("userInfo", null);
                    editor.putString("username", null);
                    editor.putString("password", null);
                    editor.putString("shouldRefresh","#");
                    editor.commit();
                    //跳转到登录页面
                    reLogin();
                    return;
                } else {
                    addGoodBless(null, textView, countText, iconView, pos, recyclerItemClickListener);
                }
            }
        } else {
            if (isNeeded) {
                ToastUtil.showToast(ToastUtil.AUTHENTICATION_REMIND);
                // 清空已保存的数据
                editor.putString("userInfo", null);
                editor.putString("username", null);
                editor.putString("password", null);
                editor.putString("shouldRefresh","#");
                editor.commit();
                //跳转到登录页面
                reLogin();
                return;
            } else {
                addGoodBless(null, textView, countText, iconView, pos, recyclerItemClickListener);
            }
        }
    }

    /**
     * Re-enables taps because no request will run to reset the flag, then starts LoginActivity
     * from the adapter's context.
     */
    private void reLogin() {
        isCanClick = true;
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    //用户进行加持
    private void addGoodBless(final String token, final TextView textView, TextView countText, final ImageView iconView, final int position, final RecyclerItemClickListener recyclerItemClickListener) {
        RequestQueue requestQueue = MyApplication.getMyApplication().getRequestQueue();
        // The endpoint is host + ":806/api/Blesses/V2", sent as a POST.
        String strUrl = String.valueOf(NetWorkUtils.getHostRequestUrl(requestQueue) + ":806" + "/api/Blesses/V2");
        StringRequest request = new StringRequest(Request.Method.POST, strUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Reset before parsing, so a malformed response still unlocks the bless button.
                isCanClick = true;
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    HttpResultEntity entity = new HttpResultEntity();
                    // Each field is copied into the entity only when the JSON contains it.
                    if (jsonObject.has("errorCode")) {
                        entity.setErrorCode(jsonObject.getInt("errorCode"));
                    }
                    if (jsonObject.has("contents")) {
                        entity.setContents(jsonObject.getString("contents"));
                    }

                    if (entity.getErrorCode() != 0) {
                        // Error code 16 is handed to the listener's doAuthentication. Any other
                        // nonzero code shows the server's contents text as a toast.
                        if (entity.getErrorCode() == 16) {
                            recyclerItemClickListener.doAuthentication();
                        } else {
                            ToastUtil.showToast(entity.getContents());
                        }
                    } else {
                        // On success the local entity is updated as well (count plus one), so a
                        // later rebind shows the new state without reloading.
                        ToastUtil.showToast(entity.getContents());

                        iconView.setImageResource(R.drawable.jiachi_icon_pre);
                        // Only the entity's count changes here. countText shows the new value
                        // after the row is bound again.
                        userBlessEntities.get(position).setBlessingCount(userBlessEntities.get(position).getBlessingCount()+1);
                        // goodText becomes visible for the blessed_animation set and is hidden
                        // again when it ends.
                        textView.setVisibility(View.VISIBLE);
                        // 加持成功时显示动画
                        AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(context,R.anim.blessed_animation);
                        animationSet.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // 结束后要隐藏掉文字信息
                                textView.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        textView.startAnimation(animationSet);

                        // Records the blessed id as a string, the same form addOne uses.
                        tagList.add(String.valueOf(userBlessEntities.get(position).getBlessingId()));
                    }
                } catch (JSONException e) {
                    // A parse failure is only printed. isCanClick was already restored above.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network error only re-enables taps and gives the user no message.
                isCanClick = true;
            }
        }) {
            @Override
            public String getBodyContentType() {
                // Declares a JSON body using Volley's params encoding, UTF-8 by default.
                return "application/json; charset=" + getParamsEncoding();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<String, String>();
                // The Authorization header is added only for a non-empty token, so the no-token
                // paths send the request without it.
                if (!TextUtils.isEmpty(token)) {
                    header.put("Authorization", "Bearer " + token);
                }
                // The App header carries fixed p and a values, the app's version name and the
                // device UUID from the application.
                header.put("App", "p=\"2\"; a=\"" + 1 + "\"; v=\"" + ToolUtils.getVersionName(MyApplication.getMyApplication()) + "\"; u=\"" + MyApplication.getMyApplication().getUUID() + "\"");
                return header;
            }

            //此处是以post方式提交,将要提交的参数放入body中
            @Override
            public byte[] getBody() throws AuthFailureError {
                String memberBlessIdJsonArray;
                // UserId is the part of userInfo before its first comma, written as a JSON string,
                // so "42,..." gives "42". Otherwise the literal null is sent.
                if (getUserInfo() != null) {
                    if (getUserInfo().contains(",")) {
                        String memberBlessId = "\"" + getUserInfo().split(",")[0] + "\"";
                        memberBlessIdJsonArray = memberBlessId;
                    } else {
                        memberBlessIdJsonArray = null;
                    }

                } else {
                    memberBlessIdJsonArray = null;
                }

                // The body is built by string concatenation and values are inserted as they are.
                // BlessingMessage is always an empty string, Images null and BlessId 5.
                String params = "{\n" +
                        "  \"BlessingId\": " + userBlessEntities.get(position).getBlessingId() + ",\n" +
                        "  \"UserId\": " + memberBlessIdJsonArray + ",\n" +
                        "  \"BlessDatetime\": \"" + ToolUtils.getUTCTime() + "\",\n" +
                        "  \"BlessingMessage\": \"" + "" + "\",\n" +
                        "  \"Images\": " + null + ",\n" +
                        "  \"BlessId\": 5\n" +
                        "}";
                // getBytes() with no argument encodes with the platform's default charset.
                return params.getBytes();
            }
        };

        // Queued asynchronously. Volley delivers the listeners above on the main thread, where
        // touching views is allowed.
        requestQueue.add(request);
    }

    @Override
    public int getItemCount() {
        // The row count is the list size, so the list passed to the constructor must not be null.
        return userBlessEntities.size();
    }

    @Override
    public void onMenuIsOpen(View view) {

        // Remembers the view that opened its menu so closeMenu can find and close it later.
        mMenu = (SlidingButtonView) view;

    }

    @Override
    public void onDownOrMove(SlidingButtonView slidingButtonView) {
        // Touching a different row closes the open menu. Touching the same row leaves it open.
        if(menuIsOpen()){
            //如果和当前不是同一个菜单
            if(mMenu != slidingButtonView){
                closeMenu();
            }
        }
    }

    //关闭菜单
    public void closeMenu(){
        // mMenu is dereferenced, so callers check menuIsOpen first.
        mMenu.closeMenu();
        mMenu = null;
    }

    /**
     * Returns a boxed Boolean that is true exactly when mMenu is non-null.
     */
    public Boolean menuIsOpen(){
        if(mMenu != null){
            return true;
        }
        return false;
    }

    private String getUserInfo() {
        // Returns the raw userInfo string or null. Callers use it both as a login check and as the
        // source of UserId.
        return MyApplication.getMyApplication().getSharedPreferences().getString("userInfo",null);
    }

    //设置事件
    public interface RecyclerItemClickListener {

        /**
         * OnItemClick and OnLongItemClick receive the bound position. OnDeleteClick receives the
         * holder's layout position at click time.
         */
        void OnItemClick(View view, int position);

        void OnLongItemClick(View view, int position);

        void OnDeleteClick(View view, int position);

        void handleGoodCountClick(View view, int position, int blessingId);

        /**
         * Called when the bless endpoint answers with error code 16.
         */
        void doAuthentication();
    }

    class ViewHoldContent extends RecyclerView.ViewHolder {
        public ImageView jiaChiImage;
        public ImageView jiaChiIcon;
        public TextView countText;
        public TextView goodText;
        public TextView userName;
        public TextView message;
        public ImageView masterIcon;
        public SlidingButtonView itemLayout;
        public TextView btn_Delete;
        public RelativeLayout layout_content;
        public TextView tvDate;

        /**
         * Looks up the row's views once and registers the adapter as the listener of the root
         * SlidingButtonView, which the cast requires to be the root type.
         */
        public ViewHoldContent(View itemView) {
            super(itemView);
            message = (TextView) itemView.findViewById(R.id.message_text);
            userName = (TextView) itemView.findViewById(R.id.user_name);
            countText = (TextView) itemView.findViewById(R.id.scan_num);
            goodText = (TextView) itemView.findViewById(R.id.good_num);
            jiaChiImage = (ImageView) itemView.findViewById(R.id.jia_chi_img);
            jiaChiIcon = (ImageView) itemView.findViewById(R.id.jiachi_icon);
            masterIcon = (ImageView) itemView.findViewById(R.id.master);
            itemLayout = (SlidingButtonView)itemView.findViewById(R.id.item_layout);
            btn_Delete = (TextView) itemView.findViewById(R.id.tv_delete);
            layout_content = (RelativeLayout) itemView.findViewById(R.id.layout_content);
            tvDate = (TextView) itemView.findViewById(R.id.tv_date);

            ((SlidingButtonView)itemView).setSlidingButtonListener(MyBlessedRecyclerViewAdapter.this);
        }
    }

}
