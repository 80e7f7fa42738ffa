package app.common.base;

import android.content.Context;

import base.core.RequestBinder;

/**
 * The screen a presenter works for: its context, and the binding that ends its requests with it.
 */
public interface BaseView extends RequestBinder {

    Context getContext();
}
