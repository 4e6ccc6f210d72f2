/*
 * Shows one answer category as a scrolling list with pull-to-refresh, as the view half of
 * AnswerDetailsFragmentPresenter. newInstance puts the category and its position into the
 * arguments, and onCreate builds the presenter from them, so the fragment must be made through
 * newInstance or getArguments() is null there. onCreateView binds the list to the adapter the
 * presenter owns and then asks the presenter for data. Clicks, scrolls and refreshes go to the
 * presenter, and the presenter calls back through the IAnswerDetailsFragmentView methods to move
 * the spinner, show or hide the error layout, refresh the adapter or open another screen.
 */
package com.cyroto.shiqi.forum.answer.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.forum.answer.activity.AnswerInfoActivity;
import com.cyroto.shiqi.forum.answer.adapter.AnswerRecyclerViewAdapter;
import com.cyroto.shiqi.forum.answer.entity.AnswerCategories;
import com.cyroto.shiqi.forum.answer.entity.AnswerEntity;
import com.cyroto.shiqi.forum.answer.presenter.AnswerDetailsFragmentPresenter;
import com.cyroto.shiqi.forum.answer.view.IAnswerDetailsFragmentView;
import com.cyroto.shiqi.forum.fragment.ForumAnswerFragment;
import com.cyroto.shiqi.user.activity.LoginActivity;
import com.cyroto.shiqi.util.DensityUtil;
import com.cyroto.shiqi.util.DividerItemDecoration;

public class AnswerDetailsFragment extends Fragment implements IAnswerDetailsFragmentView {
    //布局的元素
    private LinearLayout failedLoadLayout;               //网络连接失败布局
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView answerListView;                //答案列表
    private LinearLayoutManager linearLayoutManager;    //RecyclerView的LayoutManager

    //其他的对象
    private AnswerDetailsFragmentPresenter answerDetailsFragmentPresenter;

    private AnswerRecyclerViewAdapter answerRecyclerViewAdapter;

    //传送数据的key
    public static final String AD_PAGE = "AD_PAGE";


    /***
     * 创建装有数据的AnswerDetailsFragment
     * @param answerCategories  当前的AnswerCategories数据
     * @param position  用于确定当前fragment使用的是哪个AnswerCategories数据
     * @return 返回一个AnswerDetailsFragment对象
     */
    public static AnswerDetailsFragment newInstance(AnswerCategories answerCategories, int position) {
        // Arguments come back when the system re-creates the fragment, so the category and
        // position are passed through a Bundle and not through fields; the position uses the
        // literal key "position", while the category uses AD_PAGE.
        Bundle args = new Bundle();
        args.putSerializable(AD_PAGE, answerCategories);
        args.putInt("position", position);
        AnswerDetailsFragment pageFragment = new AnswerDetailsFragment();
        pageFragment.setArguments(args);
        return pageFragment;
    }

