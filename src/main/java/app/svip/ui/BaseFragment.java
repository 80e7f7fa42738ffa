package app.svip.ui;

import app.ui.injection.InjectFragment;

/**
 * Base for SvipFragment only: injects it through SvipFragmentComponent.
 */
public abstract class BaseFragment extends InjectFragment {
    @Override
    protected void injectMembers(Object component) {
        ((SvipFragmentComponent) component).injectSvipFragmentMembers((SvipFragment) this);
    }
}
