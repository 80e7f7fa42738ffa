// Stand-in for the Tencent X5 WebView: the system WebView, with no X5 crash details.
package com.tencent.smtt.sdk;

import android.content.Context;

public class WebView extends android.webkit.WebView {

    public WebView(Context context) {
        super(context);
    }

    public static String getCrashExtraMessage(Context context) {
        return "";
    }
}
