/*
 * Queries the media store for image paths, shows them as a multiple-choice list, and on submit
 * checks the ticked count against the room left before returning them. The "witchActivity" extra
 * picks both the pref key holding the caller's current picture count and the activity class to
 * start.
 */
package com.cyroto.shiqi.forum.plus.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.util.SharedPreferencesUtils;
import com.cyroto.shiqi.util.ToastUtil;

import java.util.ArrayList;

/**
 * Picks pictures from the device's gallery, as many as the caller still has room for (3 less
 * the count the caller keeps in its pref), and hands them back by starting the caller named by extra "witchActivity"
 * again, so that its onNewIntent gets them as the string list "files".
 */
public class ImgFileListActivity extends Activity {
    /**
     * Row i of the list is paths.get(i), so checked positions index straight into this list.
     */
    private final ArrayList<String> paths = new ArrayList<>();
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.img_file_list_layout);
        // Only the DATA column is asked for, so getString(0) is the file path; DATE_ADDED DESC
        // puts the newest pictures first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the list empty rather than failing.
        if (cursor != null) {
            while (cursor.moveToNext()) paths.add(cursor.getString(0));
            cursor.close();
        }
        listView = (ListView) findViewById(R.id.listView);
        // Multiple-choice mode is what makes getCheckedItemPositions record each tick.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, paths));
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnPicks();
            }
        });
    }

    private void returnPicks() {
        ArrayList<String> files = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < paths.size(); i++) {
            // Positions never touched read as false from the SparseBooleanArray, so only ticked
            // rows are collected.
            if (checked.get(i)) files.add(paths.get(i));
        }
        // Example: a stored count of 1 gives room 2, so three ticked pictures show the toast and
        // the screen stays open; a missing pref reads 0, giving room 3.
        int room = 3 - SharedPreferencesUtils.newInstanceSharedPreferences().getInt(sizeKeyOf(getIntent().getStringExtra("witchActivity")), 0);
        if (files.size() > room) {
            ToastUtil.showToast("图片最多只能添加3张");
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(this, callerOf(getIntent().getStringExtra("witchActivity")));
        // CLEAR_TOP with SINGLE_TOP lets an existing caller on the back stack receive the list in
        // onNewIntent instead of a new copy being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putStringArrayListExtra("files", files);
        startActivity(intent);
        finish();
    }

    /**
     * "answer" and any unknown value share the key "imageSize"; the extra must be present, since a
     * switch on a null String throws NullPointerException.
     */
    private static String sizeKeyOf(String witchActivity) {
        switch (witchActivity) {
            case "answerEdit":
                return "answerEditImageSize";
            case "answerReply":
                return "answerReplyImageSize";
            default:
                return "imageSize";
        }
    }

    private static String callerOf(String witchActivity) {
        switch (witchActivity) {
            case "answer":
                return "com.cyroto.shiqi.forum.answer.activity.AnswerPublishActivity";
            case "answerEdit":
                return "com.cyroto.shiqi.forum.answer.activity.AnswerEditActivity";
            case "answerReply":
                return "com.cyroto.shiqi.forum.answer.activity.AnswerReplyActivity";
            default:
                return PublishJiaChiActivity.class.getName();
        }
    }
}
