/*
 * Adds a fixed gap between RecyclerView items along one axis and leaves the first item flush.
 */
package app.vip.list;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Gap in pixels, added before every item except the one at adapter position 0.
     */
    public int spacing;

    /** 0 = vertical list, 1 = horizontal list */
    public int orientation;

    public SpaceItemDecoration(int spacing, int orientation) {
        this.spacing = spacing;
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        rect.right = 0;
        rect.bottom = 0;
        int i = this.orientation;
        // An orientation other than 0 or 1 only clears right and bottom. For example, with spacing
        // 10 in a vertical list, item 1 and every later item get top 10.
        if (i != 0) {
            if (i == 1) {
                rect.top = 0;
                if (recyclerView.getChildAdapterPosition(view) != 0) {
                    rect.left = this.spacing;
                }
            }
        } else {
            rect.left = 0;
            if (recyclerView.getChildAdapterPosition(view) != 0) {
                rect.top = this.spacing;
            }
        }
    }
}
