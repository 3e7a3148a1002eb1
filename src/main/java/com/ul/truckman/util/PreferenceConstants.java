/*
 * Holds the string keys under which settings, login data and device identifiers are stored in
 * preferences; code that reads and code that writes a value must use the same constant so both
 * refer to one entry, and renaming a key's text leaves earlier saved values under the old key.
 */
package com.ul.truckman.util;

/**
 * Constant values that we use in preferences.
 */
public class PreferenceConstants {
    // Preference keys
    public static final String VIEWCALL = "viewCall"; // 通话记录切换

    public static final String CALLTYPE = "callType"; // 询问拨打还是默认拨打

    public static final String HIDECALL="hideCall";//隐藏通话记录

    public static final String ACCOUNT = "account"; // 用户名

    public static final String PASSWORD = "password"; // 密码

    public static final String DEVICEID = "deviceId";

    public static final String UUID = "uuid"; // UUID号

    public static final String ISSHOWTESTCONTACTS = "isShowTestContacts"; // 是否显示测试联系人

    public static final String ISSHOWCONTACTS = "isShowContacts"; // 是否显示系统联系人

    public static final String UPDATA = "upData";

    public static final String REGID = "regId";

    public static final String TOKEN = "token";

    public static final String INFORMATION = "information";

    public static final String IDENTITY = "identity";
}
