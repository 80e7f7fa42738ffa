// Stand-in for the Umeng WeChat share callback screen: no WeChat app or service is reachable here,
// so a callback that arrives is closed at once.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
