/*
 * Shows the signed-in user's name and avatar and sends taps on the profile area and six list
 * entries to other screens. onCreateView binds the views, creates the MinePresenter and calls init
 * before any listener can use it; the presenter writes the name back through setUserInfo and draws
 * the avatar into the view it gets from getUserIcon. Each time the fragment resumes or becomes
 * visible again, refresh asks the presenter to reload name and icon, so a login or nickname change
 * made on another screen shows up here.
 */
package com.cyroto.shiqi.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.user.activity.FavoritesForumActivity;
import com.cyroto.shiqi.user.activity.HistoryScanActivity;
import com.cyroto.shiqi.user.activity.LoginActivity;
import com.cyroto.shiqi.user.activity.MyAnswerActivity;
import com.cyroto.shiqi.user.activity.MyBlessesActivity;
import com.cyroto.shiqi.user.activity.MyBlessingActivity;
import com.cyroto.shiqi.user.activity.MyForumsActivity;
import com.cyroto.shiqi.user.activity.UserInfoActivity;
import com.cyroto.shiqi.user.presenter.MinePresenter;
import com.cyroto.shiqi.user.view.IMineView;
import com.cyroto.shiqi.weight.RoundImageView;

/**
 * 我的：用户名与头像（未登录时点击登录，已登录时点击进入个人信息），以及我的帖子、回复、收藏、浏览历史与加持的入口
 */
public class MineFragment extends Fragment implements IMineView {

    /**
     * Handed to the presenter through getUserIcon so it can draw the avatar itself.
     */
    private RoundImageView userIcon;
    private TextView userNameText;
    private MinePresenter minePresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        userIcon = (RoundImageView) view.findViewById(R.id.user_icon);
        userNameText = (TextView) view.findViewById(R.id.user_name);
        minePresenter = new MinePresenter(this);
        // Must run before refresh or the click handlers touch the presenter.
        minePresenter.init();
        view.findViewById(R.id.user_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at click time, so it reflects the latest state; a null user info opens
                // login, anything else opens the profile screen.
                if (minePresenter.getUserInfo() == null) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), UserInfoActivity.class));
                }
            }
        });
        // Parallel to screens: index i here opens screens[i], e.g. R.id.history_scan at index 3
        // opens HistoryScanActivity. The loop runs over entries.length, so both arrays must stay
        // the same length and order.
        int[] entries = {R.id.my_forums, R.id.my_answer, R.id.favorites_forum, R.id.history_scan,
                R.id.my_blessing, R.id.my_blesses};
        final Class<?>[] screens = {MyForumsActivity.class, MyAnswerActivity.class, FavoritesForumActivity.class,
                HistoryScanActivity.class, MyBlessingActivity.class, MyBlessesActivity.class};
        for (int i = 0; i < entries.length; i++) {
            // A final local per iteration is needed because the anonymous listener cannot capture
            // the changing loop index.
            final Class<?> screen = screens[i];
            view.findViewById(entries[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), screen));
                }
            });
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * 登录状态可能在其他页面改变，切回本页时刷新
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refresh();
        }
    }

    /**
     * Both calls go to the presenter, which pushes results back through setUserInfo and
     * getUserIcon.
     */
    private void refresh() {
        minePresenter.setUserInfo();
        minePresenter.showUserIcon();
    }

    @Override
    public RoundImageView getUserIcon() {
        return userIcon;
    }

    @Override
    public void setUserInfo(String userInfo) {
        userNameText.setText(userInfo);
    }
}
