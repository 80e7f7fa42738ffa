package app.main;

import app.svip.ui.SvipFragmentComponent;
import app.ui.setting.SettingFragmentComponent;
import home.ui.HomeFragmentComponent;

/**
 * Implements every fragment injector interface, so one FragmentInjector serves all three fragment
 * types.
 */
public abstract class FragmentComponentBase implements HomeFragmentComponent, SettingFragmentComponent, SvipFragmentComponent,
        l.a.b.a.c, l.a.b.b.b.a.b, l.a.c.a {
}
