/*
 * Hosts three tabbed fragments switched by a bottom radio group, and exits the app on a second
 * back press within two seconds. onCreate either builds the fragments or, after recreation, looks
 * up the ones the FragmentManager restored by their tags. The three are added to one container
 * only on first creation and are then toggled by show and hide, never replaced. The radio listener
 * commits one show-and-hide transaction per check change, and the back-key handler keeps the time
 * of the last press in firstTime.
 */
package com.cyroto.shiqi;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cyroto.shiqi.forum.ForumFragment;
import com.cyroto.shiqi.user.MineFragment;
import com.cyroto.shiqi.util.ToastUtil;
import com.cyroto.shiqi.weather.fragment.WeatherFragment;

public class MainActivity extends AppCompatActivity {

    private RadioGroup radioGroup;

    // 创建三个Fragment
    private MineFragment mineFragment;
    private WeatherFragment weatherFragment;
    private ForumFragment forumFragment;
    private RadioButton shiqi;
    /**
     * Time of the last back press that showed the toast; starting at 0 makes the first press
     * always show it.
     */
    private long firstTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // 初始化三个Fragment
        final FragmentManager fragmentManager = getSupportFragmentManager();
        // The FragmentManager re-adds fragments itself on recreation, so making new ones here
        // would leave duplicates stacked in the container.
        if (savedInstanceState != null) {
            // 重建时使用FragmentManager恢复的Fragment
            weatherFragment = (WeatherFragment) fragmentManager.findFragmentByTag("weather");
            mineFragment = (MineFragment) fragmentManager.findFragmentByTag("mine");
            forumFragment = (ForumFragment) fragmentManager.findFragmentByTag("forum");
        } else {
            weatherFragment = new WeatherFragment();
            mineFragment = new MineFragment();
            forumFragment = new ForumFragment();
        }

        // 设置初始化选中按钮 -> 首页
        shiqi = (RadioButton) findViewById(R.id.shiqi);
        // This is checked before the listener is set, so it does not trigger a transaction; the
        // initial transaction below shows the weather tab.
        shiqi.setChecked(true);

        // 第一步：初始化RadioGroup，对radio添加监听事件等
        radioGroup = (RadioGroup) findViewById(R.id.radio_group);

        // 加载初始Fragment
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // 一次性全部添加，后面用到的时候直接show，可以解决Fragment切换时的重复加载问题
        if (savedInstanceState == null) {
            // These tags must match the lookups above so that a recreated activity finds the same
            // fragments.
            transaction.add(R.id.fragment_container, weatherFragment, "weather");
            transaction.add(R.id.fragment_container, mineFragment, "mine");
            transaction.add(R.id.fragment_container, forumFragment, "forum");
        }
        // This runs on every create, so after recreation the weather tab is shown again whichever
        // tab was visible before.
        transaction.show(weatherFragment)
                .hide(mineFragment)
                .hide(forumFragment);
        transaction.commit();

        // 第二步，为底部的按钮配置监听
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // 创建事务
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                // 使用switch来判断跳转到哪一个Fragment
                switch (checkedId) {
                    // Each case shows one fragment and hides the other two; an id outside these
                    // three commits an empty transaction.
                    case R.id.forum:
                        // The forum fragment gets indexStartScrollMid before it is shown, each
                        // time its tab is checked.
                        if (forumFragment != null) {
                            // 回到论坛首页
                            forumFragment.indexStartScrollMid();
                        }
                        transaction.show(forumFragment)
                                .hide(weatherFragment)
                                .hide(mineFragment);
                        break;
                    case R.id.shiqi:
                        transaction.show(weatherFragment)
                                .hide(mineFragment)
                                .hide(forumFragment);
                        break;
                    case R.id.mine:
                        transaction.show(mineFragment)
                                .hide(weatherFragment)
                                .hide(forumFragment);
                        break;
                }

                // 事务结束
                transaction.commit();
            }
        });
    }
    /**
     * 两秒内连按两次返回键退出程序
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                long secondTime = System.currentTimeMillis();
                // A press at t=10000 with firstTime 0 shows the toast and stores 10000. A press at
                // 11500 differs by 1500, which is not over 2000, so the process exits, while a
                // press at 12500 shows the toast again.
                if (secondTime - firstTime > 2000) {
                    // 两次按下的时间差大于两秒
                    ToastUtil.showToast("再按一次退出程序");
                    firstTime = secondTime;
                    // Returning true consumes this press, so the default back handling does not
                    // close the activity.
                    return true;
                } else {
                    // 两次按下的时间差小于两秒，退出
                    System.exit(0);
                }
                break;

            default:
                break;
        }

        // Other keys go to the default handling.
        return super.onKeyUp(keyCode, event);
    }

}
