/*
 * Draws count dots of 3dp radius, 8dp apart, centered in the view, with the current page's dot
 * white and the others translucent. bindViewPager sets count once from the pager's adapter and
 * keeps current in step through a page callback that redraws.
 */
package com.galbevo.commonbase.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

/**
 * A row of dots under a ViewPager2, one per page, the current page's dot highlighted.
 */
public class GuideIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Radius and gap are fixed in pixels at construction from the screen density; at density 2
     * they are 6px and 16px.
     */
    private final float radius;
    private final float gap;
    private int count;
    private int current;

    public GuideIndicator(Context context) {
        this(context, null);
    }

    public GuideIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;
        gap = 8 * density;
    }

    /**
     * Follows pager: as many dots as its adapter has pages, the selected page's dot highlighted.
     */
    public void bindViewPager(ViewPager2 pager) {
        RecyclerView.Adapter<?> adapter = pager.getAdapter();
        // The page count is read only here, so pages added to the adapter later get no dots;
        // calling this again also registers another callback.
        count = adapter == null ? 0 : adapter.getItemCount();
        current = pager.getCurrentItem();
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                current = position;
                invalidate();
            }
        });
        // A new count changes the measured width, so a layout is requested as well as a redraw.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Three dots at density 2 need 3×12 + 2×16 = 68px plus padding; the max keeps zero dots at
        // zero width rather than a negative gap.
        int width = (int) (count * 2 * radius + Math.max(count - 1, 0) * gap) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float total = count * 2 * radius + Math.max(count - 1, 0) * gap;
        float x = (getWidth() - total) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? Color.WHITE : 0x66FFFFFF);
            canvas.drawCircle(x, y, radius, paint);
            x += 2 * radius + gap;
        }
    }
}
