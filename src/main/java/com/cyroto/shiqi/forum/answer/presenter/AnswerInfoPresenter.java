/*
 * Runs the detail screen for one question and its answers. The activity passes in the question
 * entity, position, priority and category id, and the presenter keeps them in a model it creates.
 * Every server action goes through the model's handleNetWork with a type string, and
 * onCorrectToken routes on that string to the matching model call. Row actions use "action@index"
 * strings such as "deleteAnswer@3". Question permission and status are read from list entry 0, and
 * entry 1 is treated as the answer in the image and ownership checks. While the list is still
 * empty, several button handlers start a new "edit" fetch instead of acting, guarded by the
 * model's finished-request flag.
 */
package com.cyroto.shiqi.forum.answer.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.cyroto.shiqi.forum.answer.adapter.AnswerInfoAdapter;
import com.cyroto.shiqi.forum.answer.entity.AnswerEntity;
import com.cyroto.shiqi.forum.answer.model.AnswerInfoModel;
import com.cyroto.shiqi.forum.answer.view.IAnswerInfoView;
import com.cyroto.shiqi.presenter.IPresenter;
import com.cyroto.shiqi.util.ToastUtil;
import com.cyroto.shiqi.util.ToolUtils;
import com.cyroto.shiqi.util.util.DateUtil;

import java.util.List;
import java.util.Map;

public class AnswerInfoPresenter implements IPresenter {

    IAnswerInfoView iAnswerInfoView;
    AnswerInfoModel answerInfoModel;

    public AnswerInfoPresenter(IAnswerInfoView iAnswerInfoView) {
        this.iAnswerInfoView = iAnswerInfoView;
        answerInfoModel = new AnswerInfoModel();
    }

    public void init(Context context) {
        answerInfoModel.init(context);
    }

    public void setAnswerEntityFromActivity(AnswerEntity answerEntity) {
        answerInfoModel.setAnswerEntity(answerEntity);
    }

    public Map<Integer, String> getImageStatusFromModel() {
        return answerInfoModel.getImageStatus();
    }


    /**
     * The "edit" type makes onCorrectToken reload the question and its answers through
     * getAnswerFromNet.
     */
    public void getAnswerInfoMethod() {
        answerInfoModel.handleNetWork("edit", this,false);
    }

    /**
     * The "question" type takes images from the stored question entity and "answer" takes them
     * from list entry 1. Any other type, or a list with fewer than two entries for "answer", shows
     * nothing.
     */
    public void handleImageClick(ImageView imageView, int pos, String type) {
        AnswerEntity answerEntity = null;
        if (type.equals("question")) {
            answerEntity = answerInfoModel.getAnswerEntity();
        } else if (type.equals("answer")) {
            if (answerInfoModel.getAnswerEntities().size() > 1) {
                answerEntity = answerInfoModel.getAnswerEntities().get(1);
            }
        }
        if (answerEntity != null) {
            String image = answerEntity.getImages();
            iAnswerInfoView.showBigImage(imageView, pos, image);
        }
    }

    /**
     * Replying needs a stored user string that contains a comma and a passing permission check
     * with flag 2 on entry 0. With an empty list, a reload starts instead and no message is shown.
     */
    public void handleFabBtnClick() {
        if (answerInfoModel.getAnswerEntities().size() > 0) {
            if (answerInfoModel.getUserInfo() != null && answerInfoModel.getUserInfo().contains(",")) {
                if (ToolUtils.isJurisdiction(answerInfoModel.getAnswerEntities().get(0).getPermission(), 2)) {
                    iAnswerInfoView.startToReplyActivity(answerInfoModel.getAnswerEntity(),answerInfoModel.getAnswerCategoriesId());
                } else {
                    ToastUtil.showToast("对不起，您尚无此权限");
                }
            } else {
                ToastUtil.showToast("请先登录");
            }
        } else {
            // The flag is cleared before the request, so further taps start nothing until the
            // model sets it again.
            if(answerInfoModel.isFinishHttp()){
                answerInfoModel.setIsFinishHttp(false);
                answerInfoModel.handleNetWork("edit",this,false);
            }
        }
    }

