/*
 * Checks and saves a new nickname. setNiceNameData puts the current name into both the view and
 * the model. handleSaveBtnClick checks the typed text and asks EditUserInfoModel for a request
 * only if the name really changed, and the token callbacks end in changeNickNameMethod. doSavePre,
 * doFailedSave and doSucceedSave are the hooks that open and close the loading dialog and close
 * the screen after a save.
 */
package com.cyroto.shiqi.user.presenter;

import android.text.TextUtils;

import com.cyroto.shiqi.presenter.IPresenter;
import com.cyroto.shiqi.user.model.EditUserInfoModel;
import com.cyroto.shiqi.user.view.IEditUserInfoView;
import com.cyroto.shiqi.util.ToastUtil;
import com.cyroto.shiqi.util.ToolUtils;

/**
 * Description：个人信息修改
 */
public class EditUserInfoPresenter implements IPresenter {
    private IEditUserInfoView iEditUserInfoView;

    private EditUserInfoModel editUserInfoModel;

    public EditUserInfoPresenter(IEditUserInfoView iEditUserInfoView) {
        this.iEditUserInfoView = iEditUserInfoView;
        this.editUserInfoModel = new EditUserInfoModel();
    }

    /**
     * 初始化
     */
    public void init() {
        editUserInfoModel.init();
    }

    /**
     * 初始化数据
     */
    public void setNiceNameData(String niceNameData) {
        iEditUserInfoView.setNickName(niceNameData);
        // The model's copy is the baseline that the save button compares against to spot an
        // unchanged name.
        editUserInfoModel.setNickName(niceNameData);
    }

    /**
     * 保存按钮点击事件
     */
    public void handleSaveBtnClick() {
        // Allowed lengths are 2 to 20 characters, counted before trimming. For example, "a" is too
        // short and a 21-character name is too long. Only a name within that range is checked for
        // special symbols.
        if (TextUtils.isEmpty(getNickNameText())) {
            ToastUtil.showToast("请输入昵称");
        }else if(getNickNameText().length()<2) {
            ToastUtil.showToast("昵称过短，请修改后重试");
        }else if(getNickNameText().length()>20){
            ToastUtil.showToast("昵称过长，请修改后重试");
        } else {
            if (!ToolUtils.isQualifiedName(getNickNameText())) {
                ToastUtil.showToast("昵称中包含特殊符号，请修改后重试");
            } else {
                // If the trimmed text equals the stored name, nothing changed, so the screen
                // closes without a network request.
                if (getNickNameText().trim().equals(editUserInfoModel.getNickName())) {
                    iEditUserInfoView.finishSelf();
                } else {
                    editUserInfoModel.handleNetWork("", this, true);
                }
            }
        }
    }


    public String getNickNameText() {
        return iEditUserInfoView.getNickNameText();
    }

    /**
     * 网络提交前触发
     */
    public void doSavePre() {
        iEditUserInfoView.showLoadingDialog();
    }

    /**
     * 网络提交失败时触发
     */
    public void doFailedSave() {
        iEditUserInfoView.closeLoadingDialog();
    }

    /**
     * 网络提交成功时触发
     */
    public void doSucceedSave() {
        iEditUserInfoView.closeLoadingDialog();
        iEditUserInfoView.finishSelf();
    }

    @Override
    public void onSucceedGetToken(String token,IPresenter iPresenter,String type) {
        // The token and the calling presenter are passed on to the model unchanged; type is not
        // used.
        editUserInfoModel.doSucceedToken(token,iPresenter);
    }

    @Override
    public void onFailedGetToken(IPresenter iPresenter) {

    }

    @Override
    public void onCorrectToken(String token, String type) {
        // type is ignored here, so every correct token leads straight to the nickname change.
        editUserInfoModel.changeNickNameMethod(this,token,true);
    }

    @Override
    public void reLogin() {
        iEditUserInfoView.reLogin();
    }
}
