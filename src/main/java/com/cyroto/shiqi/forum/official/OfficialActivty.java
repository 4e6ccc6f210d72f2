/*
 * Shows official blessings in a vertical RecyclerView, loading ten rows per page from the server
 * and appending pages as the user scrolls. onCreate builds the list and asks for page 1. Reaching
 * the last row while the list is idle and not refreshing raises pageCount and asks for the next
 * page. A pull to refresh cancels pending requests tagged with this activity and reloads page 1.
 * Each response is parsed into OfficialEntity rows in officialEntities, which the adapter
 * displays: page 1 replaces the rows, and later pages add to them. A network error, or an empty or
 * "null" later page, lowers pageCount by one so the same page number is asked for again.
 */
package com.cyroto.shiqi.forum.official;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyroto.shiqi.R;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.forum.entity.OfficialEntity;
import com.cyroto.shiqi.forum.official.adapter.OfficialRecyclerViewAdapter;
import com.cyroto.shiqi.network.util.NetWorkUtils;
import com.cyroto.shiqi.util.DensityUtil;
import com.cyroto.shiqi.util.DividerItemDecoration;
import com.cyroto.shiqi.util.ToastUtil;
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
 * 官方资讯界面
 */

public class OfficialActivty extends AppCompatActivity {
    private SwipeRefreshLayout refreshLayout;//下拉刷新控件
    private LinearLayoutManager linearLayoutManager;//线性布局管理器
    private OfficialRecyclerViewAdapter officialRecyclerViewAdapter;//官方资讯列表项适配器
    /**
     * Created in init, passed to the adapter in initView and filled by the response handler, which
     * notifies the adapter after changing it.
     */
    private List<OfficialEntity> officialEntities;//官方资讯列表项对象集合
    private RequestQueue requestQueue;//请求队列

