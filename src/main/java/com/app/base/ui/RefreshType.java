package com.app.base.ui;

/**
 * Which gesture a list reload answers: a pull to refresh or a load of the next page.
 */
public enum RefreshType {
    PulltoRefresh,
    LoadMore
}
