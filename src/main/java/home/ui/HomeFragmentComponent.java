package home.ui;

/**
 * BaseHomeFragment casts its component to this type, then calls injectHomeFragmentMembers.
 */
public interface HomeFragmentComponent {

    void injectHomeFragmentMembers(HomeFragment fragment);
}