    public void handleActivityOnResume() {
        answerInfoModel.judgeShouldRefreshData(this);
    }

    /**
     * With no question entity, the whole layout is hidden. With more than one entry, the list view
     * is shown; otherwise the single-question layout is filled field by field from the question
     * entity.
     */
    public void showAnswerLayoutToActivity(List<AnswerEntity> answerEntities,boolean isHaveNewData) {
        AnswerEntity answerEntityQuestion = answerInfoModel.getAnswerEntity();
        if (answerEntityQuestion == null) {
            iAnswerInfoView.setVisibilityToTotalLayout(View.GONE);
        } else {

            iAnswerInfoView.setVisibilityToTotalLayout(View.VISIBLE);
            showFabBtnBackground();

            if (answerEntities != null && answerEntities.size() > 1) {

                iAnswerInfoView.setVisibilityToOneLayout(View.GONE);
                iAnswerInfoView.setVisibilityToAnswerList(View.VISIBLE);
                iAnswerInfoView.notifyDataChange();
            } else {
                iAnswerInfoView.setVisibilityToOneLayout(View.VISIBLE);
                iAnswerInfoView.setVisibilityToAnswerList(View.GONE);
                iAnswerInfoView.setUserNameText(answerEntityQuestion.getUserName());
                iAnswerInfoView.setScanNumText(String.valueOf(answerEntityQuestion.getReadCount()));
                iAnswerInfoView.setQuestionTitleText(answerEntityQuestion.getSubject());
                iAnswerInfoView.setQuestionContentText(answerEntityQuestion.getBody());

                // A null date leaves the time text unchanged.
                if (answerEntityQuestion.getDate() != null) {
                    iAnswerInfoView.setTimeTextData(DateUtil.getStandardDate(answerEntityQuestion.getDate()));
                }

                iAnswerInfoView.setAnswerNumText(String.valueOf(answerEntityQuestion.getReplyCount()));
                // A reply count above zero turns the answer icon on; zero or less turns it off.
                if (answerEntityQuestion.getReplyCount() > 0) {
                    iAnswerInfoView.setAnswerIcon(true);
                } else {
                    iAnswerInfoView.setAnswerIcon(false);
                }

                String imageQuestion = answerEntityQuestion.getImages();

                // Image names are joined by "|". An empty string, or the literal "null" in any
                // letter case, hides all image views.
                if (imageQuestion != null && !TextUtils.isEmpty(imageQuestion) && !imageQuestion.toLowerCase().equals("null")) {
                    // The layout is picked by piece count: "a.jpg" gives one view, "a.jpg|b.jpg"
                    // gives two, and "a|b|c|d" gives the three-view layout with only the first
                    // three loaded.
                    if (imageQuestion.split("\\|").length == 1) {
                        iAnswerInfoView.showOneImageView();
                        answerInfoModel.showNetImage(iAnswerInfoView.getFirstView(), imageQuestion.split("\\|")[0]);
                    } else {
                        if (imageQuestion.split("\\|").length == 2) {
                            iAnswerInfoView.showTwoImageView();
                            answerInfoModel.showNetImage(iAnswerInfoView.getFirstView(), imageQuestion.split("\\|")[0]);
                            answerInfoModel.showNetImage(iAnswerInfoView.getSecondView(), imageQuestion.split("\\|")[1]);

                        } else {
                            iAnswerInfoView.showThreeImageView();
                            answerInfoModel.showNetImage(iAnswerInfoView.getFirstView(), imageQuestion.split("\\|")[0]);
                            answerInfoModel.showNetImage(iAnswerInfoView.getSecondView(), imageQuestion.split("\\|")[1]);
                            answerInfoModel.showNetImage(iAnswerInfoView.getThirdView(), imageQuestion.split("\\|")[2]);

                        }
                    }
                } else {
                    iAnswerInfoView.hideAllImageView();
                }

                // A stored user string with a comma counts as logged in, which shows the edit
                // button.
                if (answerInfoModel.getUserInfo() != null && answerInfoModel.getUserInfo().contains(",")) {
                    iAnswerInfoView.showQuestionEditBtn();
                } else {
                    iAnswerInfoView.hideQuestionEditBtn();
                }
            }
        }
    }

