/*
 * Holds colors and four corner radii, and applyTo turns them into a fresh GradientDrawable set as
 * the view's background, so each call replaces the last one.
 */
package com.galbevo.commonbase.widget;

import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;

/**
 * The rounded, filled and outlined background that the Hc views draw themselves with.
 */
final class ShapeStyle {
    int solidColor;
    int strokeColor;
    float leftTopRadius;
    float rightTopRadius;
    float leftBottomRadius;
    float rightBottomRadius;

    void applyTo(View view) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(solidColor);
        // A stroke color of 0 means no outline; otherwise the outline is 1dp rounded to whole
        // pixels, e.g. 3px at density 2.75.
        if (strokeColor != 0) {
            int width = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, view.getResources().getDisplayMetrics()));
            shape.setStroke(width, strokeColor);
        }
        // GradientDrawable takes x and y radius pairs clockwise from top-left, so bottom-right
        // comes before bottom-left.
        shape.setCornerRadii(new float[]{leftTopRadius, leftTopRadius, rightTopRadius, rightTopRadius,
                rightBottomRadius, rightBottomRadius, leftBottomRadius, leftBottomRadius});
        view.setBackground(shape);
    }
}
