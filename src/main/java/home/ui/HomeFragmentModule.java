package home.ui;

/**
 * The home tab's module, built fresh for its HomeFragment at each injection: it gives the fragment
 * a presenter that shows its results on that fragment.
 */
public final class HomeFragmentModule {

    public final HomeFragment fragment;

    public HomeFragmentModule(HomeFragment fragment) {
        this.fragment = fragment;
    }

    public HomePresenter providePresenter() {
        return new HomePresenter(fragment);
    }
}
