/*
 * Shows one blessing category as a paged list with pull-to-refresh and load-more, lets the user
 * like or unlike entries, and opens an entry's detail screen. onCreate reads the category from the
 * arguments, and onCreateView fills the list from the on-disk cache or fetches the first page.
 * Every fetch and every like goes through checkToken, which attaches a stored token only while it
 * is still fresh. Network results are written into the one list object that the adapter also holds
 * and the adapter is then notified; first-page results are also saved to blessing.dat under the
 * category id. Other screens report changes through SharedPreferences flags, which onResume and
 * notifyRefreshData read and then mark as handled so each change is applied once.
 */
package com.cyroto.shiqi.forum.plus.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyroto.shiqi.R;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.forum.entity.CacheJiaChiEntity;
import com.cyroto.shiqi.forum.entity.JiaChiEntity;
import com.cyroto.shiqi.forum.fragment.ForumBlessingFragment;
import com.cyroto.shiqi.forum.plus.PlusInfoActivity;
import com.cyroto.shiqi.forum.plus.adapter.JiaChiRecyclerViewAdapter;
import com.cyroto.shiqi.forum.plus.entity.BlessingCategories;
import com.cyroto.shiqi.network.entity.HttpResultEntity;
import com.cyroto.shiqi.network.util.NetWorkUtils;
import com.cyroto.shiqi.user.activity.AuthenticationActivity;
import com.cyroto.shiqi.user.activity.LoginActivity;
import com.cyroto.shiqi.util.DensityUtil;
import com.cyroto.shiqi.util.DividerItemDecoration;
import com.cyroto.shiqi.util.ObjectSaveUtil;
import com.cyroto.shiqi.util.ToastUtil;
import com.cyroto.shiqi.util.ToolUtils;
import com.cyroto.shiqi.util.VolleyErrorHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ForumBlessingNotifyListener so the host can ask for a reload by category id through
 * notifyRefreshData.
 */
public class ForumPlusFragment extends Fragment implements ForumBlessingFragment.ForumBlessingNotifyListener {

    /**
     * Category id taken from the arguments; it stays -1 when no category was passed, which makes
     * init skip the cache lookup.
     */
    private int mPage = -1;
    /**
     * Argument key under which newInstance stores the whole BlessingCategories object as a
     * Serializable.
     */
    public static final String ARG_PAGE = "ARG_PAGE";

    // 下拉刷新的布局
    private SwipeRefreshLayout refreshLayout;
    // 加持列表
    private RecyclerView jiaChiListView;
    // 更新数据的Adapter
    private JiaChiRecyclerViewAdapter jiaChiRecyclerViewAdapter;
    // 用于获取最后可见的Item
    private LinearLayoutManager linearLayoutManager;
    // 认证提醒框
    private PopupWindow popupWindow;
    // 加持列表数据
    private List<JiaChiEntity> jiaChiEntities;
    // 最后一项
    private int lastVisibleItem;
    // 加载失败时刷新的提示布局
    private LinearLayout failedLoadLayout;
    // 当前被点击的Item
    private int currentClickItem;
    // 缓存数据
    private HashMap<Integer, CacheJiaChiEntity> blessingMap;
    // 上一次缓存的时间
    private String time;
    // 数据变化时的标示
    private SharedPreferences sharedPreferences;
    /**
     * Application-wide editor; each flag write here is followed by commit() so the value is
     * persisted before another screen reads it.
     */
    private SharedPreferences.Editor editor;
    // 网络请求队列
    private RequestQueue requestQueue;
    // 子分类
    private BlessingCategories blessingCategories;