    /**
     * Colours the button using the same conditions handleFabBtnClick uses to allow a reply. It
     * also starts a reload when the list is empty, so the call from showAnswerLayoutToActivity can
     * trigger a fetch.
     */
    private void showFabBtnBackground() {
        if (answerInfoModel.getAnswerEntities().size() > 0) {
            if (answerInfoModel.getUserInfo() != null && answerInfoModel.getUserInfo().contains(",")) {
                if (ToolUtils.isJurisdiction(answerInfoModel.getAnswerEntities().get(0).getPermission(),2)) {
                    iAnswerInfoView.showFabBackground("yellow");
                } else {
                    iAnswerInfoView.showFabBackground("grey");
                }
            } else {
                iAnswerInfoView.showFabBackground("grey");
            }
        } else {
            iAnswerInfoView.showFabBackground("grey");
            if (answerInfoModel.isFinishHttp()) {
                answerInfoModel.setIsFinishHttp(false);
                answerInfoModel.handleNetWork("edit", this, false);
            }
        }
    }

    public void setPriorityFromActivity(int intExtra) {
        answerInfoModel.setPriority(intExtra);
    }

    /**
     * The type passed here, such as "collect" or "cancelCollect", selects the branch taken in
     * onCorrectToken.
     */
    public void handleFavoritesBtnClick(String witch) {


        answerInfoModel.handleNetWork(witch,this,true );
        if (witch.equals("collect")){

        }

    }

    /**
     * Editing the question needs the permission check with flag 4 on entry 0. It passes the stored
     * position and entry 0 to the edit screen.
     */
    public void handleQuestionEditBtnClick() {
        if (answerInfoModel.getAnswerEntities().size() > 0) {
            if (ToolUtils.isJurisdiction(answerInfoModel.getAnswerEntities().get(0).getPermission(),4)) {
                iAnswerInfoView.startToEditActivity(answerInfoModel.getPosition(),answerInfoModel.getAnswerEntities().get(0),"question");
            } else {
                ToastUtil.showToast("对不起，您尚无此权限");
            }
        } else {
            if(answerInfoModel.isFinishHttp()){
                answerInfoModel.setIsFinishHttp(false);
                answerInfoModel.handleNetWork("edit",this,false);
            }
        }
    }

    /**
     * Token success is handed back to the model together with the original type.
     */
    @Override
    public void onSucceedGetToken(String accessToken, IPresenter iPresenter, String type) {
        answerInfoModel.doSucceedGetToken(accessToken,iPresenter,type);
    }

    /**
     * A token failure only stops the refresh indicator.
     */
    @Override
    public void onFailedGetToken(IPresenter iPresenter) {
        setRefreshStatus(false);
    }

    /**
     * Exact matches are tested before substring matches, so "cancelCollect" reaches its own branch
     * before the broader "cancel" test. The "un" types pass the earlier tests only because their
     * inner word is capitalised: "unCancelQuestion@0" does not contain "cancel", and
     * "unDeleteQuestion@0" does not contain "delete".
     */
    @Override
    public void onCorrectToken(String accessToken, String type) {

        if (type.equals("edit")) {
            answerInfoModel.getAnswerFromNet(this,accessToken,true,type);
        } else if (type.equals("collect")) {
            answerInfoModel.collectForumsNet(this,accessToken,true);
        } else if (type.equals("cancelCollect")) {
            answerInfoModel.delUserForumsData(this,accessToken,true);
        } else if(type.contains("cancel")){ // 屏蔽帖子
            answerInfoModel.cancelForumsNet(this,accessToken,type);
        }else if(type.contains("unCancel")){
            answerInfoModel.unCancelForumsNet(this,accessToken,type);
        }else if(type.contains("delete")){
            answerInfoModel.deleteForumsNet(this,accessToken,type);
        }else if(type.contains("unDelete")){
            answerInfoModel.unDeleteForumsNet(this,accessToken,type);
        }else if(type.equals("question")){
            answerInfoModel.getAnswerFromNet(this, accessToken, true,type);
        }
    }

