/*
 * Stand-in for the Baidu map SDK's BaiduMapAppNotSupportNaviException (not the real SDK): thrown by
 * BaiduMapNavigation.openBaiduMapNavi when the Baidu Maps app is not installed.
 */
package com.baidu.mapapi.navi;

public class BaiduMapAppNotSupportNaviException extends RuntimeException {

    public BaiduMapAppNotSupportNaviException(String message) {
        super(message);
    }
}
