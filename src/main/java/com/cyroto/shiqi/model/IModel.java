/*
 * Contract for models that take a network result string and report to the given IPresenter.
 */
package com.cyroto.shiqi.model;

import com.cyroto.shiqi.presenter.IPresenter;

public interface IModel {
    void handleNetWork(String netData, IPresenter presenter, boolean judgmentCode);

}