    /**
     * Last page asked for; raised before a next-page request and lowered when that page fails or
     * comes back empty, so a failed page-1 request leaves it at 0 and the next scroll asks for
     * page 1 again.
     */
    private int pageCount = 1;//当前请求索引页
    /**
     * Refreshed on every scroll event and compared with the item count to tell when the last row
     * is visible.
     */
    private int lastVisibleItem;//最后一个可见项的position

    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_official_activty);
        // init must run before initView because the adapter is built on the list that init
        // creates.
        init();
        initView();
        // The first load depends on refreshLayout, which initView assigns.
        getOfficialBlessingsData(1, 10);
    }

    /**
     * 初始化一些操作
     */
    private void init() {
        officialEntities = new ArrayList<OfficialEntity>();
        requestQueue = MyApplication.getMyApplication().getRequestQueue();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //设置toolbar返回图标
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.oriange));
        recyclerView = (RecyclerView) findViewById(R.id.official_list);
        //设置分割线
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1, 0));

        //设置RecyclerView管理器
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        //设置RecyclerView适配器
        officialRecyclerViewAdapter = new OfficialRecyclerViewAdapter(this, officialEntities);
        recyclerView.setAdapter(officialRecyclerViewAdapter);
        officialRecyclerViewAdapter.setRecyclerItemClickListener(new OfficialRecyclerViewAdapter.RecyclerItemClickListener() {
            @Override
            public void OnItemClick(View view, int pos) {
                Intent intent = new Intent(OfficialActivty.this, OfficialInfoActivity.class);
                // The tapped entity travels as a Serializable extra under "officialEntity".
                intent.putExtra("officialEntity", (Serializable) officialEntities.get(pos));
                startActivity(intent);
            }

            @Override
            public void OnLongItemClick(View view, int pos) {

            }
        });

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Example: with 10 rows, lastVisibleItem 9 plus one equals the count 10, so page 2
                // is requested; the isRefreshing check keeps a second load from starting while one
                // is shown as running.
                super.onScrollStateChanged(recyclerView, newState);
                //SCROLL_STATE_IDLE  停止时
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == officialRecyclerViewAdapter.getItemCount() && !refreshLayout.isRefreshing()) {
                    //滑动到最后一项时加载下一页
                    pageCount++;
                    getOfficialBlessingsData(pageCount, 10);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();//最後一個可見的item的索引
            }

        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            //刷新时触发事件
            @Override
            public void onRefresh() {
                // Requests still pending under this activity's tag are cancelled first, so a late
                // page cannot be delivered after the reload; pageCount is reset after the call,
                // which only queues the request.
                requestQueue.cancelAll(OfficialActivty.this);
                getOfficialBlessingsData(1, 10);
                pageCount = 1;
            }
        });
    }


    /**
     * 请求官方资讯数据
     *
     * @param pageNum  页数
     * @param pageSize 每页行数
     */
    private void getOfficialBlessingsData(final int pageNum, int pageSize) {
        // Only a load not started by a swipe turns the indicator on here, placed with an end
        // offset of 60dp.
        if (!refreshLayout.isRefreshing()) {
            refreshLayout.setProgressViewOffset(false, 0, DensityUtil.dip2px(this, 60));
            refreshLayout.setRefreshing(true);
        }
        String requstUrl = null;
        // The user id is the text before the first comma of userInfo, and without it the path ends
        // in the literal "null"; e.g. page 2, size 10, userInfo "42,x" gives
        // ".../Official/Page/2/Size/10/UserId/42".
        if (getUserInfo() != null && getUserInfo().contains(",")) {//用户已登陆
            requstUrl = String.valueOf(NetWorkUtils.getHostRequestUrl(requestQueue) + ":806/api/Blessings/Official/" + "Page/" + pageNum + "/Size/" + pageSize + "/UserId/" + getUserInfo().split(",")[0]);
        } else {
            requstUrl = String.valueOf(NetWorkUtils.getHostRequestUrl(requestQueue) + ":806/api/Blessings/Official/" + "Page/" + pageNum + "/Size/" + pageSize + "/UserId/null");
        }
        // This URL-only constructor of StringRequest sends a GET request.
        StringRequest stringRequest = new StringRequest(requstUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    // Page 1 clears the old rows only once its response has arrived, so the list
                    // keeps showing until new data replaces it.
                    if (pageNum == 1 && officialEntities.size() > 0) {
                        officialEntities.clear();
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        OfficialEntity officialEntity = new OfficialEntity();
                        // Every key is required. A missing one throws JSONException. Rows added
                        // before it stay in the list and the adapter is notified, the page is rolled
                        // back, and the code below still stops the spinner.
                        officialEntity.setBlessingId(jsonObject.getInt("BlessingId"));
                        officialEntity.setMessage(jsonObject.getString("Message"));
                        officialEntity.setImages(jsonObject.getString("Images"));
                        officialEntity.setUserId(jsonObject.getString("UserId"));
                        officialEntity.setCreateDateTime(jsonObject.getString("CreateDateTime"));
                        officialEntity.setBlessingCateGory(jsonObject.getInt("BlessingCategory"));
                        officialEntity.setBlessedByOfficial(jsonObject.getBoolean("BlessedByOfficial"));
                        officialEntity.setIsOfficial(jsonObject.getBoolean("isOfficial"));
                        officialEntity.setPublishByUserName(jsonObject.getString("PublishByUserName"));
                        officialEntity.setBlessedByUser(jsonObject.getBoolean("BlessedByUser"));
                        officialEntity.setCount(jsonObject.getInt("Count"));
                        officialEntities.add(officialEntity);
                    }
                    // The adapter is redrawn when rows arrived, and always for page 1, which has
                    // cleared the list. An empty later page leaves the list as it is.
                    if (jsonArray.length() != 0 || pageNum == 1) {
                        officialRecyclerViewAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    // A body that is not a JSON array lands here; for later pages pageCount is
                    // lowered, unless the body is exactly "null", which the checks below lower
                    // instead.
                    e.printStackTrace();
                    officialRecyclerViewAdapter.notifyDataSetChanged();
                    if (pageNum != 1 && !"null".equals(response)) {
                        --pageCount;
                    }
                } catch (Throwable e) {
                    //其他异常：回滚页数后继续抛出
                    if (pageNum != 1 && (response == null || response.equals("null") || response.equals("[]"))) {
                        --pageCount;
                        ToastUtil.showToast("数据已经全部加载完毕");
                    }
                    throw e;
                }
                // For later pages an empty result means there is no more data: pageCount goes back
                // one and a toast says so, e.g. 4 returns to 3 so the next scroll asks for page 4
                // again; null and "null" stop the indicator and return, while "[]" falls through
                // to the shared stop below.
                if (pageNum != 1 && response == null) {
                    --pageCount;
                    ToastUtil.showToast("数据已经全部加载完毕");
                    refreshLayout.setRefreshing(false);
                    return;
                } else if (pageNum != 1 && response.equals("null")) {
                    --pageCount;
                    ToastUtil.showToast("数据已经全部加载完毕");
                    refreshLayout.setRefreshing(false);
                    return;
                } else if (pageNum != 1 && response.equals("[]")) {
                    --pageCount;
                    ToastUtil.showToast("数据已经全部加载完毕");
                }
                // Each path that neither returns nor rethrows stops the indicator here.
                refreshLayout.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                try {
                    // The message lookup is wrapped so that an exception inside it cannot skip
                    // stopping the indicator and rolling the page back.
                    ToastUtil.showToast(VolleyErrorHelper.getMessage(volleyError));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                refreshLayout.setRefreshing(false);
                --pageCount;//重新请求时页数回滚
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-type", "application/json");
                return headers;
            }
        };
        // The activity itself is the tag, matching cancelAll in the refresh listener.
        stringRequest.setTag(this);
        requestQueue.add(stringRequest);
    }


    /**
     * 获取当前用户信息
     *
     * @return 用户信息字符串，逗号前为用户ID
     */
    private String getUserInfo() {
        // Read from the application's shared preferences; callers take the user ID from before the
        // first comma.
        SharedPreferences sharedPreferences = MyApplication.getMyApplication().getSharedPreferences();
        return sharedPreferences.getString("userInfo", null);
    }
}
