/*
 * Single-method callback for a long click that carries one int argument to its receiver.
 */
package com.cyroto.shiqi.weather;

public interface FragmentLongClick {
    void longClick(int witch);
}
