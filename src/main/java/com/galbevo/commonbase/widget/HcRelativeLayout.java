/*
 * Collects fill and outline colors into its own ShapeStyle and changes nothing on screen until
 * applyBackground builds and sets the background from them.
 */
package com.galbevo.commonbase.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A relative layout with a shape background: fill and outline, applied by applyBackground.
 */
public class HcRelativeLayout extends RelativeLayout {

    private final ShapeStyle style = new ShapeStyle();

    public HcRelativeLayout(Context context) {
        super(context);
    }

    public HcRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HcRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The setters only store the value; the background changes at the next applyBackground, and an
     * outline color of 0 means no outline.
     */
    public void setSolidColor(int color) {
        style.solidColor = color;
    }

    public void setStrokeColor(int color) {
        style.strokeColor = color;
    }

    public void applyBackground() {
        style.applyTo(this);
    }
}
