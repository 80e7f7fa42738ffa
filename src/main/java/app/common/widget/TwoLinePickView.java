/*
 * A bottom popup holding two ListViews whose rows show the items given to setLeftData and
 * setRightData. The items themselves are kept in parallel lists, so a tap hands back the object at
 * that row. A left tap records its index and reports it, leaving the right column for the caller
 * to refill. A right tap reports, then dismisses.
 */
package app.common.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.contrarywind.interfaces.IPickerViewData;
import com.galbevo.commonbusiness.R;

import java.util.ArrayList;
import java.util.List;

import razerdp.basepopup.BasePopupWindow;

/**
 * A bottom picker with two columns: choosing in the left column is reported (so that the right one
 * can be filled), choosing in the right one is reported and closes the picker.
 */
public final class TwoLinePickView extends BasePopupWindow {

    public interface OnLeftSelectListener {
        void onSelect(int index, Object item);
    }

    public interface OnRightSelectListener {
        void onSelect(int index, Object item);
    }

    /**
     * leftData and leftAdapter hold the same items in the same order, so one row position indexes
     * both; fill keeps them in step.
     */
    private final List<Object> leftData = new ArrayList<>();
    private final List<Object> rightData = new ArrayList<>();
    private final ArrayAdapter<String> leftAdapter;
    private final ArrayAdapter<String> rightAdapter;
    /**
     * Only a left tap or setLeftData changes it; setRightData leaves it alone.
     */
    private int leftIndex;
    private OnLeftSelectListener leftListener;
    private OnRightSelectListener rightListener;

    public TwoLinePickView(Context context) {
        super(context);
        setPopupGravity(Gravity.BOTTOM);
        leftAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        rightAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        ListView left = findViewById(R.id.lvLeft);
        ListView right = findViewById(R.id.lvRight);
        left.setAdapter(leftAdapter);
        right.setAdapter(rightAdapter);
        left.setOnItemClickListener((parent, view, position, id) -> {
            // Recorded even when no listener is set, so getLeftSelected still follows taps.
            leftIndex = position;
            if (leftListener != null) {
                leftListener.onSelect(position, leftData.get(position));
            }
        });
        right.setOnItemClickListener((parent, view, position, id) -> {
            if (rightListener != null) {
                rightListener.onSelect(position, rightData.get(position));
            }
            // Dismisses after the listener has run, and also when no listener is set.
            dismiss();
        });
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.common_two_line_pick);
    }

    public void setOnLeftSelectListener(OnLeftSelectListener listener) {
        leftListener = listener;
    }

    public void setOnRightSelectListener(OnRightSelectListener listener) {
        rightListener = listener;
    }

    public void setLeftData(List<?> data) {
        // Reset because the new list may be shorter. For example, index 4 with a new 3-item list
        // would point past the end.
        leftIndex = 0;
        fill(leftData, leftAdapter, data);
    }

    public void setRightData(List<?> data) {
        fill(rightData, rightAdapter, data);
    }

    /** The chosen item of the left column (the first until one is chosen), or null when it is empty. */
    public Object getLeftSelected() {
        return leftIndex < leftData.size() ? leftData.get(leftIndex) : null;
    }

    public void show() {
        showPopupWindow();
    }

    /**
     * Clears before adding, so each call replaces the column rather than appending to it. An empty
     * list leaves the column blank.
     */
    private static void fill(List<Object> items, ArrayAdapter<String> adapter, List<?> data) {
        items.clear();
        adapter.clear();
        for (Object item : data) {
            items.add(item);
            // IPickerViewData items show their picker text. Anything else shows String.valueOf, so
            // a null item shows as null.
            adapter.add(item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item));
        }
    }
}
