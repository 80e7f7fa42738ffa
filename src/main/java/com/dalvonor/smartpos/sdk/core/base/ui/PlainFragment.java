/*
 * A platform android.app.Fragment subclass whose only member is the public no-argument
 * constructor.
 */
package com.dalvonor.smartpos.sdk.core.base.ui;

import android.app.Fragment;

/**
 * 基类
 */
public class PlainFragment extends Fragment {
    public PlainFragment() {
        super();
    }
}
