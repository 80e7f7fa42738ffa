package app.di.provider;

import androidx.fragment.app.Fragment;

import home.ui.HomeFragment;

/**
 * Gives the fragment bound to a fragment component as the screen type a module needs.
 */
public final class FragmentProvides {

    /**
     * Throws ClassCastException when the bound fragment is not a HomeFragment.
     */
    public static HomeFragment provideHomeFragment(Fragment fragment) {
        return (HomeFragment) fragment;
    }
}
