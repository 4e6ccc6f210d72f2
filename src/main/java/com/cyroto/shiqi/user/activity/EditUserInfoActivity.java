/*
 * Lets the user change the nickname, with EditUserInfoPresenter making the decisions. onCreate
 * builds the shared screen, creates and initialises the presenter, wires the save button to it,
 * then hands it the "nickName" extra, which comes back through setNickName. While saving, the
 * presenter reads getNickNameText and drives the loading dialog, then either finishes this screen
 * or starts login.
 */
package com.cyroto.shiqi.user.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.user.presenter.EditUserInfoPresenter;
import com.cyroto.shiqi.user.view.IEditUserInfoView;
import com.cyroto.shiqi.weight.DialogUtils;

/**
 * 修改昵称：由个人信息页带着当前昵称（extra "nickName"）打开
 */
public class EditUserInfoActivity extends AppCompatActivity implements IEditUserInfoView {
    private EditText nickNameText;
    private Dialog loadingDialog;
    private EditUserInfoPresenter editUserInfoPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserInfoActivity.setUpScreen(this, R.layout.activity_edit_user_info);
        editUserInfoPresenter = new EditUserInfoPresenter(this);
        editUserInfoPresenter.init();
        nickNameText = (EditText) findViewById(R.id.nick_name);
        findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editUserInfoPresenter.handleSaveBtnClick();
            }
        });
        // Runs after nickNameText is found, since the presenter may call setNickName at once;
        // getStringExtra gives null when the extra is absent.
        editUserInfoPresenter.setNiceNameData(getIntent().getStringExtra("nickName"));
    }

    @Override
    public void setNickName(String nickName) {
        nickNameText.setText(nickName);
    }

    @Override
    public String getNickNameText() {
        return nickNameText.getText().toString();
    }

    @Override
    public void finishSelf() {
        finish();
    }

    @Override
    public void showLoadingDialog() {
        // Kept in a field so closeLoadingDialog can close the same dialog later.
        loadingDialog = DialogUtils.showWaitDialog(this, "正在保存...", false, true);
    }

    @Override
    public void closeLoadingDialog() {
        DialogUtils.closeDialog(loadingDialog);
    }

    @Override
    public void reLogin() {
        // This screen is not finished, so backing out of login returns here.
        startActivity(new Intent(this, LoginActivity.class));
    }
}
