// Stand-in for the Tencent X5 WebView's page client: the system WebView's, which keeps the links a
// page follows in that page.
package com.tencent.smtt.sdk;

public class WebViewClient extends android.webkit.WebViewClient {
}
