package com.qmuiteam.qmui.arch;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for QMUI arch's swipe-back container (not served): a frame whose swipe can be turned
 * off.
 */
public class SwipeBackLayout extends FrameLayout {
    private boolean enableSwipeBack = true;

    public SwipeBackLayout(Context context) {
        super(context);
    }

    /**
     * Only stored: this frame has no swipe-back drag at all, unlike QMUI's layout.
     */
    public void setEnableSwipeBack(boolean enable) {
        this.enableSwipeBack = enable;
    }
}
