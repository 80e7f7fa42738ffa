package base.adapter;

import android.util.SparseIntArray;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * A list with one item layout per view type; the subclass tells each item's type through
 * getItemViewType.
 */
public abstract class MultiTypeAdapter<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {

    private final SparseIntArray layouts = new SparseIntArray();

    public MultiTypeAdapter(List<T> data) {
        super(0, data);
    }

    /** Registers the layout of a view type. */
    public void addItemType(int viewType, int layoutResId) {
        layouts.put(viewType, layoutResId);
    }

    @Override
    protected VH onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent, layouts.get(viewType));
    }
}
