/*
 * Registers WeChat chat and Moments handlers with the Umeng social SDK using one app ID and
 * secret.
 */
package com.evritec.store.wxapi;

import android.content.Context;

import com.umeng.socialize.weixin.controller.UMWXHandler;

public class WXShare {
    public static Context context;
    private static String appID = "YOUR_WX_APP_ID";
    private static String appSecret = "YOUR_WX_APP_SECRET";

    /**
     * Set the static context before calling; it is read at call time.
     */
    public static void wxShare(){
        UMWXHandler wxHandler = new UMWXHandler(context,appID,appSecret);
        wxHandler.addToSocialSDK();

        // 支持微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(context,appID,appSecret);
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
    }
}
