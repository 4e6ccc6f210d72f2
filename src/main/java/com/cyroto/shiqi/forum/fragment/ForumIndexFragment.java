/*
 * Runs the forum index screen: a pull-to-refresh list of posts whose header holds an official
 * banner, two pagers, a publish entry and a particle animation. The fragment is the view for
 * ForumIndexPresenter. It forwards clicks, scroll and page events to the presenter, and the
 * presenter calls back through the IForumIndexView methods to swap adapters, move pagers and
 * indicators, toggle refresh state and start the page timer. The presenter must exist before
 * initView runs, because the list and pager adapters come from it. A Timer ticks every five
 * seconds off the main thread and passes each tick to a Handler, which turns the blessing pager on
 * the main thread. Particle systems are built on the first pre-draw after a resume and cancelled
 * when the view is destroyed.
 */
package com.cyroto.shiqi.forum.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.animator3d.BallParticeInitinalizer;
import com.cyroto.shiqi.animator3d.BallParticeModifliter;
import com.cyroto.shiqi.animator3d.FlickerModifiler;
import com.cyroto.shiqi.animator3d.LightParticeModiflier;
import com.cyroto.shiqi.animator3d.LocationModifier;
import com.cyroto.shiqi.animator3d.MeteorParticeModifoler;
import com.cyroto.shiqi.animator3d.MeteorParticleInitializer;
import com.cyroto.shiqi.animator3d.StratLocationParticeInitinalizer;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.forum.ForumFragment;
import com.cyroto.shiqi.forum.ForumFragmentNotifyListener;
import com.cyroto.shiqi.forum.adapter.BBCRecyclerViewAdapter;
import com.cyroto.shiqi.forum.adapter.SpecialBlessingPageAdapter;
import com.cyroto.shiqi.forum.answer.adapter.AnswerTrendPageAdapter;
import com.cyroto.shiqi.forum.entity.JiaChiEntity;
import com.cyroto.shiqi.forum.plus.PlusInfoActivity;
import com.cyroto.shiqi.forum.plus.activity.PublishJiaChiActivity;
import com.cyroto.shiqi.forum.presenter.ForumIndexPresenter;
import com.cyroto.shiqi.forum.view.IForumIndexView;
import com.cyroto.shiqi.user.activity.AuthenticationActivity;
import com.cyroto.shiqi.user.activity.LoginActivity;
import com.cyroto.shiqi.util.DensityUtil;
import com.cyroto.shiqi.util.DividerItemDecoration;
import com.cyroto.shiqi.util.ToastUtil;
import com.cyroto.shiqi.util.ToolUtils;
import com.cyroto.shiqi.weight.VpSwipeRefreshLayout;
import com.plattysoft.leonids.ParticleSystem;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the presenter's view, as the click target for header and button views, and as a
 * receiver of notifications from the parent forum fragment and the special blessing fragment.
 */
