/*
 * Connects an answer-list fragment view to an AnswerDetailsModel that it creates itself; init must
 * be called before any loading. Data requests go out through the model's handleNetWork with a
 * numeric id as the type string. When the token check reports a correct token, onCorrectToken
 * turns that string back into an int and asks the model for the answers. The first load uses
 * Integer.MAX_VALUE as the id, while paging uses the forum post id of the last loaded entity. The
 * view is updated back through refresh, notify and error-layout calls.
 */
package com.cyroto.shiqi.forum.answer.presenter;

import com.cyroto.shiqi.forum.answer.adapter.AnswerRecyclerViewAdapter;
import com.cyroto.shiqi.forum.answer.view.IAnswerDetailsFragmentView;
import com.cyroto.shiqi.presenter.IPresenter;
import com.cyroto.shiqi.util.ToastUtil;

public class AnswerDetailsFragmentPresenter implements IPresenter {
    private IAnswerDetailsFragmentView iAnswerDetailsFragmentView;
    private com.cyroto.shiqi.forum.answer.model.AnswerDetailsModel answerDetailsFragmentModel;

    public AnswerDetailsFragmentPresenter(IAnswerDetailsFragmentView iAnswerDetailsFragmentView) {
        this.iAnswerDetailsFragmentView = iAnswerDetailsFragmentView;
        answerDetailsFragmentModel = new com.cyroto.shiqi.forum.answer.model.AnswerDetailsModel();
    }

    public void init() {
        answerDetailsFragmentModel.init();
    }

    public void setAnswerCategories(com.cyroto.shiqi.forum.answer.entity.AnswerCategories answerCategories) {
        answerDetailsFragmentModel.setAnswerCategories(answerCategories);
    }

    public void savePage() {
        answerDetailsFragmentModel.savePage();
    }

    public void startToAnswerActivity(int pos) {
        // Requires answer categories to have been set, since their id is read here along with the
        // clicked entity and the stored position.
        iAnswerDetailsFragmentView.startAnswerActivity(answerDetailsFragmentModel.getAnswerEntityByPos(pos), answerDetailsFragmentModel.getPosition(), answerDetailsFragmentModel.getAnswerCategories().getForumPostCategoryId());
    }

    public void getUserAnswersData(int id) {
        answerDetailsFragmentModel.handleNetWork(String.valueOf(id), this, false);
    }

    public void handleNetWork(int id) {
        answerDetailsFragmentModel.handleNetWork(String.valueOf(id), this, false);
    }

    public void handleRefreshLayout() {
        iAnswerDetailsFragmentView.handleRefreshLayout();
    }

    public void notifyData() {
        iAnswerDetailsFragmentView.notifyAdapterData();
    }

    public void setRefreshLayoutBoolean(boolean b) {
        iAnswerDetailsFragmentView.setRefreshLayout(b);
    }


    public AnswerRecyclerViewAdapter getAnswerRecyclerViewAdapter() {
        // Builds a new adapter on each call from the model's entity list and categories.
        return new AnswerRecyclerViewAdapter(iAnswerDetailsFragmentView.getViewContext(), answerDetailsFragmentModel.getAnswerEntities(), answerDetailsFragmentModel.getAnswerCategories());
    }

    public void getAnswersDataOnCreate() {
        // Entities already held are only redrawn; otherwise the first page is requested.
        if (answerDetailsFragmentModel.getAnswerEntities().size() > 0) {
            iAnswerDetailsFragmentView.notifyAdapterData();
        } else {
            getUserAnswersData(Integer.MAX_VALUE);
        }
    }

    public void handleActivityOnResume() {
        answerDetailsFragmentModel.judgeShouldRefreshData(this);
    }

    public void setLastVisibleItem(int pos) {
        answerDetailsFragmentModel.setLastVisibleItem(pos);
    }

    public void doLoadMore(int newState) {
        // 0: scroll state idle
        if (newState == 0) {
            // Loads more only when the last visible item is the adapter's final row and at least
            // one entity exists. For example, lastVisibleItem 19 with 20 adapter items gives 19 +
            // 1 == 20. While the refresh layout is active, a please-wait toast is shown instead of
            // sending a second request.
            if (answerDetailsFragmentModel.getLastVisibleItem() + 1 == iAnswerDetailsFragmentView.getAdapterItemCount() && answerDetailsFragmentModel.getAnswerEntities().size() > 0) {
                if (iAnswerDetailsFragmentView.getRefreshLayoutStatus()) {
                    ToastUtil.showToast("正在加载数据，请稍候");
                } else {
                    answerDetailsFragmentModel.handleNetWork(String.valueOf(answerDetailsFragmentModel.getAnswerEntities().get(answerDetailsFragmentModel.getAnswerEntities().size() - 1).getForumPostId()), this, false);
                }
            }
        }
    }

    @Override
    public void onSucceedGetToken(String token, IPresenter iPresenter, String type) {
        answerDetailsFragmentModel.doSucceedGetToken(token, iPresenter);
    }

    @Override
    public void onFailedGetToken(IPresenter iPresenter) {

    }

    @Override
    public void onCorrectToken(String token, String type) {
        // In this class, type is built with String.valueOf from an id, so Integer.valueOf can
        // parse it. Any non-numeric text would throw NumberFormatException.
        answerDetailsFragmentModel.getAnswerDataMethod(Integer.valueOf(type), this, token, false);
    }

    @Override
    public void reLogin() {
        // Stops a running refresh indicator before sending the user to log in, so it is not left
        // spinning.
        if (iAnswerDetailsFragmentView.isRefreshing()) {
            iAnswerDetailsFragmentView.setRefreshLayout(false);
        }
        iAnswerDetailsFragmentView.reLogin();
    }


    public void setPositionToModel(int pos) {
        answerDetailsFragmentModel.setPosition(pos);
    }

    public void onSucceedGetData() {
        iAnswerDetailsFragmentView.hideErrorLayout();
    }

    public void onFailedGetData() {
        iAnswerDetailsFragmentView.showErrorLayout();
    }
}