    /***
     * 初始化Presenter
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is made here, before onCreateView, because initView and
        // getAnswersDataOnCreate both use it; init is called only after the category and position
        // have been set on it.
        answerDetailsFragmentPresenter = new AnswerDetailsFragmentPresenter(this);
        answerDetailsFragmentPresenter.setAnswerCategories((AnswerCategories) getArguments().getSerializable(AD_PAGE));          //设置数据
        answerDetailsFragmentPresenter.setPositionToModel(getArguments().getInt("position"));           //设置答案分类在列表中的位置
        answerDetailsFragmentPresenter.init();
    }

    /***
     *  创建视图
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //填充视图
        View view = inflater.inflate(R.layout.answer_details_fragment, container, false);
        //初始化内部控件
        initView(view);
        //获取答案数据
        answerDetailsFragmentPresenter.getAnswersDataOnCreate();

        return view;
    }

    /***
     * 初始化内部控件
     * @param view   当前fragment的View
     */
    private void initView(View view) {

        failedLoadLayout = (LinearLayout) view.findViewById(R.id.load_error);      //网络连接失败的布局

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.oriange)); // 设置刷新颜色

        answerListView = (RecyclerView) view.findViewById(R.id.jia_chi_list);               //答案列表
        answerListView.addItemDecoration(new DividerItemDecoration(getActivity(), 1, 0));          //添加divider
        linearLayoutManager = new LinearLayoutManager(getActivity());                                       //答案列表的LayoutManager
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);                                   //设置为垂直显示
        answerListView.setLayoutManager(linearLayoutManager);                                               //设置答案列表的LayoutManager为linearLayoutManager
        // The presenter and the list share one adapter instance, so notifyAdapterData can redraw
        // whatever data the presenter has put into it.
        answerRecyclerViewAdapter = answerDetailsFragmentPresenter.getAnswerRecyclerViewAdapter();
        answerListView.setAdapter(answerRecyclerViewAdapter);                           //设置adapter

        answerRecyclerViewAdapter.setRecyclerItemClickListener(new AnswerRecyclerViewAdapter.RecyclerItemClickListener() {
            @Override
            public void OnItemClick(View v, int position) {                             //position为data的位置
                // savePage is called first, then startToAnswerActivity gets the clicked adapter
                // position.
                answerDetailsFragmentPresenter.savePage();
                answerDetailsFragmentPresenter.startToAnswerActivity(position);
            }

            // Long clicks and good-count clicks do nothing in this list.
            @Override
            public void OnLongItemClick(View v, int position) {

            }

            @Override
            public void handleGoodCountClick(View v, int position, int witch) {

            }
        });

        // onScrolled updates the presenter's last visible item on every scroll step, so when
        // onScrollStateChanged passes a new state to doLoadMore, the presenter already holds the
        // latest position.
        answerListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //判断是否需要load more
                answerDetailsFragmentPresenter.doLoadMore(newState);
            }

            //滑动过程中调用
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                answerDetailsFragmentPresenter.setLastVisibleItem(linearLayoutManager.findLastVisibleItemPosition());
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                answerDetailsFragmentPresenter.handleNetWork(Integer.MAX_VALUE);       //重新加载网络数据
            }
        });

    }



    /***
     * view 切换到主页面
     */
    @Override
    public void onResume() {
        super.onResume();
        // Runs every time the fragment comes back to the front, including on return from
        // AnswerInfoActivity or LoginActivity.
        answerDetailsFragmentPresenter.handleActivityOnResume();
    }

    /***
     * 从presenter传来AnswerEntity，将数据传入给AnswerInfoActivity
     * @param answerEntity
     */
    @Override
    public void startAnswerActivity(AnswerEntity answerEntity, int position, int answerCategoriesId) {
        // The extra keys "answerEntity", "position" and "answerCategoriesId" must match the ones
        // AnswerInfoActivity reads.
        Intent intent = new Intent(getActivity(), AnswerInfoActivity.class);
        intent.putExtra("answerEntity", answerEntity);            //将数据传送给AnswerInfoActivity
        intent.putExtra("position", position);            //将数据传送给AnswerInfoActivity
        intent.putExtra("answerCategoriesId", answerCategoriesId);
        startActivity(intent);
    }

    /***
     * 处理下拉刷新的问题
     */
    @Override
    public void handleRefreshLayout() {
        // The guard stops an indicator that is already spinning from being set again; the offset
        // places the spinner's end point 60 dp down, converted to pixels by DensityUtil, so it
        // shows even when no pull gesture started it.
        if(!refreshLayout.isRefreshing()) {
            refreshLayout.setProgressViewOffset(false, 0, DensityUtil.dip2px(MyApplication.getMyApplication(), 60));
            refreshLayout.setRefreshing(true);
        }
    }

    /***
     * adapter使用notifyDataSetChanged()方法
     */
    @Override
    public void notifyAdapterData() {
        answerRecyclerViewAdapter.notifyDataSetChanged();
    }

    /***
     * 设置refreshLayout的RefreshLayout
     *
     * @param refreshLayoutBoolean 目标值，也即是设置的值
     */
    @Override
    public void setRefreshLayout(boolean refreshLayoutBoolean) {
        refreshLayout.setRefreshing(refreshLayoutBoolean);

    }

    /***
     * 得到view的context域
     *
     * @return context域
     */
    @Override
    public Context getViewContext() {
        // Uses getActivity(), which is null once the fragment is detached, so the call throws a
        // NullPointerException if made then.
        return getActivity().getBaseContext();
    }

    /***
     * 得到refreshLayout的状态
     *
     * @return 布尔值
     */
    @Override
    public boolean getRefreshLayoutStatus() {
        // Gives the same result as isRefreshing below.
        return refreshLayout.isRefreshing();
    }

    @Override
    public int getAdapterItemCount() {
        // Counts from the adapter shared with the presenter, so any rows the adapter adds to the
        // data are included.
        return answerRecyclerViewAdapter.getItemCount();
    }

    /***
     * 隐藏错误的layout
     */
    @Override
    public void hideErrorLayout() {
        // Visibility changes only if the layout is showing; then the parent is told to hide its
        // own error layout, but only when the parent is a ForumAnswerFragment.
        if (failedLoadLayout.getVisibility() == View.VISIBLE) {
            failedLoadLayout.setVisibility(View.GONE);
        }

        // 同时通知父fragment隐藏错误布局
        if(getParentFragment() instanceof ForumAnswerFragment ) {
            ((ForumAnswerFragment)getParentFragment()).handlesShowErrorLayout(View.GONE);
        }
    }

    @Override
    public boolean isRefreshing() {
        return refreshLayout.isRefreshing();
    }

    /***
     * 显示错误的layout
     */
    @Override
    public void showErrorLayout() {
        // Switches only from GONE, so a layout that is INVISIBLE stays INVISIBLE; unlike
        // hideErrorLayout, the parent fragment is not told.
        if (failedLoadLayout.getVisibility() == View.GONE) {
            failedLoadLayout.setVisibility(View.VISIBLE);
        }
    }

    // 如果登陆过期，就跳转登陆界面
    @Override
    public void reLogin() {
        // Opens LoginActivity on top without finishing the host activity.
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

    /***
     * 供给其父类进行方法调用
     */
    public interface HandleErrorLayout {
        /**
         * status is a View visibility constant; hideErrorLayout passes View.GONE.
         */
        void handlesShowErrorLayout(int status);
    }

}
