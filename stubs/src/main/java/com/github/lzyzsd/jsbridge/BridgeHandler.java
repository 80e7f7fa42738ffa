// Stand-in for the JsBridge library's handler of a page call (the library is not on Maven Central).
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
