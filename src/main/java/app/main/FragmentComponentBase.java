/*
 * Abstract fragment-level component type that merges the Home, Setting and Svip fragment injector
 * interfaces with Hilt's fragment component; AppComponent's FragmentInjector implements it.
 */
package app.main;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.internal.GeneratedComponent;

import app.svip.ui.SvipFragmentComponent;
import app.ui.setting.SettingFragmentComponent;
import home.ui.HomeFragmentComponent;

public abstract class FragmentComponentBase implements HomeFragmentComponent, SettingFragmentComponent, SvipFragmentComponent,
        FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint, GeneratedComponent {
}
