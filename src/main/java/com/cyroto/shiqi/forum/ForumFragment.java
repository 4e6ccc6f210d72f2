/*
 * Hosts the forum screen as four child pages (index, answer, blessing, official) stacked in one
 * container. It switches between them by showing one page and hiding the other three, then turns
 * the matching title white and dims the rest. Taps on the four title layouts go to onClick, while
 * showBlessingFragment, showOfficialFragment and showAnswerFragment switch pages from code and
 * indexStartScrollMid reuses the index tap. currentPageIndex records the visible page, so that
 * when this fragment is unhidden, onHiddenChanged can read a shared preference flag and ask the
 * index or blessing page to refresh. initView must run before any switch, because it sets up the
 * child fragment manager and the page fields that every switch uses.
 */
package com.cyroto.shiqi.forum;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.forum.adapter.TitleRecyclerViewAdapter;
import com.cyroto.shiqi.forum.fragment.ForumAnswerFragment;
import com.cyroto.shiqi.forum.fragment.ForumBlessingFragment;
import com.cyroto.shiqi.forum.fragment.ForumIndexFragment;
import com.cyroto.shiqi.forum.fragment.ForumOfficialFragment;
import com.cyroto.shiqi.util.SharedPreferencesUtils;

/**
 * The two ForumIndexFragment callbacks are met by showBlessingFragment and showOfficialFragment,
 * and onClick serves all four title layouts.
 */
public class ForumFragment extends Fragment implements View.OnClickListener,ForumIndexFragment.HandleBlessingFragmentClick,ForumIndexFragment.HandleOfficialImageClick {


    /**
     * Title texts of the four tabs: the selected one is coloured white and the others
     * alpha_title_white, all at the twenty_size dimension.
     */
    private TextView index;
    private TextView plus;
    private TextView official;
    private TextView answer;
    /**
     * Clickable containers around the titles; their ids pick the branch taken in onClick.
     */
    private RelativeLayout indexLayout;
    private RelativeLayout answerLayout;
    private RelativeLayout plusLayout;
    private RelativeLayout officialLayout;

    /**
     * Child pages, either created in initView or found again by their tags "index", "bless",
     * "official" and "answer" when the child manager already holds them.
     */
    private ForumIndexFragment forumIndexFragment;
    private ForumBlessingFragment forumBlessingFragment;
    private ForumOfficialFragment forumOfficialFragment;
    private ForumAnswerFragment forumAnswerFragment;
    /**
     * Child fragment manager; it stays null until initView runs, which onHiddenChanged checks
     * before using it.
     */
    private FragmentManager fragmentManager;

