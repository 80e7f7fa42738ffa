/*
 * Abstract root component type joining AppInjector with Hilt's entry point for retained-component
 * builders; AppComponent is the concrete graph.
 */
package app.main;

import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleComponentBuilderEntryPoint;
import dagger.hilt.internal.GeneratedComponent;

public abstract class AppComponentBase implements AppInjector, HiltWrapper_ActivityRetainedComponentManager_LifecycleComponentBuilderEntryPoint, GeneratedComponent {}
