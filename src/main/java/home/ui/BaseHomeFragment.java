package home.ui;

import app.ui.injection.InjectFragment;

/**
 * Base for HomeFragment only: injects it through HomeFragmentComponent.
 */
public abstract class BaseHomeFragment extends InjectFragment {
    @Override
    protected void injectMembers(Object component) {
        ((HomeFragmentComponent) component).injectHomeFragmentMembers((HomeFragment) this);
    }
}
