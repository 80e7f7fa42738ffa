package app.ui.setting;

import app.ui.injection.InjectFragment;

/**
 * Base for SettingFragment only: injects it through SettingFragmentComponent.
 */
public abstract class BaseFragment extends InjectFragment {
    @Override
    protected void injectMembers(Object component) {
        ((SettingFragmentComponent) component).injectSettingFragmentMembers((SettingFragment) this);
    }
}
