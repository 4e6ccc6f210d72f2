/*
 * Binds blessing posts into a RecyclerView and lets the signed-in user bless a post from the icon
 * on its row. Each bind syncs tagList, the blessing ids the user has blessed, from the entity's
 * flag, and picks the icon from that list. A tap passes the login and saved-permission checks,
 * then doBlessedOptions checks the stored token. It either posts through addGoodBless or clears
 * the credentials and opens the login screen. isCanClick blocks further taps until a response, an
 * error, reLogin, addOne or subOne sets it back, and row taps and auth failures are reported
 * through RecyclerItemClickListener.
 */
package com.cyroto.shiqi.forum.plus.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.cyroto.shiqi.R;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.forum.entity.JiaChiEntity;
import com.cyroto.shiqi.forum.plus.entity.BlessingCategories;
import com.cyroto.shiqi.network.entity.HttpResultEntity;
import com.cyroto.shiqi.network.util.NetWorkUtils;
import com.cyroto.shiqi.user.activity.LoginActivity;
import com.cyroto.shiqi.util.DateFormatUtil;
import com.cyroto.shiqi.util.ObjectSaveUtil;
import com.cyroto.shiqi.util.ToastUtil;
import com.cyroto.shiqi.util.ToolUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JiaChiRecyclerViewAdapter extends RecyclerView.Adapter{
    // 内容项
    private static final int ITEM_TYPE_CONTENT = 1;
    // 无内容项
    private static final int ITEM_TYPE_CONTENT_NONE = 2;

    /**
     * The list is shared with the caller, and addGoodBless writes the blessed flag straight into
     * these entities.
     */
    private List<JiaChiEntity> jiaChiEntities;
    private LayoutInflater inflater;
    //条目点击及认证回调的接口
    private RecyclerItemClickListener recyclerItemClickListener;
    private Context context;
    // 当前用户已加持的blessingId列表
    private List<String> tagList;
    /**
     * False while a bless request is in flight, so repeated taps are ignored.
     */
    private boolean isCanClick;
    /**
     * The category this list belongs to; its id is matched against the saved categories to decide
     * whether blessing is permitted.
     */
    private BlessingCategories blessingCategories;
    private BitmapUtils bitmapUtils;
    private BitmapDisplayConfig config;

    public JiaChiRecyclerViewAdapter(Context context, List<JiaChiEntity> jiaChiEntities,BlessingCategories blessingCategories) {
        this.jiaChiEntities = jiaChiEntities;
        this.context=context;
        inflater=LayoutInflater.from(context);
        tagList=new ArrayList<>();
        isCanClick=true;
        this.blessingCategories=blessingCategories;
        // Images load through the application-wide BitmapUtils, with small_default shown both
        // while loading and when loading fails.
        bitmapUtils= MyApplication.getMyApplication().getBitmapUtils();
        config=new BitmapDisplayConfig();
        config.setLoadingDrawable(context.getResources().getDrawable(R.drawable.small_default));
        config.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.small_default));

    }
    /**
     * Callbacks to the owner. doAuthentication is called when the bless request returns error code
     * 16, and handleGoodCountClick is not called from this adapter.
     */
    public interface RecyclerItemClickListener{
        void OnItemClick(View view,int position);
        void OnLongItemClick(View view,int position);
        void doAuthentication();
        void handleGoodCountClick(View view,int pos,int jiaChiId);
    }
    public void setRecyclerItemClickListener(RecyclerItemClickListener recyclerItemClickListener) {
        this.recyclerItemClickListener = recyclerItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the content layout; viewType is ignored.
        return new ViewHoldContent(inflater.inflate(R.layout.bbc_content_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHoldContent) {
            final ViewHoldContent holdContent = (ViewHoldContent) holder;
            final JiaChiEntity jiaChiEntity = jiaChiEntities.get(position);
            // An empty name and the literal text "null" in any letter case both show as a blank
            // name.
            if (jiaChiEntity.getPublishByUserName() == null || TextUtils.isEmpty(jiaChiEntity.getPublishByUserName()) || jiaChiEntity.getPublishByUserName().toLowerCase().equals("null")) {
                holdContent.userName.setText("");
            } else {
                holdContent.userName.setText(String.valueOf(jiaChiEntity.getPublishByUserName()));
            }
            holdContent.message.setText(String.valueOf(jiaChiEntity.getMessage()));
            //时间
            Date date= DateFormatUtil.paraseUtcTime(jiaChiEntity.getCreateDateTime());
            // The creation time is parsed as UTC and shown as month/day without a year, for
            // example 3/7.
            holdContent.tvDate.setText(DateFormatUtil.getTimeFromat(date,"M/d"));

            // The server flag wins over local state: a true flag adds the id to tagList and a
            // false flag removes it, so a rebind after a refresh undoes a local bless the server
            // no longer reports.
            if (jiaChiEntities.get(position).isBlessedByUser()) {
                if (!tagList.contains(String.valueOf(jiaChiEntity.getBlessingId()))) {
                    tagList.add(String.valueOf(jiaChiEntity.getBlessingId()));
                }
            } else {
                if (tagList.contains(String.valueOf(jiaChiEntity.getBlessingId()))) {
                    tagList.remove(String.valueOf(jiaChiEntity.getBlessingId()));
                }
            }
            // A blessed row shows the filled icon and is made non-clickable. The click handler
            // also checks tagList, so a repeat tap does nothing either way.
            if (tagList.contains(String.valueOf(jiaChiEntity.getBlessingId()))) {
                holdContent.jiaChiIcon.setImageResource(R.drawable.jiachi_icon_pre);
                holdContent.jiaChiIcon.setClickable(false);
            } else {
                holdContent.jiaChiIcon.setImageResource(R.drawable.jiachi_icon_nor);
                holdContent.jiaChiIcon.setClickable(true);
            }
            // The good-count text is shown only while the success animation plays.
            holdContent.goodText.setVisibility(View.INVISIBLE);
            //大师图标变化
            if (jiaChiEntity.isBlessedByOfficial()) {
                holdContent.masterIcon.setImageResource(R.drawable.master_pre);
            } else {
                holdContent.masterIcon.setImageResource(R.drawable.master_nor);
            }
            holdContent.goodText.setVisibility(View.INVISIBLE);
            //屏蔽加持按钮
            if (jiaChiEntities.get(position).getStat() == 0) {
                // Only stat 0 shows the bless icon, the master icon and the date; any other stat
                // hides all three.
                holdContent.jiaChiIcon.setVisibility(View.VISIBLE);
                holdContent.masterIcon.setVisibility(View.VISIBLE);
                holdContent.tvDate.setVisibility(View.VISIBLE);
            } else {
                holdContent.jiaChiIcon.setVisibility(View.GONE);
                holdContent.masterIcon.setVisibility(View.GONE);
                holdContent.tvDate.setVisibility(View.GONE);
            }

            // Handlers are attached only when a listener was set before this bind; a row bound
            // without one gets no click handlers.
            if (recyclerItemClickListener != null) {
                holdContent.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        recyclerItemClickListener.OnItemClick(v, position);
                    }
                });

                holdContent.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        recyclerItemClickListener.OnLongItemClick(v, position);
                        // Returning false leaves the long press unconsumed, so the ordinary click
                        // can still fire when the finger lifts.
                        return false;
                    }
                });
                //加持按钮点击
                holdContent.jiaChiIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tap is ignored while another request is running or when this
                        // blessing id is already in tagList.
                        if (!isCanClick || tagList.contains(String.valueOf(jiaChiEntity.getBlessingId()))) {
                            return;
                        }
                        // userInfo in shared preferences counts as being logged in; without it
                        // only a toast is shown.
                        if (getUserInfo() != null) {
                            //先看看权限  加持的权限  4
                            List<BlessingCategories> blessingCategoriesList = ObjectSaveUtil.readBlessingCategoriesObject(
                                    "BlessingCategories", MyApplication.getMyApplication());
                            // Permission comes from the categories list saved on the device, not
                            // from the server at tap time.
                            if (isJurisdiction(blessingCategoriesList, blessingCategories)) {
                                // Taps stay blocked until the request finishes or doBlessedOptions
                                // sends the user to log in. Passing true forces the login path
                                // whenever no valid token is stored.
                                isCanClick = false;
                                doBlessedOptions(true, holdContent.goodText, holdContent.countText, holdContent.jiaChiIcon,
                                        position, recyclerItemClickListener);
                            }else{
                                ToastUtil.showToast("对不起，您尚无此权限");
                            }
                        } else {
                            ToastUtil.showToast("请先登录");
                        }

                    }
                });
                //master click
                holdContent.masterIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtil.showToast("图标点亮表示大师已加持");
                    }
                });
            }
            String url=jiaChiEntities.get(position).getImages();
            // Images may hold several paths joined by "|", and only the first is shown; for
            // example "/a.jpg|/b.jpg" becomes "/a.jpg".
            if (url.contains("|")) {
                String[]urlStr=url.split("\\|");
                url=urlStr[0];
            }
            // Blank values and the strings "null" and "(null)" all fall back to the default icon.
            // Otherwise the path is appended to the host on port 806, with an "@official" suffix.
            if (!TextUtils.isEmpty(url)&&!url.equals("null")&&!url.equals("(null)") ) {
                bitmapUtils.display(holdContent.jiaChiImage, String.valueOf(NetWorkUtils.getHostRequestUrl(null)+":806"+url+"@official"),config);
            }else{
                //空图片的情况
                holdContent.jiaChiImage.setImageResource(R.drawable.bitmap_default_icon);

            }
        }
    }

    /**
     * Finds the first saved category with the same id and returns whether its allowActions grant
     * action 4. A null or empty list, or no matching id, gives false.
     */
    private boolean isJurisdiction(List<BlessingCategories>blessingCategoriesList,BlessingCategories mBlessingCategories){
        boolean isPermission=false;
        if (blessingCategoriesList != null && blessingCategoriesList.size() != 0) {
            Iterator iterator = blessingCategoriesList.iterator();
            BlessingCategories temp;
            while (iterator.hasNext()) {
                temp = (BlessingCategories) iterator.next();
                if (temp.getBlessingCategoryId() == (mBlessingCategories.getBlessingCategoryId())) {
                    isPermission=ToolUtils.isJurisdiction(temp.getAllowActions(), 4);
                    break;
                }
            }
        }
        return isPermission;
    }

    /**
     * Marks only the item at currentPos as animating, clears the flag on every other item and
     * writes each item back in place.
     */
    private void initAnimationStatus(int currentPos) {
        for (int i = 0; i < jiaChiEntities.size(); i++) {
            JiaChiEntity item = jiaChiEntities.get(i);
            if (i == currentPos) {
                item.setIsAnimation(true);
            } else {
                item.setIsAnimation(false);
            }
            jiaChiEntities.set(i, item);
        }
    }

    /**
     * Checks the stored token before sending a bless. tokenInfo holds "token,time", and the token
     * is used while the current ToolUtils.getLongTime value minus 28800000 is still below the
     * stored time. For example, a stored time of 1000 stays valid while the current value is under
     * 28801000.
     */
    private void doBlessedOptions(boolean isNeeded, final TextView tvGoodCount, final TextView tvBlessingCount,
                                  final ImageView btnBlessed, final int position, final RecyclerItemClickListener recyclerItemClickListener) {
        SharedPreferences sharedPreferences = MyApplication.getMyApplication().getSharedPreferences();
        SharedPreferences.Editor editor = MyApplication.getMyApplication().getEditor();
        String token = null;
        String tokenInfo = sharedPreferences.getString("tokenKey", null);
        //把token日期分割出来
        if (tokenInfo != null && tokenInfo.contains(",")) {
            long nowTime = Long.valueOf(tokenInfo.split(",")[1]);
            //说明token未过期
            if (ToolUtils.getLongTime() - 28800000L < nowTime) {
                token = tokenInfo.split(",")[0];
                addGoodBless(token, tvGoodCount, tvBlessingCount, btnBlessed, position, recyclerItemClickListener);
            } else //失效的情况
                //说明有用户名
                if (sharedPreferences.getString("userInfo", null) != null) {
                    // When the token has expired and a user is saved, this wipes userInfo,
                    // username and password, sets shouldRefresh to "#", commits, and opens the
                    // login screen.
                    ToastUtil.showToast(ToastUtil.AUTHENTICATION_REMIND);
                    //清空用户的username跟password 让他需重新登录
                    editor.putString("userInfo", null);
                    editor.putString("username", null);
                    editor.putString("password", null);
                    editor.putString("shouldRefresh", "#");
                    editor.commit();
                    reLogin();
                } else if (isNeeded) {
                    ToastUtil.showToast(ToastUtil.AUTHENTICATION_REMIND);
                    editor.putString("userInfo", null);
                    editor.putString("username", null);
                    editor.putString("password", null);
                    editor.putString("shouldRefresh", "#");
                    editor.commit();
                    reLogin();
                } else
                    //未登录的情况  对于不需要请求网络的token 设置null
                    addGoodBless(token, tvGoodCount, tvBlessingCount, btnBlessed, position, recyclerItemClickListener);
        } else
            //说明有用户名
            if (sharedPreferences.getString("userInfo", null) != null) {
                // When no token is stored at all, the same rules apply as for an expired one.
                ToastUtil.showToast(ToastUtil.AUTHENTICATION_REMIND);
                //清空用户的username跟password 让他需重新登录
                editor.putString("userInfo", null);
                editor.putString("username", null);
                editor.putString("password", null);
                editor.putString("shouldRefresh", "#");
                editor.commit();
                reLogin();
            } else if (isNeeded) {
                ToastUtil.showToast(ToastUtil.AUTHENTICATION_REMIND);
                editor.putString("userInfo", null);
                editor.putString("username", null);
                editor.putString("password", null);
                editor.putString("shouldRefresh", "#");
                editor.commit();
                reLogin();
            } else
                //未登录的情况  对于不需要请求网络的token 设置null
                addGoodBless(null, tvGoodCount, tvBlessingCount, btnBlessed, position, recyclerItemClickListener);
    }

    /**
     * Re-enables taps before leaving, because no request is sent and nothing else would reset
     * isCanClick. The login screen is started from this adapter's context.
     */
    private void reLogin() {
        isCanClick = true;
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * Posts one bless for the entity at position to /api/Blesses/V2 on port 806 and updates the
     * row from the reply.
     */
    private void addGoodBless(final String token, final TextView tvGoodCount, final TextView tvBlessingCount,
                              final ImageView btnBlessed, final int position, final RecyclerItemClickListener recyclerItemClickListener) {
        RequestQueue queue = MyApplication.getMyApplication().getRequestQueue();
        String url = NetWorkUtils.getHostRequestUrl(queue) + ":806" + "/api/Blesses/V2";
        StringRequest request = new StringRequest(
                Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Taps are re-enabled first, so neither a parse failure nor an error code can
                // leave the button locked.
                isCanClick = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    HttpResultEntity httpResultEntity = new HttpResultEntity();
                    if (jsonObject.has("errorCode")) {
                        httpResultEntity.setErrorCode(jsonObject.getInt("errorCode"));
                    }
                    if (jsonObject.has("contents")) {
                        httpResultEntity.setContents(jsonObject.getString("contents"));
                    }

                    // Error code 16 goes to the owner's doAuthentication; any other non-zero code
                    // only shows the server's contents text.
                    if (httpResultEntity.getErrorCode() != 0) {
                        if (httpResultEntity.getErrorCode() == 16) {
                            recyclerItemClickListener.doAuthentication();
                        } else {
                            ToastUtil.showToast(httpResultEntity.getContents());
                        }
                    } else {
                        // Success updates the icon and the entity flag at once, so a later rebind
                        // keeps the blessed state without a refresh.
                        ToastUtil.showToast(httpResultEntity.getContents());
                        btnBlessed.setImageResource(R.drawable.jiachi_icon_pre);
                        jiaChiEntities.get(position).setBlessedByUser(true);
                        tvGoodCount.setVisibility(View.VISIBLE);
                        //添加动画
                        Animation animation = AnimationUtils.loadAnimation(context, R.anim.blessed_animation);
                        // This cast needs blessed_animation to have a set as its root element.
                        AnimationSet animationSet = (AnimationSet) animation;
                        animationSet.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Hides the good-count text again once the animation ends.
                                tvGoodCount.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        // tagList is updated right after the animation starts, which also makes
                        // later taps on this row return early.
                        tvGoodCount.startAnimation(animationSet);
                        // 记录已加持的ID
                        tagList.add(String.valueOf(jiaChiEntities.get(position).getBlessingId()));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure only unlocks the button; no message is shown and the row stays
                // unblessed.
                isCanClick = true;
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=" + getParamsEncoding();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<>();
                // The Authorization header is sent only for a non-empty token, so a null token
                // makes a request without it.
                if (!TextUtils.isEmpty(token))
                    header.put("Authorization", "Bearer " + token);
                // The App header carries fixed p and a values, plus the app's version name and the
                // UUID from the application.
                header.put("App", "p=\"2\"; a=\"1\"; v=\""
                        + ToolUtils.getVersionName(MyApplication.getMyApplication())
                        + "\"; u=\"" + MyApplication.getMyApplication().getUUID() + "\"");
                return header;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {

                // UserId is the first comma-separated field of userInfo in quotes; for example
                // "42,bob" gives "42". Without userInfo or a comma it is the bare JSON null.
                String userId = null;
                if (getUserInfo() != null) {
                    if (getUserInfo().contains(",")) {
                        userId = "\"" + getUserInfo().split(",")[0] + "\"";
                    }
                }
                // The body is built by string concatenation when Volley asks for it, so it uses
                // whatever entity is at position at that moment. Images is sent as null,
                // BlessingMessage as empty and BlessId as 5.
                String params = "{\n" +
                        "  \"BlessingId\": " + jiaChiEntities.get(position).getBlessingId() + ",\n" +
                        "  \"UserId\": " + userId + ",\n" +
                        "  \"BlessDatetime\": \"" + ToolUtils.getUTCTime() + "\",\n" +
                        "  \"BlessingMessage\": \"" + "" + "\",\n" +
                        "  \"Images\": " + null + ",\n" +
                        "  \"BlessId\": 5\n" +
                        "}";

                return params.getBytes();
            }
        };

        queue.add(request);
    }

    /**
     * Called by the owner after its own bless request. On success it records the id so the row
     * shows as blessed, and it re-enables taps either way.
     */
    public void addOne(int id, boolean isSuccess) {
        if (isSuccess) {
            //如果不包含有tagList的话(也就是没有显示动画的，就加进去)
            if (!tagList.contains(String.valueOf(id))) {
                tagList.add(String.valueOf(id));
            }

        }
        isCanClick = true;
    }

    /**
     * The counterpart of addOne after an unbless: on success the id leaves tagList, and taps are
     * re-enabled either way.
     */
    public void subOne(int id, boolean isSuccess) {
        if (isSuccess) {
            //如果tagList中包含该ID，就移除
            if (tagList.contains(String.valueOf(id))) {
                tagList.remove(String.valueOf(id));
            }
        }
        isCanClick = true;
    }

    @Override
    public int getItemCount() {
        return jiaChiEntities.size();
    }

    /**
     * Looks up each row's views once, when the holder is created.
     */
    class ViewHoldContent extends RecyclerView.ViewHolder {

        public TextView message, userName,countText;
        public ImageView jiaChiImage;
        public ImageView jiaChiIcon;
        public TextView goodText, tvDate;
        public ImageView masterIcon;
        public RelativeLayout itemLayout;

        public ViewHoldContent(View itemView) {
            super(itemView);
            message = (TextView) itemView.findViewById(R.id.message_text);
            userName = (TextView) itemView.findViewById(R.id.user_name);
            jiaChiImage = (ImageView) itemView.findViewById(R.id.jia_chi_img);
            jiaChiIcon = (ImageView) itemView.findViewById(R.id.jiachi_icon);
            goodText = (TextView) itemView.findViewById(R.id.good_num);
            masterIcon = (ImageView) itemView.findViewById(R.id.master);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_layout);
            tvDate = (TextView) itemView.findViewById(R.id.date);
        }
    }

    /**
     * Returns the raw saved userInfo string, or null when none is stored; callers treat null as
     * not logged in.
     */
    private String getUserInfo(){
        String userInfo=MyApplication.getMyApplication().getSharedPreferences().getString("userInfo",null);
        return userInfo;
    }
}