public class ForumIndexFragment extends Fragment implements View.OnClickListener, SpecialBlessingFragment.HandleSpecialFragmentClick,
        IForumIndexView, ForumFragmentNotifyListener {
    private RecyclerView bbcList;
    private BBCRecyclerViewAdapter bbcRecyclerViewAdapter;
    private LinearLayoutManager linearLayoutManager;
    private ImageView fabBtn, officialImage, indicatorOne, indicatorTwo, indicatorThree;
    private LinearLayout failedLoadLayout;
    private VpSwipeRefreshLayout refreshLayout;
    private RelativeLayout officialLayout, specialLayout, answerLayout;
    private ForumIndexPresenter forumIndexPresenter;
    private ViewPager viewPager, answerViewPager;
    private ViewGroup viewGroup;
    private View endview, topView;
    private PopupWindow popupWindow;
    private SpecialBlessingPageAdapter blessingPageAdapter;
    private AnswerTrendPageAdapter answerPagerAdapter;
    /**
     * Set once the particle systems have been created for the current view, and cleared in
     * onDestroyView so a new view builds them again.
     */
    private boolean isMeasured;
    private TimerTask timerTask;
    /**
     * One timer lives for the whole fragment instance and is cancelled only in onDestroy. A
     * cancelled Timer cannot schedule again, so handleTimeTask checks isAdded before scheduling.
     */
    private final Timer timer = new Timer();
    /**
     * Created in onCreateView on the main thread, so messages sent from the timer thread are
     * handled on the main thread, where the pager may be touched.
     */
    private MyHandler handler;
    private ParticleSystem particleSystem1,particleSystem2,particleSystem4,particleSystem3,particleSystem5;
    /**
     * Filled in onActivityCreated, which runs after onCreateView and before onResume, so the
     * arrays are ready before the pre-draw listener builds particle systems from them.
     */
    private Drawable[] drawables,meteorDrawables;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.forum_index_fragment, container, false);
        // The presenter is reused when only the view is recreated, so the data it holds survives
        // that.
        if (forumIndexPresenter == null) {
            forumIndexPresenter = new ForumIndexPresenter(this);
        }
        forumIndexPresenter.init();
        handler = new MyHandler(this);
        // initView needs the handler field and the initialised presenter, since it takes the
        // adapters from the presenter.
        initView(view);
        // These four requests match the ones pull-to-refresh sends in initView, so first load and
        // manual refresh fetch the same data.
        forumIndexPresenter.getOfficialBlessingsData();
        forumIndexPresenter.getSpecialBlessing();
        forumIndexPresenter.checkToken();
        forumIndexPresenter.getUserBlessingsData(Integer.MAX_VALUE,10);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        drawables = new Drawable[]{
                getResources().getDrawable(R.drawable.hongse),
                getResources().getDrawable(R.drawable.huangse),
                getResources().getDrawable(R.drawable.lanse),
                getResources().getDrawable(R.drawable.baise),
                getResources().getDrawable(R.drawable.lvse)
        };
        meteorDrawables = new Drawable[]{
              getResources().getDrawable(R.drawable.yu_baise),
              getResources().getDrawable(R.drawable.yu_hong),
              getResources().getDrawable(R.drawable.yu_huangse),
              getResources().getDrawable(R.drawable.yu_lanse),
              getResources().getDrawable(R.drawable.yu_lvse),
        };
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // This callback can use the presenter before onCreateView has made it, so it creates the
        // presenter when it is missing.
        if (forumIndexPresenter == null) {
            forumIndexPresenter = new ForumIndexPresenter(this);
        }
        forumIndexPresenter.setHide(hidden);
        if (!hidden) {
            // Data is reloaded only when the fragment becomes visible, not when it is hidden.
            forumIndexPresenter.handleRefreshData();
        }
    }

    private void initView(View view) {
        fabBtn = (ImageView) view.findViewById(R.id.fab_btn);
        fabBtn.setVisibility(View.GONE);
        failedLoadLayout = (LinearLayout) view.findViewById(R.id.load_error);
        refreshLayout = (VpSwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.oriange));
        bbcList = (RecyclerView) view.findViewById(R.id.recycler_list);
        bbcList.setNestedScrollingEnabled(false);
        // The adapter is owned by the presenter, which keeps the list data; the fragment only
        // attaches it and forwards events by adapter position.
        bbcList.addItemDecoration(new DividerItemDecoration(getActivity(), 1, 1));
        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        bbcList.setLayoutManager(linearLayoutManager);
        bbcRecyclerViewAdapter = forumIndexPresenter.getBBCRecyclerViewAdapter();
        bbcList.setAdapter(bbcRecyclerViewAdapter);
        bbcRecyclerViewAdapter.notifyDataSetChanged();
        bbcRecyclerViewAdapter.setRecyclerItemClickListener(new BBCRecyclerViewAdapter.RecyclerItemClickListener() {
            @Override
            public void OnItemClick(View v, int pos, boolean isBless) {
                forumIndexPresenter.handleRecycleItemClick(pos);
            }

            @Override
            public void OnLongItemClick(View v, int pos) {

            }

            @Override
            public void handleGoodCountClick(View v, int pos, int witch) {
                // A witch value of 0 removes a like and any other value adds one; the presenter
                // then reports back through handleAddGoodBless or handleDelGoodBless.
                if (witch == 0) {
                    forumIndexPresenter.delGoodBless(pos);
                } else {
                    forumIndexPresenter.addGoodBless(pos);
                }
            }

            @Override
            public void doAuthentication() {
                // getPopWindow dims the activity window to 0.6 alpha, and this dismiss listener
                // puts it back to 1.0 however the popup closes.
                popupWindow = getPopWindow();
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams wmlp = getActivity().getWindow().getAttributes();
                        wmlp.alpha = 1.0F;
                        getActivity().getWindow().setAttributes(wmlp);
                    }
                });
            }
        });
        bbcList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                forumIndexPresenter.handleRecycleScroll(newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Each scroll step gives the presenter the last visible adapter position, which it
                // can use together with the scroll state reported just above.
                forumIndexPresenter.setLastVisibleItem(linearLayoutManager.findLastVisibleItemPosition());
            }
        });
        // The header is inflated against the root view and set on the adapter, so it scrolls as
        // part of the list rather than sitting above it.
        bbcRecyclerViewAdapter.setHeaderView(getHeaderView((ViewGroup) view));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                forumIndexPresenter.getOfficialBlessingsData();
                forumIndexPresenter.getSpecialBlessing();
                forumIndexPresenter.checkToken();
                forumIndexPresenter.getUserBlessingsData(Integer.MAX_VALUE,10);
            }
        });
        fabBtn.setOnClickListener(this);

    }

    /**
     * Builds the list header and stores its child views in fields that the presenter callbacks use
     * later. It must run after the presenter exists, because both pager adapters come from it.
     */
    private View getHeaderView(ViewGroup viewGroup) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.bbc_header_layout, viewGroup, false);
        officialImage = (ImageView) view.findViewById(R.id.official_image);
        officialLayout = (RelativeLayout) view.findViewById(R.id.official_activity_layout);
        specialLayout = (RelativeLayout) view.findViewById(R.id.special_blessing_layout);
        topView = view.findViewById(R.id.view_top);
        endview = view.findViewById(R.id.my_image_view);
        // This group is both a click target for publishing and the parent that the particle
        // systems draw into in onResume.
        this.viewGroup = (ViewGroup) view.findViewById(R.id.view_group);
        this.viewGroup.setOnClickListener(this);
        RelativeLayout animator3D = (RelativeLayout) view.findViewById(R.id.rl_3d_animator);
        ViewGroup.LayoutParams layoutParams = animator3D.getLayoutParams();
        // The animation area keeps a 4:3 shape from the screen width; a 1080 px wide screen gives
        // 1080 * 3 / 4 = 810 px.
        layoutParams.height = (int) (ToolUtils.getScreenWidth(getActivity()) * 3.0f / 4.0f);
        animator3D.setLayoutParams(layoutParams);
        specialLayout.setOnClickListener(this);
        officialLayout.setOnClickListener(this);
        indicatorOne = (ImageView) view.findViewById(R.id.indicator_one);
        indicatorTwo = (ImageView) view.findViewById(R.id.indicator_two);
        indicatorThree = (ImageView) view.findViewById(R.id.indicator_three);
        viewPager = (ViewPager) view.findViewById(R.id.blessing_page);
        answerViewPager = (ViewPager) view.findViewById(R.id.answer_page);
        answerLayout = (RelativeLayout) view.findViewById(R.id.enter_layout);
        answerLayout.setOnClickListener(this);
        blessingPageAdapter = forumIndexPresenter.getSpecialBlessingPageAdapter();
        viewPager.setAdapter(blessingPageAdapter);
        answerPagerAdapter = forumIndexPresenter.getAnswerTrendPageAdapter();
        answerViewPager.setAdapter(answerPagerAdapter);
        // Both pager listeners pass selection and scroll state to the presenter, which works out
        // the next index that the timer tick and the current-item setters then use.
        setViewpagerLooper();
        setAnswerViewpagerLooper();
        return view;
    }

    private void setViewpagerLooper() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                forumIndexPresenter.handleViewPagerSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                forumIndexPresenter.handlePageScrollStateChanged(state);
            }
        });
    }


    /**
     * Any popup still showing is dismissed first, so repeated calls never stack two popups. The
     * new popup is stored in the field, which the button handlers and the caller in initView both
     * use.
     */
    public PopupWindow getPopWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // Inflated with no parent because PopupWindow supplies its own container.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.authentication_pop_layout, null);
        TextView sureBtn = (TextView) view.findViewById(R.id.sure_btn);
        TextView cancelBtn = (TextView) view.findViewById(R.id.cancel_btn);
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the authentication screen with isNeeded set to true, then closes the
                // popup, which fires the alpha-restoring dismiss listener.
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
        // Width and height come from dimension resources instead of wrap_content, so the popup
        // size does not depend on its content.
        popupWindow = new PopupWindow(view, (int)getResources().getDimension(R.dimen.seventy_five_w), (int) getResources().getDimension(R.dimen.twenty_five_h));
        // Focusable together with a background drawable lets the back key and outside touches
        // close the popup as well as the two buttons.
        popupWindow.setFocusable(true);
        WindowManager.LayoutParams wmlp = getActivity().getWindow().getAttributes();
        // Dims the whole activity while the popup is open; only the dismiss listener set in
        // initView restores it.
        wmlp.alpha = 0.6f;
        getActivity().getWindow().setAttributes(wmlp);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.showAtLocation(refreshLayout, Gravity.CENTER |
                Gravity.CENTER, 0, 0);
        return popupWindow;
    }

    private void setAnswerViewpagerLooper() {
        answerViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                forumIndexPresenter.handleAnswerViewPagerSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                forumIndexPresenter.handleAnswerPageScrollStateChanged(state);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs on every return to the screen, so a listener is added each time; the
        // isMeasured flag and the null checks keep each particle system created only once per
        // view.
        forumIndexPresenter.handleOnResume();
        endview.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Particle systems need measured views, so they are created on the first pre-draw pass
                if(!isMeasured){
                    if(particleSystem1==null){
                        // Five systems share viewGroup as parent and topView and endview as
                        // anchors, which are only measured by draw time. Each is built with a
                        // maximum particle count, a drawable set and a particle lifetime in
                        // milliseconds; particleSystem5 uses Long.MAX_VALUE for a lifetime that
                        // does not run out.
                        particleSystem1 = new ParticleSystem(viewGroup, 100, drawables, 5000);
                        // The angle range is pinned to 90 to 90 degrees, so these particles all
                        // leave in one direction at speeds chosen between the two values given.
                        particleSystem1.setSpeedModuleAndAngleRange(0.03f, 0.045f, 90, 90)
                                .setFadeOut(200, new AccelerateInterpolator()).setAcceleration(0.000001f, 90)
                                .setScaleRange( 0.1f,0.3f)
                                .addInitializer(new StratLocationParticeInitinalizer(topView, 80))
                                .addModifier(new LocationModifier(endview)).addModifier(new FlickerModifiler(100,255)).emitWithGravity(1);
                    }
                    if(particleSystem2==null){
                        particleSystem2 = new ParticleSystem(viewGroup, 500, new Drawable[]{getResources().getDrawable(R.drawable.yu_baise)}, 10000);
                        particleSystem2.setSpeedModuleAndAngleRange(0.037f, 0.04f, 90, 90)
                                .setFadeOut(200, new AccelerateInterpolator())
                                .setScaleRange(0.8f,1.2f).addInitializer(new MeteorParticleInitializer(50))
                                .addInitializer(new StratLocationParticeInitinalizer(topView, 80))
                                .addModifier(new LightParticeModiflier(endview)).emitWithGravity(3);
                    }
                    if(particleSystem4==null){
                        particleSystem4 = new ParticleSystem(viewGroup, 10, meteorDrawables, 1000);
                        particleSystem4.setSpeedModuleAndAngleRange(0.15f, 0.4f, 90, 90)
                                .setFadeOut(200, new AccelerateInterpolator())
                                .setScaleRange(0.5f,0.8f).addInitializer(new MeteorParticleInitializer(5))
                                .addInitializer(new StratLocationParticeInitinalizer(topView, 80))
                                .addModifier(new MeteorParticeModifoler(endview))
                                .emitWithGravity(2);
                    }
                    if(particleSystem3==null){
                        particleSystem3 = new ParticleSystem(viewGroup, 5, drawables, 5000);
                        particleSystem3.setSpeedModuleAndAngleRange(0.01f, 0.05f, 90, 90)
                                .setFadeOut(200, new AccelerateInterpolator()).setAcceleration(0.000001f, 90)
                                .setScaleRange( 0.1f,0.3f)
                                .addInitializer(new StratLocationParticeInitinalizer(topView, 80))
                                .addModifier(new LocationModifier(endview)).emitWithGravity(1);
                    }
                    if(particleSystem5==null){
                        particleSystem5 = new ParticleSystem(viewGroup, 10, drawables, Long.MAX_VALUE);
                        particleSystem5.addInitializer(new BallParticeInitinalizer()).addModifier(new BallParticeModifliter())
                                .emitWithGravity(10);
                    }
                    isMeasured = true;
                }
                // Returning true lets the current frame draw normally.
                return true;
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Every system is cancelled and cleared, and isMeasured is reset, so the next view built
        // for this fragment starts fresh on its first pre-draw.
        super.onDestroyView();
        if(particleSystem1!=null){
            particleSystem1.cancel();
        }
        if(particleSystem2!=null){
            particleSystem2.cancel();
        }
        if(particleSystem3!=null){
            particleSystem3.cancel();
        }
        if(particleSystem4!=null){
            particleSystem4.cancel();
        }
        if(particleSystem5!=null){
            particleSystem5.cancel();
        }
        particleSystem1 = null;
        particleSystem2 = null;
        particleSystem3 = null;
        particleSystem4 = null;
        particleSystem5 = null;
        isMeasured = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer thread; any later handleTimeTask call returns early through its isAdded
        // check.
        timer.cancel();
    }

    @Override
    public void showIndicatorByPos(int pos) {
        // Positions 1 to 3 each highlight one of the three indicators and reset the other two;
        // position 0 or any other value leaves them as they are.
        switch (pos) {
            case 0:
                break;
            case 1:
                indicatorOne.setImageResource(R.drawable.indicator_pre);
                indicatorTwo.setImageResource(R.drawable.indicator_nor);
                indicatorThree.setImageResource(R.drawable.indicator_nor);
                break;
            case 2:
                indicatorOne.setImageResource(R.drawable.indicator_nor);
                indicatorTwo.setImageResource(R.drawable.indicator_pre);
                indicatorThree.setImageResource(R.drawable.indicator_nor);
                break;
            case 3:
                indicatorOne.setImageResource(R.drawable.indicator_nor);
                indicatorTwo.setImageResource(R.drawable.indicator_nor);
                indicatorThree.setImageResource(R.drawable.indicator_pre);
                break;
        }

    }


    @Override
    public void setAnswerViewPager(boolean isShowItem) {
        // A fresh adapter is fetched from the presenter and set again rather than only notified.
        // When isShowItem is true the pager jumps to page 1 without animation.
        answerPagerAdapter = forumIndexPresenter.getAnswerTrendPageAdapter();
        answerViewPager.setAdapter(answerPagerAdapter);
        if(isShowItem){
            answerViewPager.setCurrentItem(1,false);
        }
    }

    @Override
    public void setErrorLayoutVisibility(int visibility) {
        // Visibility is only set when it differs from the current value, so repeated calls in the
        // same state do nothing.
        if (failedLoadLayout.getVisibility() != visibility) {
            failedLoadLayout.setVisibility(visibility);
        }
    }

    @Override
    public void handleAddGoodBless(int blessingId, boolean isBless) {
        // The adapter updates the count for the given blessing id; the bless flag is passed
        // through unchanged.
        bbcRecyclerViewAdapter.addOne(blessingId, isBless);
    }

    @Override
    public void handleDelGoodBless(int blessingId, boolean isBless) {
        bbcRecyclerViewAdapter.subOne(blessingId, isBless);
    }

    @Override
    public int getFirstVisibilityPosition() {
        // Returns -1 when the layout manager has not been made yet, meaning initView has not run.
        return linearLayoutManager!=null?linearLayoutManager.findFirstVisibleItemPosition():-1;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen clears any pending toast and stops the pager timer. The timer itself
        // stays alive, so handleTimeTask can schedule a new task later.
        ToastUtil.cancelToast();
        if (timerTask != null) {
            timerTask.cancel();
        }
        forumIndexPresenter.setIsShouldShow(true);
    }

    @Override
    public void onClick(View v) {
        // The floating button and the header group share one publish path. Both request codes are
        // passed to startActivityForResult, but only 4369 is checked in onActivityResult.
        switch (v.getId()) {
            case R.id.fab_btn:
            case R.id.view_group:
                // A stored userInfo string counts as logged in; when the preference is missing,
                // getUserInfo returns null and the login screen opens instead.
                if (getUserInfo() != null) {
                    Intent intent = new Intent(getActivity(), PublishJiaChiActivity.class);
                    startActivityForResult(intent, 4370);
                } else {
                    // Not logged in: log in first, then publish (see onActivityResult)
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 4369);
                }

                break;
            case R.id.official_activity_layout:
                // Navigation between forum screens is left to the parent; if the parent is not a
                // ForumFragment, the click does nothing.
                if (getParentFragment() instanceof ForumFragment) {
                    ((ForumFragment) getParentFragment()).showOfficialFragment();
                }
                break;
            case R.id.special_blessing_layout:
                // The presenter is told first, then the parent fragment is asked to show the
                // blessing screen.
                forumIndexPresenter.handleIsSpecial();
                showBlessingFragment();
                break;
            case R.id.enter_layout:
                showAnswerFragment();
                break;

        }
    }

    /**
     * Like the official banner click, this only works when the parent is a ForumFragment.
     */
    private void showAnswerFragment() {
        if(getParentFragment() instanceof ForumFragment){
            ((ForumFragment) getParentFragment()).showAnswerFragment();
        }
    }

    @Override
    public void showBlessingFragment() {
        if (getParentFragment() instanceof ForumFragment) {
            ((ForumFragment) getParentFragment()).showBlessingFragment();
        }
    }

    @Override
    public void reLogin() {
        // Started without a request code, so no login result comes back to onActivityResult from
        // this path.
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

    @Override
    public Drawable getDefaultDrawable() {
        return getResources().getDrawable(R.drawable.default_image);
    }

    @Override
    public void setRefreshLayoutRefreshing(boolean refreshLayoutRefreshing) {
        // Only starts the spinner when it is not already refreshing; the offset runs from 0 to 60
        // dp, so a refresh started from code shows the spinner below the top edge.
        if (refreshLayoutRefreshing) {
            if (!refreshLayout.isRefreshing()) {
                refreshLayout.setProgressViewOffset(false, 0, DensityUtil.dip2px(MyApplication.getMyApplication(), 60));
                refreshLayout.setRefreshing(true);
            }
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public ImageView getOfficialImageView() {
        return officialImage;
    }

    @Override
    public void setViewPager(boolean isShowItem) {
        // Same approach as setAnswerViewPager: reset the adapter from the presenter, and jump to
        // page 1 without animation when isShowItem is true.
        blessingPageAdapter = forumIndexPresenter.getSpecialBlessingPageAdapter();
        viewPager.setAdapter(blessingPageAdapter);
        if (isShowItem) {
            viewPager.setCurrentItem(1, false);
        }
    }

    @Override
    public FragmentManager getChildFragmentManagerMethod() {
        return getChildFragmentManager();
    }

    @Override
    public void handleTimeTask() {
        // A reply that arrives after onDestroy finds the timer cancelled, and scheduling on it
        // would throw.
        if (!isAdded()) {
            return;
        }
        // A TimerTask cannot be scheduled twice, so any old task is cancelled and a new one is
        // made for each call.
        if (timerTask != null) {
            timerTask.cancel();
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread, where the presenter advances its index; the view
                // change is sent as message 0x101 to the main-thread handler.
                forumIndexPresenter.plusMaxIndex();
                handler.sendEmptyMessage(0x101);
            }
        };
        // First tick after 5000 ms, then one every 5000 ms until the task or the timer is
        // cancelled.
        timer.schedule(timerTask, 5000, 5000);
    }

    @Override
    public Context getActivityView() {
        return getActivity();
    }

    @Override
    public void goPlusInfoActivity(JiaChiEntity jiaChiEntity) {
        Intent intent = new Intent(getActivity(), PlusInfoActivity.class);
        // PlusInfoActivity gets the source marker "index" under the key witch, together with the
        // selected entity.
        intent.putExtra("witch", "index");
        intent.putExtra("jiaChiEntity", jiaChiEntity);
        startActivity(intent);
    }

    @Override
    public int getRecycleCount() {
        return bbcRecyclerViewAdapter.getItemCount();
    }

    @Override
    public boolean getRefreshState() {
        return refreshLayout.isRefreshing();
    }

    @Override
    public void notifyDataSetChanged() {
        bbcRecyclerViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void setViewPagerCurrentItem(int mainIndex, boolean isShowItem) {
        // Jumps without animation, unlike the timer tick in MyHandler, which calls the
        // single-argument setCurrentItem.
        viewPager.setCurrentItem(mainIndex, false);
    }

    @Override
    public void setAnswerViewPagerCurrentItem(int mainAnswerIndex) {
        answerViewPager.setCurrentItem(mainAnswerIndex,false);
    }

    @Override
    public void onVisibilityNotify() {
        // Called by the parent fragment; it reloads data the same way a show in onHiddenChanged
        // does.
        forumIndexPresenter.handleRefreshData();
    }

    private String getUserInfo() {
        return MyApplication.getMyApplication().getSharedPreferences().getString("userInfo",null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful login from the publish path goes straight on to the publish screen; a
        // cancelled login shows a toast.
        if(requestCode==4369&&resultCode==Activity.RESULT_OK){
            startActivity(new Intent(getActivity(),PublishJiaChiActivity.class));
        }else if(requestCode==4369&&resultCode==Activity.RESULT_CANCELED){
            ToastUtil.showToast("取消登录！");
        }
    }

    /**
     * Holds the fragment through a WeakReference, so a queued message does not by itself keep the
     * fragment reachable.
     */
    class MyHandler extends Handler {
        WeakReference<ForumIndexFragment> weakReference;

        MyHandler(ForumIndexFragment forumIndexFragment) {
            weakReference = new WeakReference<ForumIndexFragment>(forumIndexFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // The fragment may already be gone here, so get() can return null.
            ForumIndexFragment forumIndexFragment = weakReference.get();
            switch (msg.what) {
                // Timer tick: move the blessing pager to the next page
                case 0x101: {
                    try {
                        // The presenter supplies the index after plusMaxIndex has moved it on; any
                        // exception from the page change is caught and only its trace is printed.
                        forumIndexFragment.viewPager.setCurrentItem(forumIndexPresenter.getMainIndex());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    }

    /**
     * A single-method callback for opening the official screen.
     */
    public interface HandleOfficialImageClick {
        void showOfficialFragment();
    }

    /**
     * A single-method callback for opening the blessing screen.
     */
    public interface HandleBlessingFragmentClick {
        void showBlessingFragment();
    }
}
