package base.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * A list of one item layout.
 */
public abstract class BaseListAdapter<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {

    public BaseListAdapter(int layoutResId) {
        super(layoutResId, null);
    }

    /** Replaces the data. */
    public void setData(List<T> data) {
        setList(data);
    }
}
