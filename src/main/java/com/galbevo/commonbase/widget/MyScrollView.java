/*
 * Forwards every scroll change to one optional listener after ScrollView has handled it.
 * setScrollViewListener replaces any earlier listener, and passing null stops the reports.
 */
package com.galbevo.commonbase.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A scroll view that reports its scrolling to a listener.
 */
public class MyScrollView extends ScrollView {

    public interface OnScrollChangedListener {
        /**
         * x and y are the new scroll offsets; oldx and oldy are the offsets before this change.
         */
        void onScrollChanged(int x, int y, int oldx, int oldy);
    }

    private OnScrollChangedListener listener;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollViewListener(OnScrollChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The parent runs first, so the listener sees a view whose scroll position is already
        // updated.
        super.onScrollChanged(x, y, oldx, oldy);
        if (listener != null) {
            listener.onScrollChanged(x, y, oldx, oldy);
        }
    }
}
