package app.main;

/**
 * Base of the component that hands out ActivityBuilder instances in AppComponent.
 */
public abstract class ActivityComponentBase implements l.a.b.a.b, l.a.b.b.c.a.a_2, l.a.c.a {
}
