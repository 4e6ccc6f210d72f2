/*
 * Contract for a screen that writes a reply with a title, content and a grid of attached images,
 * behind a loading dialog. It is IAnswerPublishView minus notifyDataChange, setPublishBtnEnable
 * and setSpinnerSelection, so this interface has no section choice or publish-button toggle.
 */
package com.cyroto.shiqi.forum.answer.view;

import android.content.Context;
import android.view.View;

import com.cyroto.shiqi.forum.answer.adapter.AnswerGridViewAdapter;
import com.cyroto.shiqi.view.IView;

public interface IAnswerReplyView extends IView {

    void closeLoadingDialog();

    void doAuthentication();

    //显示加载旋转的动画
    void showLoadingDialog();

    //结束页面
    void finishSelf();

    //上下文对象
    Context getViewContext();

    //提交按钮的点击监听接口
    void showPopWindow();

    //获取GridView中的项数
    int getGridViewChildCount();

    //获取GridView的Adapter
    AnswerGridViewAdapter getAnswerGridViewAdapter();

    //通知GridView中的数据已更改
    void notifyGridDataChange();

    //设置GridView的显示状态
    void setGridViewVisibility(int visibility);

    //获取文章要提交的标题
    String getAnswerTextTitle();

    //获取文章要提交的内容
    String getAnswerTextContent();

    void showImageOnActivity(String date,int position, View itemView);
}
