/*
 * Loads the bridge page into a BridgeWebView, registers four handler names and plays the page side
 * through the JsBridge interface. Message and buzzer calls reach the listener as strings, while
 * LOG and SM41LED add nothing to it. A Java-side callHandler evaluates a bridgeReceive script
 * carrying a callback id. The page answers with that id, and the answer reaches the listener too.
 */
package app.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.github.lzyzsd.jsbridge.BridgeWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** JsBridgeManager routes the page's handler calls to its listener and Java's calls to the page. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeManagerTest {

    @Test
    public void routesPageMessagesAndCalls() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> received = new ArrayList<>();
        JsBridgeManager bridge = new JsBridgeManager();
        bridge.setListener(received::add);
        BridgeWebView webView = new BridgeWebView(context);
        bridge.loadPage(webView, context);
        // The page is loaded as data with a base URL, and its markup must reference the
        // cryptico.js asset.
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("file:///android_asset/js/file/cryptico.js"));
        for (String name : new String[]{"MsgToJava", "LOG", "Buzzer", "SM41LED"}) {
            bridge.registerHandler(name);
        }

        BridgeWebView.PageSide page = (BridgeWebView.PageSide) shadowOf(webView).getJavascriptInterface("JsBridge");
        page.send("MsgToJava", "{\"status\":\"00\"}", null);
        page.send("LOG", "page log", null);
        page.send("Buzzer", "0", null);
        // Buzzer value 0 shows up as BuzzerShort and 146 as BuzzerLong, in call order.
        page.send("Buzzer", "146", null);
        page.send("SM41LED", "1", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("{\"status\":\"00\"}", "BuzzerShort", "BuzzerLong"), received);

        bridge.callHandler("Exec", "0A01");
        // The generated callback id is captured from the evaluated script, so the page's reply can
        // be routed back to this call.
        Matcher call = Pattern.compile("bridgeReceive\\(\"Exec\",\"0A01\",\"(\\w+)\"\\)").matcher(shadowOf(webView).getLastEvaluatedJavascript());
        assertTrue(call.matches());
        page.respond(call.group(1), "{\"status\":\"00\",\"data\":\"1\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{\"status\":\"00\",\"data\":\"1\"}", received.get(3));
    }
}
