/*
 * Inherits all WeChat callback handling from the Umeng SDK base activity.
 */
package com.evritec.store.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
    //微信分享回调
}
