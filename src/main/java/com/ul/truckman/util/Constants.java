/*
 * Holds the WeChat open platform app id, API key and merchant number as string constants.
 */
package com.ul.truckman.util;

public class Constants {
    //微信开发平台应用id
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    //微信开放平台和商户约定的密钥

    public static final String API_KEY = "YOUR_WECHAT_API_KEY";

    //商户号
    public static final String MCH_ID = "YOUR_MCH_ID";
}
