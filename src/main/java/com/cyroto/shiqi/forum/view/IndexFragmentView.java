/*
 * The single callback IndexFragmentPresenter uses to request answer data once a token is
 * confirmed.
 */
package com.cyroto.shiqi.forum.view;

import com.cyroto.shiqi.view.IView;

public interface IndexFragmentView extends IView {
    void getAnswerData(int pageCount,String token,boolean isShow);
}
