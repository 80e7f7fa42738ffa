/*
 * Connects a bridge web view to native code. loadPage fills the view with an HTML shell that loads
 * two bundled scripts, registerHandler routes messages sent from the page, and callHandler invokes
 * a page function and forwards its reply. Incoming messages become calls on the single listener,
 * or, for the LED handler, output changes through the shared power control. loadPage must run
 * before the other two methods, since it stores the web view and fetches the power control they
 * use.
 */
package app.jsbridge;

import android.content.Context;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import app.ble.BleLog;

import app.hardware.PowerControlProxy;

public class JsBridgeManager {
    /**
     * Set by loadPage; registerHandler and callHandler both dereference it.
     */
    public BridgeWebView webView;
    public PowerControlProxy powerControl;

    public String logTag = "JSBridge";
    /**
     * Receives forwarded page data and buzzer tokens; set through setListener.
     */
    public Callback listener;

    /**
     * load the bridge page
     * @param webView web view
     */
    public void loadPage(BridgeWebView webView, Context context) {
        // Fetched here because the SM41LED branch in registerHandler calls it.
        powerControl = PowerControlProxy.getInstance();

        this.webView = webView;
        // The body is empty; the page only serves to load the two scripts into the web view.
        StringBuilder sb = new StringBuilder("<html>");
        sb.append("<head>")
                .append("<meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\">")
                .append("<script src=\"file:///android_asset/js/file/cryptico.js\"></script>")
                .append("<script src=\"file:///android_asset/js/file/smit-sdk-js-v2.2.5.js\"></script>")
                .append("</head>")
                .append("<body>")
                .append("</body>")
                .append("</html>");

        //加载本地javascript文件需要添加file:///android_asset/
        this.webView.loadDataWithBaseURL("file:///android_asset", sb.toString(), "text/html", "utf-8", null);

    }

    /**
     * 注册页面执行完毕的回调,注意一个Handler要对应js层的一个上发数据类型
     * @param handlerName 句柄名称
     */
    public void registerHandler(final String handlerName){

        // The captured handler name selects the branch below for every message that arrives under
        // that name.
        webView.registerHandler(handlerName, new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction jsCallback) {
                BleLog.debug(logTag,"get data from js function："+data);
                // Firmware progress data containing both markers goes to the listener first,
                // whatever the handler name. For names other than LOG, Buzzer and SM41LED, it is
                // delivered a second time below. Exceptions, such as a non-numeric code in
                // parseInt, are caught and logged.
                try {
                    // 动态更新
                    if (data.contains("[updateFirmwareLoading]") && data.contains("count")) {
                        listener.onData(data);
                    }
                    if (handlerName.equals("LOG")) {
                        BleLog.debug(logTag, "Log： "+data);
                    } else if (handlerName.equals("Buzzer")) {
                        BleLog.verbose(logTag, "Buzzer");
                        BleLog.verbose(logTag, "data  "+data);
                        // Only code 0 gives a short beep; 88, 146 and every other code give a long
                        // one, so "146" yields "BuzzerLong".
                        int code = Integer.parseInt(data);
                        if (code == 0) {
                            BleLog.debug(logTag, "read card success!");
                            // 刷卡成功
                            listener.onData("BuzzerShort");
                        } else if (code == 88) {
                            BleLog.debug(logTag, "降级交易!");
                            listener.onData("BuzzerLong");
                        } else if (code == 146) {
                            BleLog.debug(logTag, "刷卡超时!");
                            listener.onData("BuzzerLong");
                        } else {
                            BleLog.debug(logTag, "刷卡失败!");
                            // 刷卡失败
                            listener.onData("BuzzerLong");
                        }
                    } else if (handlerName.equals("SM41LED")) {
                        BleLog.verbose(logTag, "SM41LED");
                        BleLog.verbose(logTag, "SM41LED  "+data);
                        // LED codes are cumulative: 0 raises GPIO 57, 1 adds GPIO 86, and 2 also
                        // adds the second PMIC line; other codes change nothing. With the shell
                        // implementation each call rewrites the whole pattern, so the last call
                        // decides what is shown.
                        int code = Integer.parseInt(data);
                        if (code == 0) {
                            BleLog.debug(logTag, "NFC上电成功!");
                            powerControl.setGpio57(true);
                        } else if (code == 1) {
                            BleLog.debug(logTag, "NFC读取卡数据成功!");
                            powerControl.setGpio57(true);
                            powerControl.setGpio86(true);
                        } else if (code == 2) {
                            BleLog.debug(logTag, "NFC读取卡数据失败!");
                            powerControl.setGpio57(true);
                            powerControl.setGpio86(true);
                            powerControl.setPmicTwo(true);
                        }
                    } else {
                        // Any other handler name passes the raw string through unchanged.
                        if (listener != null) {
                            listener.onData(data);
                        } else {
                            BleLog.error(logTag, "callback is null2");
                        }
                    }

                } catch (Exception e) {
                    BleLog.error(logTag, "handler " + handlerName + " failed: " + e);
                }

            }
        });

    }

    /**
     * 调用JS指定方法的接口
     * @param functionName js function name
     * @param data json data
     */
    public void callHandler(final String functionName, final String data) {
        // The page's reply arrives asynchronously in this callback and goes to the listener
        // unchanged; exceptions thrown by the listener are caught and logged.
        webView.callHandler(functionName, data, new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                BleLog.debug(logTag,"get data from js function interface："+data);
                try {
                    if (listener != null) {
                        listener.onData(data);
                    } else {
                        BleLog.error(logTag, "callback is null4");
                    }

                } catch (Exception e) {
                    BleLog.error(logTag, "callHandler " + functionName + " response failed: " + e);
                }
            }
        });
    }


    /**
     * Can be set before or after handlers are registered, since the handlers read the field on
     * each message.
     */
    public void setListener(Callback listener) {
        this.listener = listener;
    }

    /**
     * Single-method receiver for strings from the page, whether replies from the page or the
     * buzzer tokens produced above.
     */
    public interface Callback {
        /**
         * get json data from javascript code
         * @param json json data
         */
        void onData(String json);
    }
}
