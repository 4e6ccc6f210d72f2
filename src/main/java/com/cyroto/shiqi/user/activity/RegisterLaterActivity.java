/*
 * Shows the later registration screen, inflating its layout and installing that layout's toolbar
 * as the action bar, with no other behaviour.
 */
package com.cyroto.shiqi.user.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.cyroto.shiqi.R;

public class RegisterLaterActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_later);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }
}