    /**
     * Passing the category through the arguments lets onCreate recover it when the system
     * recreates the fragment.
     */
    public static ForumPlusFragment newInstance(BlessingCategories blessingCategories) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_PAGE, blessingCategories);
        ForumPlusFragment pageFragment = new ForumPlusFragment();
        pageFragment.setArguments(args);
        return pageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Requires arguments set as newInstance does; the cast relies on ARG_PAGE holding a
        // BlessingCategories.
        super.onCreate(savedInstanceState);
        // 子目录的数据
        blessingCategories = (BlessingCategories) getArguments().getSerializable(ARG_PAGE);
        if (blessingCategories != null) {
            mPage = blessingCategories.getBlessingCategoryId();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.forum_plus_fragment_layout, container, false);
        // 初始化
        init();
        // 绑定数据
        initView(view);
        // init and initView must run first: init supplies jiaChiEntities and initView builds the
        // adapter on that same list. Cached entries are drawn as they are; an empty list starts a
        // first-page fetch encoded as "reference@size@category", e.g. "2147483647@10@3" for
        // category 3, where Integer.MAX_VALUE as the reference marks a refresh of the first page.
        if (jiaChiEntities.size() > 0) {
            jiaChiRecyclerViewAdapter.notifyDataSetChanged();
        } else {
            String getRequest = String.valueOf(Integer.MAX_VALUE + "@" + 10 + "@" + mPage);
            checkToken("blessData", getRequest, false);
        }
        return view;
    }

    private void init() {
        // Runs on every view creation, so the cached list is read from disk again each time the
        // view is rebuilt.
        time = null;
        // -1 means no item has been opened yet; onResume patches an item in place only when this
        // holds a real position.
        currentClickItem = -1;
        sharedPreferences = MyApplication.getMyApplication().getSharedPreferences();
        editor = MyApplication.getMyApplication().getEditor();
        // Yields the stored map or a new empty one, so the get calls below never see a null map.
        blessingMap = getBlessingMap(blessingMap);
        // 得到缓存的数据
        if (mPage != -1 && blessingMap.get(mPage) != null) {
            // The cached list object itself becomes the displayed list, so later refreshes clear
            // and refill that same object.
            jiaChiEntities = blessingMap.get(mPage).getJiaChiEntities();
            time = blessingMap.get(mPage).getTime();
        }
        // Covers both a missing category and a category with no cache entry.
        if (jiaChiEntities == null) {
            jiaChiEntities = new ArrayList<>();
        }
        // 获取网络请求队列
        requestQueue = MyApplication.getMyApplication().getRequestQueue();
    }

    private void initView(View view) {
        failedLoadLayout = (LinearLayout) view.findViewById(R.id.load_error);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.oriange));
        jiaChiListView = (RecyclerView) view.findViewById(R.id.jia_chi_list);
        // 添加分割线
        jiaChiListView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, 0));
        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        jiaChiListView.setLayoutManager(linearLayoutManager);
        // The adapter keeps a reference to jiaChiEntities; this class changes that list in place
        // and calls notifyDataSetChanged, and assigning a new list to the field would leave the
        // adapter showing the old one.
        jiaChiRecyclerViewAdapter = new JiaChiRecyclerViewAdapter(getActivity(), jiaChiEntities, blessingCategories);
        jiaChiListView.setAdapter(jiaChiRecyclerViewAdapter);
        jiaChiRecyclerViewAdapter.setRecyclerItemClickListener(new JiaChiRecyclerViewAdapter
                .RecyclerItemClickListener() {
            @Override
            public void OnItemClick(View v, int pos) {
                // The category is saved before the detail screen opens so onResume can match the
                // "mPage" preference against this fragment when that screen reports a like.
                editor.putInt("mPage", mPage);
                editor.commit();
                // Remembered so onResume can update this exact entry with the count the detail
                // screen writes back.
                currentClickItem = pos;
                Intent intent = new Intent(getActivity(), PlusInfoActivity.class);
                intent.putExtra("witch", "info");
                intent.putExtra("jiaChiEntity", (Serializable) jiaChiEntities.get(pos));
                startActivity(intent);
            }

            @Override
            public void OnLongItemClick(View v, int pos) {

            }

            @Override
            public void handleGoodCountClick(View v, int pos, int witch) {
                // 进行是否登录判断
                if (witch == 0) {
                    // 为取消点赞
                    delGoodBless(pos);
                } else {
                    // Liking needs a login: isNeeded true makes checkToken open the login screen
                    // instead of posting when no fresh token exists. The position travels as a
                    // string and is parsed back there.
                    checkToken("blesses", String.valueOf(pos), true);
                }
            }

            @Override
            public void doAuthentication() {
                // getPopWindow dims the activity window to alpha 0.6; this dismiss listener
                // restores 1.0 however the popup is closed.
                popupWindow = getPopWindow();
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams wmlp = getActivity().getWindow().getAttributes();
                        wmlp.alpha = 1.0f;
                        getActivity().getWindow().setAttributes(wmlp);
                    }
                });
            }
        });
        jiaChiListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 滑到底部时加载更多
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == jiaChiRecyclerViewAdapter
                        .getItemCount() && jiaChiEntities.size() > 0) {
                    // A bottom hit while any fetch is running only shows a toast, because
                    // getUserBlessingsData turns the spinner on for every fetch; this keeps a
                    // second page request from starting alongside it.
                    if (refreshLayout.isRefreshing()) {
                        ToastUtil.showToast("正在加载数据，请稍候");
                    } else if (jiaChiEntities.size() > 0) {
                        // Load-more uses the BlessingId of the last loaded entry as the reference,
                        // e.g. a last id of 120 in category 3 gives "120@10@3", a page of 10 keyed
                        // from that id.
                        String getRequest = String.valueOf(jiaChiEntities.get(jiaChiEntities.size() - 1)
                                .getBlessingId() + "@" + 10 + "@" + mPage);
                        checkToken("blessData", getRequest, false);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Updated on every scroll step so onScrollStateChanged can compare it with the
                // adapter's item count once scrolling stops.
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always requests the first page again; the response handler then replaces
                // the list rather than appending.
                String getRequest = String.valueOf(Integer.MAX_VALUE + "@" + 10 + "@" + mPage);
                checkToken("blessData", getRequest, false);
            }
        });

    }

    /**
     * Routes by witch: "blesses" posts a like for the position in params, "blessData" fetches a
     * page from a "reference@size@category" string. tokenKey is stored as "token,time", and the
     * token is used only when time is later than now minus 1000*60*60*8 = 28,800,000, eight hours
     * if ToolUtils.getLongTime returns milliseconds. Without a fresh token, isNeeded true clears
     * the saved credentials and opens login, while false sends the request with no token.
     */
    private void checkToken(String witch, String params, boolean isNeeded) {
        SharedPreferences sp = MyApplication.getMyApplication().getSharedPreferences();
        SharedPreferences.Editor edit = MyApplication.getMyApplication().getEditor();
        String tokenKey = sp.getString("tokenKey", null);
        if (tokenKey != null && tokenKey.contains(",")) {
            // Only the first two comma fields are read; a time field that is not a number makes
            // Long.valueOf throw NumberFormatException.
            long time = Long.valueOf(tokenKey.split(",")[1]);
            if (ToolUtils.getLongTime() - 1000 * 60 * 60 * 8 < time) {
                String token = tokenKey.split(",")[0];
                // 检查加载网络数据
                if (witch.equals("blesses")) {
                    addGoodBless(Integer.valueOf(params), token);
                } else if (witch.equals("blessData")) {
                    getUserBlessingsData(token, Integer.valueOf(params.split("@")[0]),
                            Integer.valueOf(params.split("@")[1]), Integer.valueOf(params.split("@")[2]));
                }
            } else {
                if (isNeeded) {
                    ToastUtil.showToast(ToastUtil.AUTHENTICATION_REMIND);
                    // 此为需要Token则清除用户名和密码
                    edit.putString("userInfo", null);
                    edit.putString("username", null);
                    edit.putString("password", null);
                    // The "#" marker is what notifyRefreshData looks for, so a later call for this
                    // category reloads the list after the credentials are cleared.
                    edit.putString("shouldRefresh", "#");
                    edit.commit();
                    reLogin();
                } else {
                    // 检查加载网络数据
                    if (witch.equals("blesses")) {
                        addGoodBless(Integer.valueOf(params), null);
                    } else if (witch.equals("blessData")) {
                        getUserBlessingsData(null, Integer.valueOf(params.split("@")[0]),
                                Integer.valueOf(params.split("@")[1]), Integer.valueOf(params.split("@")[2]));
                    }
                }
            }
        } else {
            // Same handling as an expired token, used when no tokenKey is stored or it has no
            // comma.
            if (isNeeded) {
                ToastUtil.showToast(ToastUtil.AUTHENTICATION_REMIND);
                // 此为需要Token则清除用户名和密码
                edit.putString("userInfo", null);
                edit.putString("username", null);
                edit.putString("password", null);
                edit.putString("shouldRefresh", "#");
                edit.commit();
                reLogin();
            } else {
                // 检查加载网络数据
                if (witch.equals("blesses")) {
                    addGoodBless(Integer.valueOf(params), null);
                } else if (witch.equals("blessData")) {
                    getUserBlessingsData(null, Integer.valueOf(params.split("@")[0]),
                            Integer.valueOf(params.split("@")[1]), Integer.valueOf(params.split("@")[2]));
                }
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 处理点赞数据变化
        String isOption = sharedPreferences.getString("isOption", null);
        // Category saved by the last item click; it defaults to 0 when nothing was saved.
        int category = sharedPreferences.getInt("mPage", 0);
        // Applies a like made on the detail screen when the flag contains "y", does not yet
        // contain "inner" and belongs to this category. The flag is then extended, e.g. "y"
        // becomes "y&inner", so the same change is handled only once.
        if (isOption != null && isOption.contains("y") && !isOption.contains("inner") && mPage == category) {
            // 更新内部数据
            int blessedCount = sharedPreferences.getInt("innerBlessedCount", 0);
            // With a stored count and a known clicked item the entry is patched locally without a
            // request; otherwise the whole first page is fetched again.
            if (blessedCount != 0 && currentClickItem != -1) {
                JiaChiEntity jiaChiEntity = jiaChiEntities.get(currentClickItem);
                jiaChiEntity.setCount(blessedCount);
                jiaChiEntity.setBlessedByUser(true);
                jiaChiEntities.set(currentClickItem, jiaChiEntity);
                jiaChiRecyclerViewAdapter.notifyDataSetChanged();
                // The count is reset to 0 so a later resume cannot apply the same value to another
                // entry.
                editor.putInt("innerBlessedCount", 0);
                editor.putString("isOption", isOption + "&inner");
                editor.commit();
            } else {
                String request = String.valueOf(Integer.MAX_VALUE + "@" + 10 + "@" + category);
                checkToken("blessData", request, false);
                editor.putString("isOption", isOption + "&inner");
                editor.commit();
            }
        }
        // 获取删除祝福的Option通知
        String isDeleteOption = sharedPreferences.getString("blessingDelete", null);
        // A deleted blessing triggers a first-page reload, and the flag is set to "n" so the
        // reload happens once.
        if (isDeleteOption != null && isDeleteOption.equals("y") && mPage == category) {
            String request = String.valueOf(Integer.MAX_VALUE + "@" + 10 + "@" + category);
            checkToken("blessData", request, false);
            editor.putString("blessingDelete", "n");
            editor.commit();
        }
        // 监听是否发表了祝福
        int publishPage = sharedPreferences.getInt("publishType", 0);
        String isSucceedPublish = sharedPreferences.getString("isSucceedPublish", null);
        // After a successful publish in this category the first page is reloaded; "&inner" is
        // appended to the flag just as for likes.
        if (isSucceedPublish != null && isSucceedPublish.contains("y") && !isSucceedPublish.contains("inner")
                && mPage == publishPage) {
            String request = String.valueOf(Integer.MAX_VALUE + "@" + 10 + "@" + publishPage);
            checkToken("blessData", request, false);
            if (jiaChiEntities.size() > 0) {
                // Jumps to the top while the fetch is still running, where the refreshed first
                // page will begin.
                jiaChiListView.scrollToPosition(0);
            }
            editor.putString("isSucceedPublish", isSucceedPublish + "&inner");
            editor.commit();
        }
    }

    public PopupWindow getPopWindow() {
        // Dismisses a popup that is still showing so two popups never stack.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.authentication_pop_layout, null);
        TextView sureBtn = (TextView) view.findViewById(R.id.sure_btn);
        TextView cancelBtn = (TextView) view.findViewById(R.id.cancel_btn);
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isNeeded true is passed to the authentication screen as an extra.
                Intent intent = new Intent(getActivity(), AuthenticationActivity.class);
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

        // Popup size comes from dimension resources; focusable lets it take key events such as
        // back.
        popupWindow = new PopupWindow(view, (int) getResources().getDimension(R.dimen.seventy_five_w),
                (int) getResources().getDimension(R.dimen.twenty_five_h));
        popupWindow.setFocusable(true);
        WindowManager.LayoutParams wmlp = getActivity().getWindow().getAttributes();
        // Dims the activity behind the popup; the dismiss listener set in doAuthentication
        // restores it.
        wmlp.alpha = 0.6f;
        getActivity().getWindow().setAttributes(wmlp);

        // PopupWindow needs a background drawable on older platform versions before outside
        // touches and back presses dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.showAtLocation(refreshLayout, Gravity.CENTER, 0, 0);
        return popupWindow;
    }

    /**
     * Returns the map from blessing.dat, keyed by category id, or a new empty map when the file
     * yields null; the argument's value is not read.
     */
    private HashMap<Integer, CacheJiaChiEntity> getBlessingMap(HashMap<Integer, CacheJiaChiEntity> map) {
        if (ObjectSaveUtil.readBlessingObject("blessing.dat", getActivity()) == null) {
            map = new HashMap<>();
        } else {
            map = ObjectSaveUtil.readBlessingObject("blessing.dat", getActivity());
        }
        return map;
    }

    // 点赞祝福
    private void addGoodBless(final int pos, final String token) {
        // Posts a like as JSON to the blesses endpoint on port 806 of the host from NetWorkUtils.
        // Every outcome ends in adapter.addOne keyed by BlessingId, with true only for a parsed
        // response whose errorCode is 0.
        String hostUrl = NetWorkUtils.getHostRequestUrl(requestQueue);
        String strUrl = String.valueOf(hostUrl + ":806/api/Blesses/V2");
        StringRequest request = new StringRequest(Request.Method.POST, strUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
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
                        if (entity.getErrorCode() == 16) {
                        }
                        // 执行点赞失败
                        jiaChiRecyclerViewAdapter.addOne(jiaChiEntities.get(pos).getBlessingId(), false);
                    } else {
                        // 执行点赞成功
                        jiaChiRecyclerViewAdapter.addOne(jiaChiEntities.get(pos).getBlessingId(), true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // 返回数据无法解析，按点赞失败处理
                    jiaChiRecyclerViewAdapter.addOne(jiaChiEntities.get(pos).getBlessingId(), false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // 网络请求失败，按点赞失败处理
                jiaChiRecyclerViewAdapter.addOne(jiaChiEntities.get(pos).getBlessingId(), false);
            }
        }) {

            @Override
            public String getBodyContentType() {
                return "application/json; charset=" + getParamsEncoding();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // The Authorization header is sent only for a non-empty token, so anonymous calls
                // from checkToken carry none.
                if (!TextUtils.isEmpty(token)) {
                    headers.put("Authorization", "Bearer " + token);
                }
                // The App header carries the app's version name and the device UUID from
                // MyApplication.
                headers.put("App", "p=\"2\"; a=\"1\"; v=\"" + ToolUtils.getVersionName(MyApplication
                        .getMyApplication()) + "\"; u=\"" + MyApplication.getMyApplication().getUUID() + "\"");
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                String userId = null;
                if (getUserInfo() != null && getUserInfo().contains(",")) {
                    userId = "\"" + getUserInfo().split(",")[0] + "\"";
                }
                // The body is built by string concatenation: userInfo "u1,..." gives "UserId":
                // "u1", while no userInfo concatenates null and yields JSON null. The message is
                // sent empty and images as null.
                String params = "{\n" +
                        "  \"BlessingId\": " + jiaChiEntities.get(pos).getBlessingId() + ",\n" +
                        "  \"UserId\": " + userId + ",\n" +
                        "  \"BlessDatetime\": \"" + ToolUtils.getUTCTime() + "\",\n" +
                        "  \"BlessingMessage\": \"\",\n" +
                        "  \"Images\": null,\n" +
                        "  \"BlessId\": 5\n" +
                        "}";
                return params.getBytes();
            }
        };
        requestQueue.add(request);
    }

    // 删除祝福，首先获取BlessId，再删除祝福
    private void delGoodBless(final int pos) {
        // Unliking takes two requests: getBlessId looks up the id of this user's like, then
        // delBlessMethod cancels it. No token is checked here, and with no userInfo the id enters
        // the URL as "null".
        String userId = null;
        if (getUserInfo() != null && getUserInfo().contains(",")) {
            userId = getUserInfo().split(",")[0];
        }
        getBlessId(pos, userId);
    }

    /**
     * Any successful response counts as a cancelled like; adapter.subOne gets true on success and
     * false on a network error.
     */
    private void delBlessMethod(final int pos, String blessId) {
        String hostUrl = NetWorkUtils.getHostRequestUrl(requestQueue);
        String url = String.valueOf(hostUrl + ":806/api/Blesses/Cancel/" + blessId);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // 执行取消点赞成功
                jiaChiRecyclerViewAdapter.subOne(jiaChiEntities.get(pos).getBlessingId(), true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // 网络请求失败，按取消失败处理
                jiaChiRecyclerViewAdapter.subOne(jiaChiEntities.get(pos).getBlessingId(), false);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-type", "application/json");
                headers.put("App", "p=\"2\"; a=\"1\"; v=\"" + ToolUtils.getVersionName(MyApplication
                        .getMyApplication()) + "\"; u=\"" + MyApplication.getMyApplication().getUUID() + "\"");
                return headers;
            }
        };
        requestQueue.add(stringRequest);
    }

    // 根据BlessingId和UserId获取对应的blessId
    private void getBlessId(final int pos, String userId) {
        // Looks up the like id for this entry's BlessingId and userId; the response body is passed
        // unchanged as blessId into the cancel URL, so the server must return the bare id text.
        String hostUrl = NetWorkUtils.getHostRequestUrl(requestQueue);
        String url = String.valueOf(hostUrl + ":806/api/Blesses/BlessId/" + jiaChiEntities.get(pos).getBlessingId() +
                "/UserId/" + userId);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // 获取到有效的blessId开始删除
                delBlessMethod(pos, s);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // 加载失败，不执行更改，保持原状
                jiaChiRecyclerViewAdapter.subOne(jiaChiEntities.get(pos).getBlessingId(), false);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-type", "application/json");
                headers.put("App", "p=\"2\"; a=\"1\"; v=\"" + ToolUtils.getVersionName(MyApplication
                        .getMyApplication()) + "\"; u=\"" + MyApplication.getMyApplication().getUUID() + "\"");
                return headers;
            }
        };
        requestQueue.add(stringRequest);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels any visible toast so it does not stay on screen after the user leaves this page.
        ToastUtil.cancelToast();
    }

    // 从服务器获取祝福列表，首页数据同时写入缓存
    private void getUserBlessingsData(String token, final int pageNum, int pageSize, final int mPage) {
        // Each fetch shows the spinner, which also blocks load-more through the isRefreshing
        // check; its resting position is set 60dp from the top for fetches that a pull did not
        // start.
        if (!refreshLayout.isRefreshing()) {
            refreshLayout.setProgressViewOffset(false, 0, DensityUtil.dip2px(
                    MyApplication.getMyApplication(), 60));
            refreshLayout.setRefreshing(true);
        }
        String strUrl = null;
        // The mPage parameter here shadows the field; e.g. reference 2147483647, size 10, category
        // 3 and user u1 give ".../Ref/2147483647/Size/10/Category/3/UserId/u1", and without
        // userInfo the last segment is "null".
        if (getUserInfo() != null && getUserInfo().contains(",")) {
            String hostUrl = NetWorkUtils.getHostRequestUrl(requestQueue);
            strUrl = String.valueOf(hostUrl + ":806/api/Blessings/Ref/" + pageNum + "/Size/" + pageSize +
                    "/Category/" + mPage + "/UserId/" + getUserInfo().split(",")[0]);
        } else {
            String hostUrl = NetWorkUtils.getHostRequestUrl(requestQueue);
            strUrl = String.valueOf(hostUrl + ":806/api/Blessings/Ref/" + pageNum + "/Size/" + pageSize +
                    "/Category/" + mPage + "/UserId/" + null);
        }
        StringRequest request = new StringRequest(strUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Any successful response ends the spinner and hides the failed-load layout shown
                // by an earlier error.
                refreshLayout.setRefreshing(false);
                if (failedLoadLayout.getVisibility() == View.VISIBLE) {
                    failedLoadLayout.setVisibility(View.GONE);
                }
                try {
                    JSONArray arr = new JSONArray(s);
                    // A refresh (reference Integer.MAX_VALUE) replaces the list, while a load-more
                    // appends to it.
                    if (pageNum == Integer.MAX_VALUE && jiaChiEntities.size() > 0) {
                        jiaChiEntities.clear();
                    }
                    // Every key is optional; a missing key leaves that field at the entity's
                    // default value.
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.getJSONObject(i);
                        JiaChiEntity entity = new JiaChiEntity();
                        if (obj.has("BlessingId")) {
                            entity.setBlessingId(obj.getInt("BlessingId"));
                        }
                        if (obj.has("Message")) {
                            entity.setMessage(obj.getString("Message"));
                        }
                        if (obj.has("Images")) {
                            entity.setImages(obj.getString("Images"));
                        }
                        if (obj.has("UserId")) {
                            entity.setUserId(obj.getString("UserId"));
                        }
                        if (obj.has("CreateDateTime")) {
                            entity.setCreateDateTime(obj.getString("CreateDateTime"));
                        }
                        if (obj.has("BlessingCategory")) {
                            entity.setBlessingCateGory(obj.getInt("BlessingCategory"));
                        }
                        if (obj.has("BlessedByOfficial")) {
                            entity.setBlessedByOfficial(obj.getBoolean("BlessedByOfficial"));
                        }
                        if (obj.has("isOfficial")) {
                            entity.setIsOfficial(obj.getBoolean("isOfficial"));
                        }
                        if (obj.has("Count")) {
                            entity.setCount(obj.getInt("Count"));
                        }
                        if (obj.has("Stat")) {
                            entity.setStat(obj.getInt("Stat"));
                        }
                        if (obj.has("PublishByUserName")) {
                            entity.setPublishByUserName(obj.getString("PublishByUserName"));
                        }
                        if (obj.has("BlessedByUser")) {
                            entity.setBlessedByUser(obj.getBoolean("BlessedByUser"));
                        }
                        jiaChiEntities.add(entity);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // The return skips the cache write below, but the finally block still runs and
                    // notifies the adapter.
                    return;
                } finally {
                    // A load-more call whose body is null, "null" or "[]" means there are no older
                    // entries. A refresh with an empty array only leaves the list cleared.
                    if (pageNum != Integer.MAX_VALUE && s == null) {
                        ToastUtil.showToast("数据已经全部加载完毕");
                    } else if (pageNum != Integer.MAX_VALUE && s.equals("null")) {
                        ToastUtil.showToast("数据已经全部加载完毕");
                    } else if (pageNum != Integer.MAX_VALUE && s.equals("[]")) {
                        ToastUtil.showToast("数据已经全部加载完毕");
                    }
                    jiaChiRecyclerViewAdapter.notifyDataSetChanged();
                }
                // Only first pages are cached, under the mPage parameter, and the entry holds the
                // live list with an empty time string. The file is read again so entries of other
                // categories survive the save.
                if (pageNum == Integer.MAX_VALUE) {
                    CacheJiaChiEntity cacheJiaChiEntity = new CacheJiaChiEntity();
                    cacheJiaChiEntity.setTime("");
                    cacheJiaChiEntity.setJiaChiEntities(jiaChiEntities);
                    HashMap<Integer, CacheJiaChiEntity> map = ObjectSaveUtil.readBlessingObject
                            ("blessing.dat", getActivity());
                    if (map == null) {
                        map = new HashMap<>();
                    }
                    map.put(mPage, cacheJiaChiEntity);
                    ObjectSaveUtil.saveBlessingObject("blessing.dat", map, getActivity());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                try {
                    // The toast is guarded so a failure while building the message cannot skip the
                    // spinner and layout updates below.
                    ToastUtil.showToast(VolleyErrorHelper.getMessage(volleyError));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                refreshLayout.setRefreshing(false);
                // Shows the failed-load layout; the next successful response hides it again.
                if (failedLoadLayout.getVisibility() == View.GONE) {
                    failedLoadLayout.setVisibility(View.VISIBLE);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-type", "application/json");
                // As in addGoodBless, the bearer token is added only when checkToken found a fresh
                // one.
                if (!TextUtils.isEmpty(token)) {
                    headers.put("Authorization", "Bearer " + token);
                }
                headers.put("App", "p=\"2\"; a=\"1\"; v=\"" + ToolUtils.getVersionName(MyApplication
                        .getMyApplication()) + "\"; u=\"" + MyApplication.getMyApplication().getUUID() + "\"");
                return headers;
            }
        };
        requestQueue.add(request);
    }

    // 重新登录
    public void reLogin() {
        // Opens the login screen; checkToken calls this after it clears the saved credentials.
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

    // 获取用户信息
    private String getUserInfo() {
        // userInfo is a comma-separated string; callers use the part before the first comma as the
        // user id and treat a value without a comma as logged out.
        SharedPreferences sharedPreferences = MyApplication.getMyApplication().getSharedPreferences();
        String userInfo = sharedPreferences.getString("userInfo", null);
        return userInfo;
    }

    @Override
    public void notifyRefreshData(int page) {
        // Can be called before onCreateView has run init, in which case both preference fields are
        // still null and the call does nothing.
        if (sharedPreferences != null && editor != null) {
            String shouldRefresh = sharedPreferences.getString("shouldRefresh", null);
            // Reloads when the flag holds "#" and this is the requested category, then appends
            // "&plus" so the same marker triggers only one reload.
            if (shouldRefresh != null && shouldRefresh.contains("#") && !shouldRefresh.contains("plus") && mPage ==
                    page) {
                String request = String.valueOf(Integer.MAX_VALUE + "@" + 10 + "@" + page);
                checkToken("blessData", request, false);
                editor.putString("shouldRefresh", String.valueOf(shouldRefresh + "&plus"));
                editor.commit();
            }
        }
    }
}
