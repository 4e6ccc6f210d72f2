/*
 * Shows a header row followed by blessing entries, and lets a logged-in user bless an entry from
 * its icon. Adapter position 0 is the header, and every later position p maps to jiaChiEntities
 * index p - 1. A tap on the bless icon is checked against login state and category permission.
 * doBlessedOptions then reads the stored token, and addGoodBless posts the blessing; on success it
 * updates the entity, the icon and tagList. tagList holds the ids the user has blessed and decides
 * which icon each row shows. isCanClick stops a second bless request from starting while one is
 * pending.
 */
package com.cyroto.shiqi.forum.adapter;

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
import com.cyroto.shiqi.forum.entity.OfficialEntity;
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
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BBCRecyclerViewAdapter extends RecyclerView.Adapter{

    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference, not copied, so the caller's list is what gets read and what a successful
     * bless changes (count and blessed flag).
     */
    private List<JiaChiEntity> jiaChiEntities;
    private List<OfficialEntity> officialEntities;
    private RecyclerItemClickListener recyclerItemClickListener;

    /**
     * Ids are stored as decimal strings. Bind and the bless paths check contains before adding, so
     * each id appears at most once.
     */
    private List<String> tagList;
    private HashMap<String,Integer> countMap;
    private HashMap<String,Boolean> countSelects;

    /**
     * Supplies the view for row 0 when set; while it is null, onCreateViewHolder inflates the
     * content layout for that row too.
     */
    private View headerView;
    private static final int ITEM_TYPE_HEADER = 0;
    private static final int ITEM_TYPE_CONTENT = 1;
    /**
     * Loader shared from the application, with config showing small_default both while an image
     * loads and when loading fails.
     */
    private BitmapUtils bitmapUtils;
    private BitmapDisplayConfig config;

    /**
     * Cleared while a bless request is in flight. Set again by either response path, by reLogin,
     * and by addOne and subOne.
     */
    boolean isCanClick;

    /**
     * The list reference is stored as given, and clicks start enabled.
     */
    public BBCRecyclerViewAdapter(Context context,List<JiaChiEntity> jiaChiEntities){
        this.context = context;
        this.jiaChiEntities = jiaChiEntities;
        inflater = LayoutInflater.from(context);
        tagList = new ArrayList<>();
        countMap = new HashMap<>();
        countSelects = new HashMap<>();
        isCanClick = true;
        bitmapUtils = MyApplication.getMyApplication().getBitmapUtils();
        config = new BitmapDisplayConfig();
        config.setLoadingDrawable(context.getResources().getDrawable(R.drawable.small_default));
        config.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.small_default));
    }

    public void setRecyclerItemClickListener(RecyclerItemClickListener recyclerItemClickListener){
        this.recyclerItemClickListener = recyclerItemClickListener;
    }

    public void setHeaderView(View headerView){
        this.headerView = headerView;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always reported as the header type, whatever the list holds.
        if (position==0){
            return ITEM_TYPE_HEADER;
        }else {
            return ITEM_TYPE_CONTENT;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_HEADER && headerView != null)
            return new ViewHoldHeader(headerView);
        // Inflating with the parent but attachToRoot false gives the row the parent's layout
        // params and leaves attaching to RecyclerView.
        return new ViewHoldContent(inflater.inflate(R.layout.bbc_content_layout,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHoldContent){
            final ViewHoldContent holdContent = (ViewHoldContent) holder;
            // Offset by one for the header, so adapter position 1 reads list index 0.
            final JiaChiEntity jiaChiEntity = jiaChiEntities.get(position - 1);
            // The name counts as absent when null, empty, or the literal text "null" in any letter
            // case, such as "NULL"; the row then shows an empty string.
            if (jiaChiEntity.getPublishByUserName() != null && !TextUtils.isEmpty(jiaChiEntity.getPublishByUserName())
                    && !jiaChiEntity.getPublishByUserName().toLowerCase().equals("null")){
                holdContent.userName.setText(String.valueOf(jiaChiEntity.getPublishByUserName()));
            }else {
                holdContent.userName.setText("");
            }
            holdContent.message.setText(String.valueOf(jiaChiEntity.getMessage()));
            // tagList is brought in line with the server flag on every bind so that a recycled row
            // shows the right icon for its new entity.
            if (jiaChiEntity.isBlessedByUser()){
                if (!tagList.contains(String.valueOf(jiaChiEntity.getBlessingId()))){
                    tagList.add(String.valueOf(jiaChiEntity.getBlessingId()));
                }
            }else {
                if (tagList.contains(String.valueOf(jiaChiEntity.getBlessingId()))){
                    tagList.remove(String.valueOf(jiaChiEntity.getBlessingId()));
                }
            }

            // The creation time is parsed as UTC and shown as month/day without leading zeros, so
            // March 5 prints as "3/5".
            Date date = DateFormatUtil.paraseUtcTime(jiaChiEntity.getCreateDateTime());
            holdContent.tvDate.setText(DateFormatUtil.getTimeFromat(date,"M/d"));

            if (jiaChiEntity.isBlessedByOfficial()){
                holdContent.masterIcon.setImageResource(R.drawable.master_pre);
            }else {
                holdContent.masterIcon.setImageResource(R.drawable.master_nor);
            }

            if (tagList.contains(String.valueOf(jiaChiEntity.getBlessingId()))){
                holdContent.jiaChiIcon.setImageResource(R.drawable.jiachi_icon_pre);
            }else {
                holdContent.jiaChiIcon.setImageResource(R.drawable.jiachi_icon_nor);
            }

            // Only stat 0 shows the bless icon, master icon and date; any other value sets them to
            // GONE so they take no space.
            if (jiaChiEntity.getStat() == 0){
                holdContent.jiaChiIcon.setVisibility(View.VISIBLE);
                holdContent.masterIcon.setVisibility(View.VISIBLE);
                holdContent.tvDate.setVisibility(View.VISIBLE);
            }else{
                holdContent.jiaChiIcon.setVisibility(View.GONE);
                holdContent.masterIcon.setVisibility(View.GONE);
                holdContent.tvDate.setVisibility(View.GONE);
            }
            // goodText is hidden on each bind and made visible only for the length of the success
            // animation.
            holdContent.goodText.setVisibility(View.INVISIBLE);
            // Listeners are attached only if a listener was set before this row was bound.
            if (recyclerItemClickListener != null){
                holdContent.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag passed on comes from tagList, so it also reflects blessings
                        // made during this session.
                        if (tagList.contains(String.valueOf(jiaChiEntity.getBlessingId()))){
                            recyclerItemClickListener.OnItemClick(v, position - 1,true);
                        }else {
                            recyclerItemClickListener.OnItemClick(v, position - 1,false);
                        }

                    }
                });

                holdContent.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        recyclerItemClickListener.OnLongItemClick(v, position - 1);
                        // Returning false leaves the long press unconsumed, so the click listener
                        // can still run when the finger lifts.
                        return false;
                    }
                });

                holdContent.jiaChiIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Blessing needs a logged-in user and bless permission for the entity's
                        // category. isCanClick stays false until the request answers, the user is
                        // sent to log in, or addOne/subOne is called.
                        if (!isCanClick){
                            return;
                        }
                        if(getUserInfo() != null){

                            List<BlessingCategories> blessingCategoriesList =
                                    ObjectSaveUtil.readBlessingCategoriesObject("BlessingCategories", MyApplication.getMyApplication());
                            if (isJurisdiction(blessingCategoriesList, jiaChiEntity.getBlessingCateGory())){
                                // Cleared before the request goes out, so further taps on any row
                                // return early until a response or reLogin resets it.
                                isCanClick = false;
                                // The adapter position is passed, not the list index; addGoodBless
                                // subtracts one itself.
                                doBlessedOptions(true,holdContent.goodText,holdContent.countText, holdContent.jiaChiIcon, position,recyclerItemClickListener);
                            }else{
                                ToastUtil.showToast("对不起，您尚无此权限");
                            }

                        }else {
                            ToastUtil.showToast("请先登录");
                        }

                    }
                });
                holdContent.masterIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtil.showToast("图标点亮表示大师已加持");
                    }
                });
            }

            // only the first of several "|"-separated images is shown
            String url = jiaChiEntity.getImages();
            if (url != null && url.contains("|")){
                // The pipe is escaped because split takes a regex; "/a.jpg|/b.jpg" becomes
                // "/a.jpg".
                url = url.split("\\|")[0];
            }

            // The literal strings "null" and "(null)" are treated as no image, and the default
            // icon is shown instead.
            if (!TextUtils.isEmpty(url) && !url.equalsIgnoreCase("null") && !url.equalsIgnoreCase("(null)")){
                // The image path is appended to the host from NetWorkUtils and port 806.
                bitmapUtils.display(holdContent.jiaChiImage,
                        String.valueOf(NetWorkUtils.getHostRequestUrl(null) + ":806" + url), config);
            }else {
                holdContent.jiaChiImage.setImageResource(R.drawable.bitmap_default_icon);
            }
        }
    }
    /**
     * With isNeeded true, a missing or expired token clears the saved login and opens
     * LoginActivity. With isNeeded false, the request is sent without a token. The only call shown
     * passes true.
     */
    private void doBlessedOptions(boolean isNeeded, TextView textView, TextView countText,ImageView iconView, int pos, RecyclerItemClickListener recyclerItemClickListener) {
        SharedPreferences preferences = MyApplication.getMyApplication().getSharedPreferences();
        SharedPreferences.Editor editor = MyApplication.getMyApplication().getEditor();
        String token = preferences.getString("tokenKey", null);
        // stored as "token,timestamp"; the token is valid for 8 hours
        if (token != null && token.contains(",")){
            // The part after the comma is parsed as epoch milliseconds; a value that is not a
            // number throws NumberFormatException here.
            long startTime = Long.valueOf(token.split(",")[1]);
            // 8 * 60 * 60 * 1000 is 28,800,000 ms. A token saved at t stays usable while now -
            // 28,800,000 < t, so it has expired once now reaches t + 28,800,000.
            if ((ToolUtils.getLongTime()-8 * 60 * 60 * 1000) < startTime){
                token = token.split(",")[0];
                addGoodBless(token, textView,countText,iconView,pos,recyclerItemClickListener);
            }else {
                if (isNeeded){
                    ToastUtil.showToast(ToastUtil.AUTHENTICATION_REMIND);
                    // Clears the stored user and credentials and sets shouldRefresh to "#". commit
                    // writes them synchronously before the login screen opens.
                    editor.putString("userInfo",null);
                    editor.putString("username", null);
                    editor.putString("password", null);
                    editor.putString("shouldRefresh","#");
                    editor.commit();
                    // No request is sent on this path, so reLogin re-enables clicks itself.
                    reLogin();
                }else{
                    addGoodBless(null, textView,countText,iconView,pos,recyclerItemClickListener);
                }

            }
        }else {
            // A token with no comma is handled the same way as a missing one.
            if (isNeeded){
                ToastUtil.showToast(ToastUtil.AUTHENTICATION_REMIND);
                editor.putString("userInfo",null);
                editor.putString("username", null);
                editor.putString("password", null);
                editor.putString("shouldRefresh","#");
                editor.commit();
                reLogin();
            }else {
                addGoodBless(null, textView,countText,iconView,pos,recyclerItemClickListener);
            }

        }

    }

    /**
     * Opens LoginActivity from the adapter's context after re-enabling bless clicks.
     */
    private void reLogin() {
        isCanClick = true;
        Intent intent = new Intent(context,LoginActivity.class);
        context.startActivity(intent);
    }

    private void addGoodBless(final String token, final TextView textView,final TextView countText,final ImageView iconView, final int position, final RecyclerItemClickListener recyclerItemClickListener){
        RequestQueue requestQueue = MyApplication.getMyApplication().getRequestQueue();
        // The blessing is posted as JSON to /api/Blesses/V2 on port 806 of the host from
        // NetWorkUtils.
        String strUrl = String.valueOf(NetWorkUtils.getHostRequestUrl(requestQueue) + ":806/api/Blesses/V2");

        StringRequest request = new StringRequest(Request.Method.POST, strUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Re-enabled before parsing, so even a JSON failure below leaves the button usable
                // again.
                isCanClick = true;
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    HttpResultEntity entity = new HttpResultEntity();
                    if (jsonObject.has("errorCode")){
                        entity.setErrorCode(jsonObject.getInt("errorCode"));
                    }

                    if (jsonObject.has("contents")){
                        entity.setContents(jsonObject.getString("contents"));
                    }
                    // A nonzero errorCode is a failure. Code 16 is handed to the listener's
                    // doAuthentication, and any other code shows the server's contents as a toast.
                    if (entity.getErrorCode() != 0){

                        if (entity.getErrorCode() == 16){
                            recyclerItemClickListener.doAuthentication();
                        }else {
                            ToastUtil.showToast(entity.getContents());
                        }
                    }else{
                        // On success the icon turns on, the entity's count rises by one (7 becomes
                        // 8) and it is marked blessed. goodText is then animated.
                        ToastUtil.showToast(entity.getContents());
                        iconView.setImageResource(R.drawable.jiachi_icon_pre);
                        // The adapter position captured at bind time is turned back into a list
                        // index here.
                        int country = jiaChiEntities.get(position - 1).getCount() + 1;
                        jiaChiEntities.get(position - 1).setCount(country);
                        jiaChiEntities.get(position - 1).setBlessedByUser(true);
                        textView.setVisibility(View.VISIBLE);
                        AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(context,R.anim.blessed_animation);
                        animationSet.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // goodText is hidden again when the animation ends, so it shows
                                // only while the animation plays.
                                textView.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        textView.startAnimation(animationSet);
                        // Recording the id keeps the icon lit on later binds and makes item clicks
                        // report the entry as blessed.
                        if (!tagList.contains(String.valueOf(jiaChiEntities.get(position - 1).getBlessingId()))){
                            tagList.add(String.valueOf(jiaChiEntities.get(position - 1).getBlessingId()));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network error only re-enables clicks; the row keeps its earlier state.
                isCanClick = true;
            }
        }){
            @Override
            public String getBodyContentType() {
                // Declares a JSON body; in Volley getParamsEncoding defaults to UTF-8.
                return "application/json; charset=" + getParamsEncoding();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // The Bearer header is added only for a non-empty token, so the path with no token
                // sends the request without Authorization.
                if (!TextUtils.isEmpty(token)) {
                    headers.put("Authorization", "Bearer " + token);
                }
                // The App header carries fixed p and a values, the app version name as v, and the
                // installation UUID as u.
                headers.put("App", "p=\"2\"; a=\"1\"; v=\"" + ToolUtils.getVersionName(MyApplication.getMyApplication()) + "\"; u=\""
                        + MyApplication.getMyApplication().getUUID() + "\"");
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {

                // UserId is sent as JSON null when no userInfo is stored or it has no comma.
                // Otherwise the part before the first comma is quoted, so "abc,def" gives "abc".
                String userInfoStr = null;

                if (getUserInfo() != null && getUserInfo().contains(",")) {
                    userInfoStr = "\"" + getUserInfo().split(",")[0] + "\"";
                }

                // The body is built by string concatenation. BlessingId is written unquoted as a
                // number, BlessDatetime is the quoted current UTC time, and the remaining fields
                // are fixed values.
                String str =
                        "{\n" +
                                "  \"BlessingId\": " + jiaChiEntities.get(position - 1).getBlessingId() + ",\n" +
                                "  \"UserId\": " + userInfoStr + ",\n" +
                                "  \"BlessDatetime\": " + "\"" + ToolUtils.getUTCTime() + "\",\n" +
                                "  \"BlessingMessage\": \"\",\n" +
                                "  \"Images\": null,\n" +
                                "  \"BlessId\": 5\n" +
                                "}";
                // String.getBytes with no argument uses the platform default charset.
                return str.getBytes();
            }
        };
        // Volley runs the request in the background and delivers both callbacks on the main
        // thread, which lets them touch views.
        requestQueue.add(request);
    }

    public void setOfficialEntities(List<OfficialEntity> officialEntities){
        this.officialEntities = officialEntities;
    }

    @Override
    public int getItemCount() {
        // Row 0 is the header, so the blessings take the rows after it.
        return jiaChiEntities.size() + 1;
    }

    /**
     * Lets outside code mark an id as blessed when shouldDo is true. Clicks are re-enabled either
     * way. The adapter is not notified, so icons change only when rows are next bound.
     */
    public void addOne(int blessingId, boolean shouldDo) {
        if (shouldDo){
            if (!tagList.contains(String.valueOf(blessingId))){
                tagList.add(String.valueOf(blessingId));
            }
        }
        isCanClick = true;
    }

    /**
     * Mirror of addOne: removes the id when shouldDo is true and always re-enables clicks, also
     * without notifying the adapter.
     */
    public void subOne(int blessingId, boolean shouldDo) {
        if (shouldDo){
            if (tagList.contains(String.valueOf(blessingId))){
                tagList.remove(String.valueOf(blessingId));
            }
        }
        isCanClick = true;
    }

    /**
     * Holds the views of one bbc_content_layout row, found by id once per holder.
     */
    class ViewHoldContent extends RecyclerView.ViewHolder{
        public TextView message;
        public ImageView masterIcon;
        public TextView userName;
        public ImageView jiaChiImage;
        public ImageView jiaChiIcon;
        public RelativeLayout itemLayout;
        public TextView countText;
        public TextView goodText;
        public TextView tvDate;

        public ViewHoldContent(View itemView) {
            super(itemView);
            message = (TextView) itemView.findViewById(R.id.message_text);
            userName = (TextView) itemView.findViewById(R.id.user_name);
            jiaChiImage = (ImageView) itemView.findViewById(R.id.jia_chi_img);
            jiaChiIcon = (ImageView) itemView.findViewById(R.id.jiachi_icon);
            masterIcon = (ImageView) itemView.findViewById(R.id.master);
            goodText = (TextView) itemView.findViewById(R.id.good_num);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_layout);
            tvDate = (TextView) itemView.findViewById(R.id.date);
        }
    }
    /**
     * Holds the caller's header view and looks up official_image inside it.
     */
    class ViewHoldHeader extends RecyclerView.ViewHolder{
        public ImageView officialImage;
        public ViewHoldHeader(View itemView) {
            super(itemView);
            officialImage = (ImageView)itemView.findViewById(R.id.official_image);
        }
    }

    /**
     * Every position passed to OnItemClick and OnLongItemClick is a list index, already reduced by
     * one for the header. doAuthentication receives server error code 16 from a bless request.
     */
    public interface RecyclerItemClickListener{
        public void OnItemClick(View view, int position,boolean isBlessed);
        public void OnLongItemClick(View view, int position);
        void handleGoodCountClick(View view, int postion, int countNum);
        void doAuthentication();
    }

    /**
     * Takes the first category whose id matches and tests its allowed actions against 4 through
     * ToolUtils. A null or empty list, or no match, gives false.
     */
    private boolean isJurisdiction(List<BlessingCategories> blessingCategoriesList, int blessingCategories) {
        boolean result = false;
        if (blessingCategoriesList != null && blessingCategoriesList.size() != 0) {
            for (BlessingCategories bc : blessingCategoriesList) {
                if (bc.getBlessingCategoryId() == blessingCategories) {
                    result = ToolUtils.isJurisdiction(bc.getAllowActions(), 4);
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Returns the raw stored userInfo string, or null when none is saved; callers treat any
     * non-null value as logged in.
     */
    private String getUserInfo() {
        String userInfoStr = MyApplication.getMyApplication().getSharedPreferences().getString("userInfo", null);
        return userInfoStr;
    }
}
