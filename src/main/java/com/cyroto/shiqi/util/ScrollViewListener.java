/*
 * Callback interface taking a scroll view and its new and old offsets.
 */
package com.cyroto.shiqi.util;

import com.cyroto.shiqi.weight.ObservableScrollView;

public interface ScrollViewListener {  
    
    void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);  
  
}
