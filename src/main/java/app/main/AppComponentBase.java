package app.main;

import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager;
import dagger.hilt.internal.GeneratedComponent;

/**
 * Root component type. build() returns this type, which hides the concrete AppComponent.
 */
public abstract class AppComponentBase implements AppInjector, ActivityRetainedComponentManager.LifecycleComponentBuilderEntryPoint, GeneratedComponent {}
