/*
 * Demo screen that loads one network image through Volley. The application's shared request queue
 * and a BitmapCache feed an ImageLoader, which a NetworkImageView uses to fetch and show the URL.
 * Two static helpers ask the ActivityManager for the top running task and compare its package with
 * the app's own to tell whether the app is in the foreground.
 */
package com.cyroto.shiqi;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.util.BitmapCache;

import java.util.List;

public class TestActivity extends AppCompatActivity implements View.OnClickListener {
    private Button btnWeather;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        btnWeather = (Button) findViewById(R.id.btn_weather);
        btnWeather.setOnClickListener(this);

        // The queue is taken from the application object rather than created for this activity.
        RequestQueue requestQueue = MyApplication.getMyApplication().getRequestQueue();

        // 初始化ImageLoader
        ImageLoader imageLoader = new ImageLoader(requestQueue, new BitmapCache());

        // 通过NetworkImageView异步加载网络图片，而不需要在界面中定义一个ImageView控件
        NetworkImageView networkImageView = (NetworkImageView) findViewById(R.id.net_image);
        // The ImageLoader looks in BitmapCache first and sends a request through the queue only on
        // a miss.
        networkImageView.setImageUrl("http://img.zcool.cn/community/01c57657b516ea0000018c1b285a05.png@1280w_1l_2o_100sh.png", imageLoader);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 判断app是否处于前台
     */
    public static boolean isAppForgroud(Context context) {
        if (context == null) {
            return false;
        }

        String packName = context.getPackageName();
        // Only the first task in the list is examined. The result is true when that task's top
        // activity belongs to this package, compared ignoring case.
        List<ActivityManager.RunningTaskInfo> rTasks = getRunningTask(context, 1);
        ActivityManager.RunningTaskInfo task = rTasks.get(0);

        if(packName.equalsIgnoreCase(task.topActivity.getPackageName())){
            return true;
        }

        return false;
    }

    /**
     * 获取前台的task应用进程信息
     */
    public static List<ActivityManager.RunningTaskInfo> getRunningTask(Context context, int max) {
        if (context == null) {
            return null;
        }
        ActivityManager mAm = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // The list holds at most one entry, the most recently active task.
        List<ActivityManager.RunningTaskInfo> rTask = mAm.getRunningTasks(1);

        return rTask;
    }
}
