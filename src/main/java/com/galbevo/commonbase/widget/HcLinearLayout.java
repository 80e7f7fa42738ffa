/*
 * A LinearLayout subclass that adds nothing: each constructor passes straight to the matching
 * LinearLayout constructor, so it behaves exactly as its parent.
 */
package com.galbevo.commonbase.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The linear layout of the Hc family.
 */
public class HcLinearLayout extends LinearLayout {

    public HcLinearLayout(Context context) {
        super(context);
    }

    public HcLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HcLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