    /**
     * Stops any active refresh before handing off to the view's re-login.
     */
    @Override
    public void reLogin() {
        if (iAnswerInfoView.isRefreshing()) {
            iAnswerInfoView.setRefreshStatus(false);
        }
        iAnswerInfoView.reLogin();
    }

    public void setRefreshStatus(boolean b) {
        iAnswerInfoView.setRefreshStatus(b);
    }

    public void handleDeleteClick() {
        answerInfoModel.handleNetWork("deleteQuestion@0",this,true);
    }

    public void doFailedDelete() {

    }

    /**
     * Deleting or hiding the question closes the screen. Any other type reloads with "edit", for
     * example "deleteAnswer@1", or "unCancelQuestion@0", which has a capital C and so does not
     * contain "cancelQuestion".
     */
    public void doSucceedDelete(String type) {
        savePublishStatus();
        if (type.contains("deleteQuestion") || type.contains("cancelQuestion")) {
            iAnswerInfoView.finishSelf();
        } else {
            answerInfoModel.handleNetWork("edit",this,false);
        }
    }

    /**
     * This check, like shouldShowQuestionDelete and shouldShowQuestionShield, asks the model about
     * entry 0. Each returns false when the list is null or empty.
     */
    public boolean shouldShowQuestionLayout() {
        if (answerInfoModel.getAnswerEntities() != null && answerInfoModel.getAnswerEntities().size() > 0) {
            if (answerInfoModel.isCanEdit(answerInfoModel.getAnswerEntities().get(0)) == true) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public void savePublishStatus() {
        answerInfoModel.savePublishStatus();
    }

    public void setPositionFromActivity(int position) {
        answerInfoModel.setPosition(position);
    }

    public void setAnswerCategoriesIdFromActivity(int answerCategoriesId) {
        answerInfoModel.setAnswerCategoriesId(answerCategoriesId);
    }

    public void handleAnswerDeleteClick(int pos) {
        answerInfoModel.handleNetWork(String.valueOf("deleteAnswer@"+pos),this,true );
    }

    /**
     * Any nonzero favourite value counts as collected.
     */
    public boolean isCollectedForums(){
        if(answerInfoModel.getAnswerEntity() != null && answerInfoModel.getAnswerEntity().getIsFavorite() != 0){
            return true;
        }else {
            return false;
        }
    }

    public boolean shouldShowQuestionDelete() {
        if(answerInfoModel.getAnswerEntities() != null && answerInfoModel.getAnswerEntities().size() > 0){
            if(answerInfoModel.isCanDelete(answerInfoModel.getAnswerEntities().get(0)) == true){
                return true;
            }else {
                return false;
            }
        }else {
            return false;
        }
    }

    /**
     * The user id is the part of the stored user string before the first comma, so "42,name" gives
     * "42". It is compared with the question entity's user id; with no comma, the result is false.
     */
    public boolean isCurrentUser() {
        String userId = null;
        if (answerInfoModel.getUserInfo() != null && answerInfoModel.getUserInfo().contains(",")) {
            userId = answerInfoModel.getUserInfo().split(",")[0];
        }
        if (userId != null && userId.equals(answerInfoModel.getAnswerEntity().getUserId())) {
            return true;
        } else {
            return false;
        }
    }

    public void handleCancelClick() {
        answerInfoModel.handleNetWork(String.valueOf("cancelQuestion@0"),this,true);
    }

    public void handleCancelAnswerClick(int pos) {
        answerInfoModel.handleNetWork(String.valueOf("cancelAnswer@"+pos),this,true);
    }

    /**
     * Uses the same user id rule but compares against entry 1, so a list with fewer than two
     * entries gives false.
     */
    public boolean isAnswerCurrentUser() {
        String userId = null;
        if (answerInfoModel.getUserInfo() != null && answerInfoModel.getUserInfo().contains(",")) {
            userId = answerInfoModel.getUserInfo().split(",")[0];
        }

        if (answerInfoModel.getAnswerEntities()!=null && answerInfoModel.getAnswerEntities().size() > 1 && userId != null && userId.equals(answerInfoModel.getAnswerEntities().get(1).getUserId())) {
            return true;
        } else {
            return false;
        }
    }

    public boolean shouldShowQuestionShield(){
        if(answerInfoModel.getAnswerEntities() != null && answerInfoModel.getAnswerEntities().size() > 0){
            if(answerInfoModel.isCanShield(answerInfoModel.getAnswerEntities().get(0)) == true){
                return true;
            }else {
                return false;
            }
        }else {
            return false;
        }
    }

    /**
     * Checks pos against the list size. When out of range, it may start a reload, and it shows the
     * waiting message either way.
     */
    public void handleAnswerEditClick(int pos) {
        if (answerInfoModel.getAnswerEntities().size() > pos) {
            if (ToolUtils.isJurisdiction(answerInfoModel.getAnswerEntities().get(pos).getPermission(),4)) {
                iAnswerInfoView.startToEditActivity(answerInfoModel.getPosition(),answerInfoModel.getAnswerEntities().get(pos),"answer");
            } else {
                ToastUtil.showToast("对不起，您尚无此权限");
            }
        } else {
            if(answerInfoModel.isFinishHttp()){
                answerInfoModel.setIsFinishHttp(false);
                answerInfoModel.handleNetWork("edit",this,false);
            }
            ToastUtil.showToast("正在获取权限，请稍候");
        }
    }
    public AnswerInfoAdapter getAnswerRecyclerViewAdapter() {
        return new AnswerInfoAdapter(iAnswerInfoView.getViewContext(),answerInfoModel.getAnswerEntities());
    }

    public List<AnswerEntity> getAnswerEntites() {
        return answerInfoModel.getAnswerEntities();
    }

    public void notifyDataChange() {
        iAnswerInfoView.notifyDataChange();
    }

    public void handleUnCancelClick() {
        answerInfoModel.handleNetWork(String.valueOf("unCancelQuestion@0"),this,true);
    }

    /**
     * Tests status 1 on entry pos, while isDeletedForums tests status 2. An out-of-range position
     * gives false in both.
     */
    public boolean isShieldedForums(int pos){
        if(answerInfoModel.getAnswerEntities() != null && answerInfoModel.getAnswerEntities().size() > pos){
            return answerInfoModel.getAnswerEntities().get(pos).getStatus() == 1;
        }else {
            return false;
        }
    }

    public void handleUnCancelAnswerClick(int pos) {
        answerInfoModel.handleNetWork(String.valueOf("unCancelAnswer@"+pos),this,true);
    }

    public void setPopWindowShowing(boolean b) {
        answerInfoModel.setIsPopShowing(b);
    }

    public boolean isPopWindowShowing() {
        return answerInfoModel.isPopShowing();
    }

    public void setFabVisibility(int fabVisibility) {
        iAnswerInfoView.setVisibilityToFab(fabVisibility);
    }

    public void saveCancelForumsStatus() {
        answerInfoModel.saveCancelForumsStatus();
    }

    public boolean isDeletedForums(int i) {
        if(answerInfoModel.getAnswerEntities() != null && answerInfoModel.getAnswerEntities().size() > i){
            return answerInfoModel.getAnswerEntities().get(i).getStatus() == 2;
        }else {
            return false;
        }
    }

    public void handleUnDeleteClick() {
        answerInfoModel.handleNetWork(String.valueOf("unDeleteQuestion@0"),this,true);
    }
}
