/*
 * Defines the contract for filling a flow layout. Subclasses supply the item count, the items, a
 * view per position, and selection hooks, and canSelect decides whether a position may be
 * selected.
 */
package app.ui.flow;

import android.view.View;

import com.galbevo.commonbase.widget.FlowLayout.FlowLayout;

import java.util.HashSet;

public abstract class FlowAdapter<T> {

    /**
     * Declares no methods; any implementation can be passed to setListener.
     */
    public interface ItemListener {
    }

    public abstract int getCount();

    public abstract T getItem(int position);

    @Deprecated
    public abstract HashSet<Integer> getPreCheckedSet();

    public abstract View getView(FlowLayout parent, int position, T item);

    public abstract void setListener(ItemListener listener);

    public abstract void onSelected(int position, View view);

    public abstract void onUnselected(int position, View view);

    public abstract boolean canSelect(int position, T item);
}
