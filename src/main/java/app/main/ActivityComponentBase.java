/*
 * Abstract activity-retained component type that adds Hilt's entry point for building activity
 * components; AppComponent.ActivityComponent extends it.
 */
package app.main;

import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.internal.GeneratedComponent;

public abstract class ActivityComponentBase implements ActivityRetainedComponent, ActivityComponentManager.ActivityComponentBuilderEntryPoint, GeneratedComponent {
}
