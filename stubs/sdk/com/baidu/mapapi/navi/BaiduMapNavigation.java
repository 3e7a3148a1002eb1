/*
 * Stand-in for the Baidu map SDK's BaiduMapNavigation (not the real SDK).
 * openBaiduMapNavi: if the Baidu Maps app (package com.baidu.BaiduMap) is installed, starts it with a
 * baidumap:// navigation intent; otherwise throws BaiduMapAppNotSupportNaviException (so the app's
 * fallback dialog runs; under Robolectric the app is not installed unless a test installs it).
 * openWebBaiduMapNavi: opens Baidu's web route page for the two points with ACTION_VIEW.
 */
package com.baidu.mapapi.navi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.baidu.mapapi.model.LatLng;

public class BaiduMapNavigation {

    private static final String BAIDU_MAP_PACKAGE = "com.baidu.BaiduMap";

    public static void openBaiduMapNavi(NaviParaOption para, Context context) {
        try {
            context.getPackageManager().getPackageInfo(BAIDU_MAP_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new BaiduMapAppNotSupportNaviException("Baidu Maps app is not installed");
        }
        Uri uri = Uri.parse("baidumap://map/navi?location=" + point(para.endPoint));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(BAIDU_MAP_PACKAGE);
        start(context, intent);
    }

    public static void openWebBaiduMapNavi(NaviParaOption para, Context context) {
        Uri uri = Uri.parse("http://api.map.baidu.com/direction?origin=" + place(para.startPoint, para.startName)
                + "&destination=" + place(para.endPoint, para.endName)
                + "&mode=driving&output=html");
        start(context, new Intent(Intent.ACTION_VIEW, uri));
    }

    private static String point(LatLng p) {
        return p.latitude + "," + p.longitude;
    }

    private static String place(LatLng p, String name) {
        String s = "latlng:" + point(p);
        if (name != null) {
            s += "|name:" + name;
        }
        return Uri.encode(s, ":,|");
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