    /**
     * Values set in this class: 0 index, 1 answer, 2 blessing, 3 official; only 0 and 2 have a
     * refresh path in onHiddenChanged.
     */
    private int currentPageIndex;  //页面的index;
    private TitleRecyclerViewAdapter titleAdapter;
    /**
     * Mirrors the last value passed to onHiddenChanged.
     */
    private boolean isHide;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching, because the framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.forum_fragment_layout,container,false);
        initView(view);
        return view;
    }

    /**
     * Runs when a show or hide transaction changes this fragment's visibility. On being shown, it
     * checks the "shouldRefresh" preference and notifies only the page recorded in
     * currentPageIndex, looked up by tag in the child manager.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if(hidden){
            isHide = true;
        }else{
            isHide = false;
            if(fragmentManager != null){
                SharedPreferences sharedPreferences = SharedPreferencesUtils.newInstanceSharedPreferences();
                // The default "*" has no "#", so a missing key never triggers a refresh.
                String refreshPageNumbers = sharedPreferences.getString("shouldRefresh","*");
                // Example: a stored value of "#" with currentPageIndex 2 notifies the blessing
                // page; with currentPageIndex 1 or 3 nothing is notified.
                if(refreshPageNumbers.contains("#")){
                    //判断哪一页需要刷新
                    if(currentPageIndex == 0){
                        // Looked up by the same tag initView used; if the manager holds no page
                        // under it, nothing is notified.
                        ForumIndexFragment forumIndexFragment1 = (ForumIndexFragment) fragmentManager.findFragmentByTag("index");
                        if(forumIndexFragment1!=null){
                            forumIndexFragment1.onVisibilityNotify(); //通知刷新
                        }

                    }else if(currentPageIndex == 2){
                        ForumBlessingFragment forumBlessingFragment1 = (ForumBlessingFragment) fragmentManager.findFragmentByTag("bless");
                        if(forumBlessingFragment1 !=null){
                            forumBlessingFragment1.onVisibilityNotify();
                        }
                    }
                }
            }

        }
    }

    /**
     * Binds the tab views, marks the index tab as selected and adds all four child pages in one
     * transaction, reusing the pages the child manager already holds.
     */
    private void initView(View view) {

        index = (TextView)view.findViewById(R.id.bbc_title);
        plus = (TextView)view.findViewById(R.id.jiachi);
        official = (TextView)view.findViewById(R.id.official);
        answer = (TextView)view.findViewById(R.id.answer);
        indexLayout = (RelativeLayout)view.findViewById(R.id.bbc_layout);
        answerLayout = (RelativeLayout)view.findViewById(R.id.answer_layout);
        plusLayout = (RelativeLayout)view.findViewById(R.id.jiachi_layout);
        officialLayout = (RelativeLayout)view.findViewById(R.id.official_layout);
        // Every new view starts on the index page, even when the child pages were found again, and
        // the transaction below shows that page to match.
        currentPageIndex = 0;
        // Only the index title's colour is set here; the other titles keep their colours until a
        // page switch sets them.
        index.setTextSize(TypedValue.COMPLEX_UNIT_PX,getActivity().getResources().getDimension(R.dimen.twenty_size));
        index.setTextColor(getActivity().getResources().getColor(R.color.white));
        plus.setTextSize(TypedValue.COMPLEX_UNIT_PX,getActivity().getResources().getDimension(R.dimen.twenty_size));
        official.setTextSize(TypedValue.COMPLEX_UNIT_PX,getActivity().getResources().getDimension(R.dimen.twenty_size));
        answer.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.twenty_size));

        indexLayout.setOnClickListener(this);
        plusLayout.setOnClickListener(this);
        officialLayout.setOnClickListener(this);
        answerLayout.setOnClickListener(this);//设置监听器

        // The child manager may already hold the pages when this view is rebuilt, and the tag
        // lookup below detects that.
        fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        forumIndexFragment = (ForumIndexFragment) fragmentManager.findFragmentByTag("index");
        // Only the "index" tag is tested. When it is found, the other three pages are looked up by
        // their tags; otherwise all four are created and added under those tags in this one
        // transaction.
        if(forumIndexFragment == null){
            forumIndexFragment = new ForumIndexFragment();
            forumBlessingFragment = new ForumBlessingFragment();
            forumOfficialFragment = new ForumOfficialFragment();
            forumAnswerFragment = new ForumAnswerFragment();
            transaction.add(R.id.fragment_container,forumIndexFragment,"index");
            transaction.add(R.id.fragment_container,forumBlessingFragment,"bless");
            transaction.add(R.id.fragment_container,forumOfficialFragment,"official");
            transaction.add(R.id.fragment_container,forumAnswerFragment,"answer");
        }else{
            forumBlessingFragment = (ForumBlessingFragment) fragmentManager.findFragmentByTag("bless");
            forumOfficialFragment = (ForumOfficialFragment) fragmentManager.findFragmentByTag("official");
            forumAnswerFragment = (ForumAnswerFragment) fragmentManager.findFragmentByTag("answer");
        }
        // Applies to new and found pages alike, so the index page is the one shown after commit.
        transaction.show(forumIndexFragment).hide(forumBlessingFragment).hide(forumOfficialFragment).hide(forumAnswerFragment);

        transaction.commit();

    }


    /** Goes back to the forum's index page, as a tap on its title does. */
    public void indexStartScrollMid() {
        // Passing indexLayout makes onClick take its bbc_layout branch, so this needs initView to
        // have run first.
        onClick(indexLayout);
    }

    @Override
    public void onClick(View v) {
        // One transaction per tap: each branch adds its show and hide steps, and the single commit
        // at the end applies them. An unknown id commits an empty transaction.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        switch (v.getId()){

            // Each branch sets the page number, shows its page and hides the other three. It then
            // gives all titles the same size and colours only the chosen one white.
            case R.id.bbc_layout:
                currentPageIndex = 0;
                index.setTextSize(TypedValue.COMPLEX_UNIT_PX,getActivity().getResources().getDimension(R.dimen.twenty_size));
                plus.setTextSize(TypedValue.COMPLEX_UNIT_PX,getActivity().getResources().getDimension(R.dimen.twenty_size));
                official.setTextSize(TypedValue.COMPLEX_UNIT_PX,getActivity().getResources().getDimension(R.dimen.twenty_size));
                transaction.show(forumIndexFragment).hide(forumBlessingFragment).hide(forumOfficialFragment).hide(forumAnswerFragment);
                index.setTextColor(getActivity().getResources().getColor(R.color.white));
                plus.setTextColor(getActivity().getResources().getColor(R.color.alpha_title_white));
                official.setTextColor(getActivity().getResources().getColor(R.color.alpha_title_white));
                answer.setTextColor(getActivity().getResources().getColor(R.color.alpha_title_white));
                answer.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.twenty_size));

                break;
            case R.id.jiachi_layout:
                currentPageIndex = 2;
                transaction.show(forumBlessingFragment).hide(forumIndexFragment).hide(forumOfficialFragment).hide(forumAnswerFragment);
                index.setTextSize(TypedValue.COMPLEX_UNIT_PX,getActivity().getResources().getDimension(R.dimen.twenty_size));
                plus.setTextSize(TypedValue.COMPLEX_UNIT_PX,getActivity().getResources().getDimension(R.dimen.twenty_size));
                official.setTextSize(TypedValue.COMPLEX_UNIT_PX,getActivity().getResources().getDimension(R.dimen.twenty_size));
                index.setTextColor(getActivity().getResources().getColor(R.color.alpha_title_white));
                plus.setTextColor(getActivity().getResources().getColor(R.color.white));
                official.setTextColor(getActivity().getResources().getColor(R.color.alpha_title_white));
                answer.setTextColor(getActivity().getResources().getColor(R.color.alpha_title_white));
                answer.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.twenty_size));

                break;
            case R.id.official_layout:
                currentPageIndex = 3;
                transaction.show(forumOfficialFragment).hide(forumBlessingFragment).hide(forumIndexFragment).hide(forumAnswerFragment);
                index.setTextSize(TypedValue.COMPLEX_UNIT_PX,getActivity().getResources().getDimension(R.dimen.twenty_size));
                plus.setTextSize(TypedValue.COMPLEX_UNIT_PX,getActivity().getResources().getDimension(R.dimen.twenty_size));
                official.setTextSize(TypedValue.COMPLEX_UNIT_PX,getActivity().getResources().getDimension(R.dimen.twenty_size));
                index.setTextColor(getActivity().getResources().getColor(R.color.alpha_title_white));
                plus.setTextColor(getActivity().getResources().getColor(R.color.alpha_title_white));
                official.setTextColor(getActivity().getResources().getColor(R.color.white));
                answer.setTextColor(getActivity().getResources().getColor(R.color.alpha_title_white));
                answer.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.twenty_size));

                break;
            // Maps to page number 1; this branch has no break of its own and ends at the default
            // break.
            case R.id.answer_layout:
                currentPageIndex = 1;
                transaction.show(forumAnswerFragment).hide(forumBlessingFragment).hide(forumIndexFragment).hide(forumOfficialFragment);
                index.setTextSize(TypedValue.COMPLEX_UNIT_PX,getActivity().getResources().getDimension(R.dimen.twenty_size));
                plus.setTextSize(TypedValue.COMPLEX_UNIT_PX,getActivity().getResources().getDimension(R.dimen.twenty_size));
                official.setTextSize(TypedValue.COMPLEX_UNIT_PX,getActivity().getResources().getDimension(R.dimen.twenty_size));
                answer.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.twenty_size));
                index.setTextColor(getActivity().getResources().getColor(R.color.alpha_title_white));
                plus.setTextColor(getActivity().getResources().getColor(R.color.alpha_title_white));
                official.setTextColor(getActivity().getResources().getColor(R.color.alpha_title_white));
                answer.setTextColor(getActivity().getResources().getColor(R.color.white));



            default:
                break;
        }
        transaction.commit();
    }


    /**
     * Switches to the blessing page with the same steps as its title tap, then calls
     * showFragmentBySpecial on it. Commit schedules the transaction rather than running it at
     * once, so that call happens before the show takes effect.
     */
    @Override
    public void showBlessingFragment() {
        currentPageIndex = 2;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.show(forumBlessingFragment).hide(forumIndexFragment).hide(forumOfficialFragment).hide(forumAnswerFragment);
        transaction.commit();
        index.setTextSize(TypedValue.COMPLEX_UNIT_PX,getActivity().getResources().getDimension(R.dimen.twenty_size));
        plus.setTextSize(TypedValue.COMPLEX_UNIT_PX,getActivity().getResources().getDimension(R.dimen.twenty_size));
        official.setTextSize(TypedValue.COMPLEX_UNIT_PX,getActivity().getResources().getDimension(R.dimen.twenty_size));
        index.setTextColor(getActivity().getResources().getColor(R.color.alpha_title_white));
        plus.setTextColor(getActivity().getResources().getColor(R.color.white));
        official.setTextColor(getActivity().getResources().getColor(R.color.alpha_title_white));
        answer.setTextColor(getActivity().getResources().getColor(R.color.alpha_title_white));
        answer.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.twenty_size));
        if(forumBlessingFragment != null){
            forumBlessingFragment.showFragmentBySpecial();
        }

    }

    /**
     * Switches to the official page with the same steps as a tap on its title, setting page number
     * 3.
     */
    @Override
    public void showOfficialFragment() {
        currentPageIndex = 3;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.show(forumOfficialFragment).hide(forumIndexFragment).hide(forumBlessingFragment).hide(forumAnswerFragment);
        transaction.commit();
        index.setTextSize(TypedValue.COMPLEX_UNIT_PX,getActivity().getResources().getDimension(R.dimen.twenty_size));
        plus.setTextSize(TypedValue.COMPLEX_UNIT_PX,getActivity().getResources().getDimension(R.dimen.twenty_size));
        official.setTextSize(TypedValue.COMPLEX_UNIT_PX,getActivity().getResources().getDimension(R.dimen.twenty_size));
        index.setTextColor(getActivity().getResources().getColor(R.color.alpha_title_white));
        plus.setTextColor(getActivity().getResources().getColor(R.color.alpha_title_white));
        official.setTextColor(getActivity().getResources().getColor(R.color.white));
        answer.setTextColor(getActivity().getResources().getColor(R.color.alpha_title_white));
        answer.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.twenty_size));


    }
    /**
     * Switches to the answer page (number 1) with the same steps as its title tap; unlike the two
     * methods above, it overrides nothing.
     */
    public void  showAnswerFragment(){
        currentPageIndex = 1;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.show(forumAnswerFragment).hide(forumIndexFragment).hide(forumBlessingFragment).hide(forumOfficialFragment);
        transaction.commit();

        index.setTextSize(TypedValue.COMPLEX_UNIT_PX,getActivity().getResources().getDimension(R.dimen.twenty_size));
        plus.setTextSize(TypedValue.COMPLEX_UNIT_PX,getActivity().getResources().getDimension(R.dimen.twenty_size));
        official.setTextSize(TypedValue.COMPLEX_UNIT_PX,getActivity().getResources().getDimension(R.dimen.twenty_size));
        index.setTextColor(getActivity().getResources().getColor(R.color.alpha_title_white));
        plus.setTextColor(getActivity().getResources().getColor(R.color.alpha_title_white));
        official.setTextColor(getActivity().getResources().getColor(R.color.alpha_title_white));
        answer.setTextColor(getActivity().getResources().getColor(R.color.white));
        answer.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.twenty_size));

    }
}
