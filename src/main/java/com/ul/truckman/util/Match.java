/*
 * Checks mobile numbers against one precompiled pattern; a null number gives false instead of
 * throwing.
 */
package com.ul.truckman.util;

import java.util.regex.Pattern;

/**
 * 格式校验
 */
public class Match {
    /**
     * 大陆手机号：11位，1开头，第二位3-9
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * The whole string must match, so "13800138000" passes, while a +86 prefix or any spaces make
     * it fail.
     */
    public static boolean isMobileNO(String mobiles) {
        return mobiles != null && MOBILE.matcher(mobiles).matches();
    }
}
