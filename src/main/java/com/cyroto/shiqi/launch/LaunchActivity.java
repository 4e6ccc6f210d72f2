/*
 * Splash screen that wipes stored preferences when the app version number rises, records the
 * measured height of a text view after its first layout, and after one second opens MainActivity
 * and finishes itself. If the activity was brought to the front of an existing task, it finishes
 * at once and no other step runs. Preferences are read and written through the SharedPreferences
 * and editor held by MyApplication, so the version reset and the saved height go to that store.
 */
package com.cyroto.shiqi.launch;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyroto.shiqi.MainActivity;
import com.cyroto.shiqi.R;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.util.StatusBarUtil;
import com.cyroto.shiqi.util.ToolUtils;

public class LaunchActivity extends AppCompatActivity {
    private TextView index;
    private ImageView imageView;
    private TextView heightText;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //关闭主页重复显示
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // Returning right after finish() skips the layout, the version check and the delayed
            // start, so only one splash flow runs.
            finish();
            return;
        }
        StatusBarUtil.setTranslucentStatus(this, android.R.color.transparent);
        setContentView(R.layout.activity_launch);

        index = (TextView) findViewById(R.id.bbc_title);
        heightText = (TextView) findViewById(R.id.height_text);

        sharedPreferences = MyApplication.getMyApplication().getSharedPreferences();
        editor =  MyApplication.getMyApplication().getEditor();

        //用一个SharedPreferences 来作为app版本号，如果版本号发生变化，将清除sharedPreferences的信息
        int preVersion = sharedPreferences.getInt("app_version", -1);
        int curVersion = ToolUtils.getVersion(this);
        // preVersion is -1 when the key was never written, as on a first launch; a stored 3 with
        // current 4 also clears, while equal versions keep every stored value.
        if (preVersion == -1 || preVersion < curVersion) {
            // Within one commit, clear() is applied before the puts, so the new version number
            // survives the wipe.
            editor.clear();
            editor.putInt("app_version",curVersion);
            editor.commit();
        }
        //布局完成后保存heightText的高度
        if (heightText != null) {
            ViewTreeObserver viewTreeObserver = heightText.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removing the listener on its first call means the height is stored once;
                    // getHeight() only holds a measured value after layout, which is why the read
                    // waits for this callback.
                    heightText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    editor.putInt("heightText",heightText.getHeight()).commit();
                }
            });
        }

        imageView = (ImageView) findViewById(R.id.image);

        // After 1000 ms on the UI thread MainActivity starts and this activity finishes, so back
        // navigation does not return to the splash.
        imageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }, 1000);

    }
}
