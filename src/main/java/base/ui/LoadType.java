package base.ui;

/**
 * Why a list page is requested: a pull to refresh (page 1) or a load of the next page.
 */
public enum LoadType {
    PulltoRefresh,
    LoadMore
}
