/*
 * Declares a single callback, reLogin, for views to implement.
 */
package com.cyroto.shiqi.view;

public interface IView {

    void reLogin();

}
