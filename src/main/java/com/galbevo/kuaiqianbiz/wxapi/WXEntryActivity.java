/*
 * Adds nothing to the Umeng social library's WXCallbackActivity and only places it under this
 * package.
 */
package com.galbevo.kuaiqianbiz.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public final class WXEntryActivity extends WXCallbackActivity {
}
