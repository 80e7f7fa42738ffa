// Stand-in for the JsBridge library's WebView (the library is not on Maven Central): Java handlers
// that the page calls by name, and page functions that Java calls by name. The page reaches Java
// through the interface object "JsBridge" (send(handlerName, data, callbackId) and
// respond(callbackId, data)); Java reaches the page through its bridgeReceive(handlerName, data,
// callbackId) and bridgeResponse(callbackId, data).
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BridgeWebView extends WebView {
    private final Map<String, BridgeHandler> handlers = new ConcurrentHashMap<>();
    private final Map<String, CallBackFunction> pending = new ConcurrentHashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private int nextCallbackId;

    public BridgeWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new PageSide(), "JsBridge");
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    public void callHandler(String handlerName, String data, CallBackFunction callback) {
        String callbackId = "java_" + (++nextCallbackId);
        if (callback != null) {
            pending.put(callbackId, callback);
        }
        evaluateJavascript("bridgeReceive(" + JSONObject.quote(handlerName) + "," + JSONObject.quote(data) + ","
                + JSONObject.quote(callbackId) + ")", null);
    }

    /** What the page calls; the calls arrive on a WebView thread and run on the main thread. */
    public final class PageSide {

        @JavascriptInterface
        public void send(String handlerName, String data, String callbackId) {
            main.post(() -> {
                BridgeHandler handler = handlers.get(handlerName);
                if (handler != null) {
                    handler.handler(data, reply -> evaluateJavascript("bridgeResponse(" + JSONObject.quote(callbackId)
                            + "," + JSONObject.quote(reply) + ")", null));
                }
            });
        }

        @JavascriptInterface
        public void respond(String callbackId, String data) {
            main.post(() -> {
                CallBackFunction callback = pending.remove(callbackId);
                if (callback != null) {
                    callback.onCallBack(data);
                }
            });
        }
    }
}
