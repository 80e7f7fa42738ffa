/*
 * A View subclass that adds nothing: each constructor forwards to the matching View constructor,
 * so it behaves as a plain View.
 */
package com.galbevo.commonbase.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The plain view of the Hc family.
 */
public class HcView extends View {

    public HcView(Context context) {
        super(context);
    }

    public HcView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HcView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
