package com.dalvonor.smartpos.sdk.core.device;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A WebView that runs JavaScript, as a device's does and Robolectric's does not: the page's
 * {@code <script src="file:///android_asset/...">} files and evaluateJavascript run on Rhino, with
 * the objects given to addJavascriptInterface. A script that is not in the assets is skipped, and a
 * script error only logged, as a WebView does.
 */
@Implements(WebView.class)
public class RhinoWebView extends ShadowWebView {

    private static final Pattern SCRIPT = Pattern.compile("<script src=\"file:///android_asset/([^\"]+)\"");
    private ScriptableObject scope;

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        Matcher script = SCRIPT.matcher(data);
        while (script.find()) {
            try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(script.group(1))) {
                run(new String(in.readAllBytes(), StandardCharsets.UTF_8), script.group(1));
            } catch (IOException e) {
                System.err.println("WebView: no " + script.group(1));
            }
        }
    }

    @Implementation
    @Override
    protected void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
        Context cx = enter();
        try {
            ScriptableObject.putProperty(scope, name, Context.javaToJS(object, scope));
        } finally {
            Context.exit();
        }
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        Object result = run(script, "evaluateJavascript");
        if (callback != null) {
            callback.onReceiveValue(Context.toString(result));
        }
    }

    private synchronized Object run(String script, String name) {
        Context cx = enter();
        try {
            return cx.evaluateString(scope, script, name, 1, null);
        } catch (RhinoException e) {
            System.err.println("WebView: " + e.getMessage());
            return null;
        } finally {
            Context.exit();
        }
    }

    private synchronized Context enter() {
        Context cx = Context.enter();
        cx.setInterpretedMode(true);
        if (scope == null) {
            scope = cx.initStandardObjects();
        }
        return cx;
    }
}
