/*
 * Keeps fill, outline and the two bottom corner radii in its own private ShapeStyle. refreshStyle
 * and applyRadius both rebuild the background from whatever is stored, while the top corners keep
 * the style's default radius of 0.
 */
package com.galbevo.commonbase.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view with a shape background: fill, outline and corner radii, applied by refreshStyle or
 * applyRadius.
 */
public class HcTextView extends AppCompatTextView {

    private final ShapeStyle style = new ShapeStyle();

    public HcTextView(Context context) {
        super(context);
    }

    public HcTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HcTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSolidColor(int color) {
        style.solidColor = color;
    }

    public void setStrokeColor(int color) {
        style.strokeColor = color;
    }

    /**
     * Radii are in pixels as given, not converted from dp, and take effect only on the next
     * refreshStyle or applyRadius.
     */
    public void setLeftBottomRadius(float radius) {
        style.leftBottomRadius = radius;
    }

    public void setRightBottomRadius(float radius) {
        style.rightBottomRadius = radius;
    }

    public void refreshStyle() {
        style.applyTo(this);
    }

    public void applyRadius() {
        refreshStyle();
    }
}
