package app.main;

/**
 * Root component type. build() returns this type, which hides the concrete AppComponent.
 */
public abstract class AppComponentBase implements AppInjector, l.a.b.b.c.b.c, l.a.c.a {}
