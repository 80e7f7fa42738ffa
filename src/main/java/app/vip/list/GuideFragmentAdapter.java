/*
 * Feeds a ViewPager2 from a list of fragments that are already built, and gives each page a stable
 * id read from the "code" string in its arguments. setFragments swaps the whole list and refreshes
 * the pager. getItemId and containsItem let the pager match existing pages to ids, so it can keep
 * or drop their state.
 */
package app.vip.list;

import kotlin.collections.CollectionsKt;
import kotlin.Unit;
import androidx.fragment.app.FragmentActivity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;


import java.util.ArrayList;
import java.util.Collection;
import java.util.List;


public final class GuideFragmentAdapter extends FragmentStateAdapter {

    /**
     * Held by reference, not copied, and replaced as a whole by setFragments.
     */
    public List<Fragment> fragments = new ArrayList();

    public GuideFragmentAdapter(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Checks every fragment without stopping early and returns true if any fragment's "code"
     * parses to itemId. A code that is not numeric makes Long.parseLong throw.
     */
    @Override
    public boolean containsItem(long itemId) {
        Iterable<Fragment> iterable = this.fragments;
        Collection arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        boolean found = false;
        for (Fragment fragment : iterable) {
            Bundle arguments = fragment.getArguments();
            if (arguments != null) {
                String string = arguments.getString("code");
                if (string != null && Long.parseLong(string) == itemId) {
                    found = true;
                }
            }
            arrayList.add(Unit.INSTANCE);
        }
        return found;
    }

    /** Replaces the pages. */
    public void setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public Fragment createFragment(int i) {
        return this.fragments.get(i);
    }

    @Override
    public int getItemCount() {
        return this.fragments.size();
    }

    @Override
    public long getItemId(int i) {
        String string;
        Bundle arguments = this.fragments.get(i).getArguments();
        // A fragment with no arguments or no "code" gets id 0. For example, code "12" gives id 12.
        return (arguments == null || (string = arguments.getString("code")) == null) ? 0 : Long.parseLong(string);
    }
}
