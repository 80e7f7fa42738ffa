package app.ui.setting;

/**
 * BaseFragment casts its component to this type, then calls injectSettingFragmentMembers.
 */
public interface SettingFragmentComponent {

    void injectSettingFragmentMembers(SettingFragment settingFragment);
}
