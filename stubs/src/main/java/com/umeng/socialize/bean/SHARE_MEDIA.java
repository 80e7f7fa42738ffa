// Stand-in for the Umeng share SDK's platform list (the SDK is not served here).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE
}
