/*
 * Builds the about screen: a toolbar whose navigation button closes the screen, a line with the
 * app name and the version from ToolUtils, and two rows that open the version check and the
 * registration terms. Nothing is kept between taps; each row just starts its activity.
 */
package com.cyroto.shiqi.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.util.ToolUtils;

/**
 * 关于我们：版本号，检查更新与注册协议的入口
 */
public class AboutUsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar becomes the action bar first, then gets the back icon and its click handler.
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.white_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish returns to whichever screen started this one.
                finish();
            }
        });
        ((TextView) findViewById(R.id.version_text)).setText(getString(R.string.app_name) + " " + ToolUtils.getVersionName(this));
        findViewById(R.id.check_version).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new version-check screen; this screen stays below it on the
                // back stack.
                startActivity(new Intent(AboutUsActivity.this, CheckVersionActivity.class));
            }
        });
        findViewById(R.id.app_clause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The terms screen is the same AppClauseActivity reachable from elsewhere, closed
                // by its own back icon.
                startActivity(new Intent(AboutUsActivity.this, AppClauseActivity.class));
            }
        });
    }
}
