package app.vip.list;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import g.o.a.e_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import n.s_2;

/**
 * Item ids come from each fragment's "code" argument, parsed as a long. A code that is not a
 * decimal number throws NumberFormatException here and in getItemId.
 */
public final class GuideFragmentAdapter extends FragmentStateAdapter {

    public List<Fragment> fragments = new ArrayList();

    public GuideFragmentAdapter(e_2 activity) {
        super(activity);
    }

    /**
     * Must agree with getItemId: returns true when any fragment's code equals itemId, which lets
     * the pager match saved fragment state to ids.
     */
    @Override
    public boolean containsItem(long itemId) {
        Iterable<Fragment> iterable = this.fragments;
        Collection arrayList = new ArrayList(n.u.i_2.j(iterable, 10));
        boolean found = false;
        for (Fragment fragment : iterable) {
            Bundle arguments = fragment.getArguments();
            if (arguments != null) {
                String string = arguments.getString("code");
                if (string != null && Long.parseLong(string) == itemId) {
                    found = true;
                }
            }
            arrayList.add(s_2.a);
        }
        return found;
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
        // Every fragment without a "code" argument gets the same id, 0.
        return (arguments == null || (string = arguments.getString("code")) == null) ? 0 : Long.parseLong(string);
    }
}
