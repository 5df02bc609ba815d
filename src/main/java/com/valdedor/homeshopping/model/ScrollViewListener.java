/*
 * Callback that receives an ObservableScrollView's new scroll position x, y alongside the previous
 * oldx, oldy.
 */
package com.valdedor.homeshopping.model;

import com.valdedor.homeshopping.widget.ObservableScrollView;

public interface ScrollViewListener {

    void onScrollChanged(ObservableScrollView scrollView,
                         int x, int y, int oldx, int oldy);
}
