/*
 * Static helpers shared by screens: money and unit conversion, badges and dialogs, version and
 * device identifiers, a password digest, phone calls, foreground detection and Baidu map
 * navigation. The only shared state is one static progress dialog, which GMProgressDialog sets and
 * GMProgressDialogcancel closes, so each show should be followed by its cancel before the next
 * show. Navigation reads the current location from the application object and, if launching the
 * map app throws, falls back to a dialog offering web navigation. Device identity chains getIMEI
 * to getOpenUDID to getUUID when earlier sources give nothing.
 */
package com.ul.truckman.frame;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.ul.truckman.YDTApplication;
import com.ul.truckman.view.component.hint.BadgeView;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.UUID;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class Common {


	/**
	 * 转换为元
	 * @param feng
	 * @return
	 */
	public static String yuan(String feng){
		// Treats the input as a whole number of fen and divides by 100. An empty string gives
		// "0.00". Other results come from String.valueOf(double), so "1250" gives "12.5" and "100"
		// gives "1.0". Any input that is not an integer, including null, makes Integer.valueOf
		// throw NumberFormatException.
		String s = "0.00";

		if("".equals(feng)){
			s = "0.00";
		}
		else{
			double s1 = (Integer.valueOf(feng)*1.0)/100;
			s = String.valueOf(s1);
		}
		return s;
	}

	public static void hint(Context c, View v,String no){
		// Attaches a red badge with the given text to the top-left of v, inset by margins 15 and
		// 10. It slides in from 100 pixels to the left with a bouncing one-second animation.
		BadgeView badge = new BadgeView(c, v);
		badge.setText(no);
		badge.setBadgePosition(BadgeView.POSITION_TOP_LEFT);
		badge.setBadgeMargin(15, 10);
		badge.setBadgeBackgroundColor(Color.parseColor("#ec2939"));
		TranslateAnimation translateAnimation = new TranslateAnimation(-100, 0,
				0, 0);
		translateAnimation.setInterpolator(new BounceInterpolator());
		translateAnimation.setDuration(1000);
		badge.toggle(translateAnimation, null);
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest integer, e.g. 3dp
		// at density 1.5 gives 4.5 + 0.5 = 5.0, cast to 5.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in the other direction: 5px at density 1.5 gives 3.33 + 0.5, cast to 3.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 获取当前版本号
	 * @param context
	 * @return
	 */
	public static String getVersionName(Context context) {
		// Stays "" when the package lookup throws, so callers must accept an empty version name.
		String versionName ="";
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (Exception e) {

		}
		return versionName;
	}

	/**
	 * 获取当前版本code
	 * @param context
	 * @return
	 */
	public static int getVersionCode(Context context){
		// -1 is returned as the failure marker when the lookup throws.
		int versionCode = -1;
		PackageManager packageManager=context.getPackageManager();
		try {
			PackageInfo packInfo=packageManager.getPackageInfo(context.getPackageName(),0);
			versionCode = packInfo.versionCode;
		} catch (Exception e) {
		}
		return versionCode;
	}

	/**
	 * 获取手机的唯一标识UUID
	 * 需要READ_PHONE_STATE权限
	 */
	public static String getUUID(Context context) {
			TelephonyManager TM = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String tmDevice, tmSerial, androidId;
			// Concatenating with "" turns a null from any of the three sources into the text
			// "null", so hashCode below is never called on null.
			tmDevice = "" + TM.getDeviceId();
			tmSerial = "" + TM.getSimSerialNumber();
			androidId = ""
					+ android.provider.Settings.Secure.getString(
					context.getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);
			// The Android ID hash, sign-extended from int, fills the high 64 bits. The device ID
			// hash is shifted into the top half of the low 64 bits, and the serial hash is masked
			// into the bottom half. The mask stops a negative serial hash from sign-extending over
			// the device part. The same three inputs always give the same UUID string.
			UUID deviceUuid = new UUID(androidId.hashCode(),
					((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
			String uniqueId = deviceUuid.toString();
			// Writes the identifier to the log under tag "debug" on every call.
			Log.i("debug", "uuid=" + uniqueId);
			return uniqueId;
	}

	/**
	 * 获取手机的IMEI
	 * 需要READ_PHONE_STATE权限
	 */
	public static String getIMEI(Context context){
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);
		String deviceId = telephonyManager.getDeviceId();
		// A null or empty device ID falls back to getOpenUDID.
		if (deviceId == null || deviceId.equals("")) {
				deviceId = getOpenUDID(context);
		}
		return deviceId;
	}

	/**
	 * 偏好里存的密码：以账号为盐的 PBKDF2 摘要，不存明文（没有代码读回它）
	 */
	public static String passwordHash(String account, String password){
		try {
			// The salt is the account's UTF-8 bytes, with 1000 iterations and a 256-bit key. The
			// same account and password therefore always give the same 44-character Base64 string
			// (32 bytes, no line breaks). Changing the account, iteration count or key length
			// makes earlier stored digests stop matching.
			byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(
					new PBEKeySpec(password.toCharArray(), account.getBytes(Charset.forName("UTF-8")), 1000, 256)).getEncoded();
			return Base64.encodeToString(key, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			// Failure of the key factory gives an empty string instead of an exception.
			return "";
		}
	}

	public static String getSharedPreferencesFile(){
		// Name of the private preferences file that getOpenUDID reads; code sharing these settings
		// must use the same name.
		return "config";
	}

	/**
	 * OpenUDID是本地随机产生的，只有根据UUID在本地产生但是却没有返回的时候才用到
	 * @param context
	 * @return
	 */
	public static String getOpenUDID(Context context){
		SharedPreferences sp = context.getSharedPreferences(getSharedPreferencesFile(),Context.MODE_PRIVATE);
		// A missing "openudid" key gives null and triggers the getUUID fallback. That value is
		// returned but not written to preferences, so each such call recomputes it.
		String openUDID = sp.getString("openudid", null);
		if(openUDID == null){
			openUDID = getUUID(context);
		}
		return openUDID;
	}

	/**
	 * 拨打电话
	 * @param number
	 * @param context
	 */
	public static void makeAPhoneCall(final String number, final Context context){
		final Context mContext = context;
		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// number must be non-null, since trim is called on it. A blank or whitespace-only number
		// shows a toast instead of the dialog.
		if (number.trim().length() == 0) {
			Toast.makeText(mContext, "号码错误", Toast.LENGTH_SHORT).show();
		} else {
			builder.setMessage(number + "\r\n确定要拨打吗？");
			builder.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// ACTION_CALL dials directly without the dialer screen, which Android allows
					// only with the CALL_PHONE permission. The confirm dialog is the user's only
					// chance to back out.
					Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
					mContext.startActivity(phoneIntent);
				}
			});
			builder.setNegativeButton("取消", null);
			builder.create().show();
		}
	}

	/**
	 * 判断app是否在前台运行
	 * @param context
	 * @return
	 */
	public static boolean isAppOnFpreground(Context context) {
		boolean isAppRunning = false;//保持app是否在前台标记
		ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = context.getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcess = activityManager.getRunningAppProcesses();
		//保存当前OS中 运行的 app的进程列表
		if (appProcess != null) {
			// Only a process whose name equals the package name exactly counts, so work running in
			// a separately named process of the app is not detected.
			for (ActivityManager.RunningAppProcessInfo info : appProcess) {
				//循环运行App的每一个进程
				if (info.processName.equals(packageName) && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					//判断进程中是否有当前App进程，还有进程重要性是否为  RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					isAppRunning = true;
					//当有当前App进程，并处于 前台进程 的时候，说明，App处于前台状态；
					break;
				}
			}
		}
		return isAppRunning;
	}

	/**
	 * 百度导航
	 * @param mLat2
	 * @param mLon2
	 * @param activity
	 * @param title
     */
	public static void startNavi(double mLat2,double mLon2,Activity activity,String title) {
		// The start point is the application's current location, which must already be set when
		// this is called.
		LatLng pt1 = new LatLng( ((YDTApplication)activity.getApplication()).getCurrlocation().getLatitude(),((YDTApplication)activity.getApplication()).getCurrlocation().getLongitude());
		LatLng pt2 = new LatLng(mLat2,mLon2);
		NaviParaOption para = new NaviParaOption()
				.startPoint(pt1).endPoint(pt2)
				.startName("当前").endName(title);

		try {
			// The toast is shown before the launch attempt, so it appears even when the launch
			// throws and the web fallback dialog follows.
			Toast.makeText(activity, "正在打开百度导航", Toast.LENGTH_LONG).show();
			BaiduMapNavigation.openBaiduMapNavi(para, activity);
		} catch (Exception e) {
			e.printStackTrace();
			//弹出确认框是否打开网页
			showDialog(mLat2,mLon2,activity);
		}
	}


	/**
	 * WEB端百度导航
	 * @param mLat2 服务中心纬度
	 * @param mLon2 服务中心经度
     * @param activity
     */
	public static void startWebNavi(double mLat2,double mLon2,Activity activity) {
		// Same start point as startNavi, but no start or end names are set for the web route.
		LatLng pt1 = new LatLng( ((YDTApplication)activity.getApplication()).getCurrlocation().getLatitude(),((YDTApplication)activity.getApplication()).getCurrlocation().getLongitude());
		LatLng pt2 = new LatLng(mLat2,mLon2);
		NaviParaOption para = new NaviParaOption().startPoint(pt1).endPoint(pt2);
		BaiduMapNavigation.openWebBaiduMapNavi(para, activity);
	}


	/**
	 * 显示弹出框
	 * @param mLat2
	 * @param mLon2
	 * @param activity
     */
	public static void showDialog(final double mLat2,final double mLon2,final Activity activity){
		// The parameters are final so the confirm listener can capture them and pass them to
		// startWebNavi once the user accepts.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage("您尚未安装百度地图app或app版本过低，是否使用网页版导航");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int which) {
						dialog.dismiss();
						startWebNavi(mLat2, mLon2 , activity);
					}
				});

		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}


	/**
	 * 弹出确认框
	 * @param message
	 * @param activity
     */
	public static void showDialog(String message ,Activity activity){
		// Both buttons only dismiss the dialog and the caller receives no answer, so it serves as
		// a plain notice.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message);
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int which) {
						dialog.dismiss();
					}
				});

		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}


	/**
	 * 单选择提示框方法
	 * The dialog does not wait for the answer, so the value returned is false; a confirm reaches
	 * the caller through onConfirm.
	 * **/
    public  static boolean OrderRefundDialog(Activity activity, final DialogInterface.OnClickListener onConfirm){
        // A one-element array lets the anonymous listeners write the flag, because they may
        // capture only final locals.
        final boolean[] confirmed = {false};
        String[] reasons=new String[]{"我不想买了","买错了产品或者数量","线下服务中心选择错误",
				"找不到线下服务中心","线下服务中心使用产品与购买不符","线下服务中心服务欠佳","其他原因，请填写："};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage("请选择退单原因");
        // Item 0 starts checked and selections are not recorded, so onConfirm cannot learn which
        // reason was picked.
        builder.setSingleChoiceItems(reasons, 0, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
         // Index 6 is the last reason, the one asking for free text; choosing it only prints a
         // marker to standard output.
         if (which==6)
		 {
		    System.out.println("!!!!!!!!!");
		 }
      }
  });
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
              confirmed[0] = true;
		      dialog.dismiss();
		      // onConfirm receives this dialog and the positive button's which value,
		      // DialogInterface.BUTTON_POSITIVE, not the list index.
		      onConfirm.onClick(dialog, which);
		
	      }
	  });
		
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
		      confirmed[0] = false;
          }
		 });
		builder.create().show();
		return confirmed[0];
	}

	/**
	 * Holds only the most recently shown dialog. Showing a second one before cancelling the first
	 * leaves the first on screen with no reference to close it.
	 */
	private static ProgressDialog progressDialog = null;
	public static void GMProgressDialog(Activity activity){
		GMProgressDialog(activity,"");
	}
	public static void GMProgressDialog(Activity activity,String message){
		// Taps outside do not close it. An empty message leaves the message unset.
		progressDialog = new ProgressDialog(activity);
		progressDialog.setCanceledOnTouchOutside(false);
		if(!"".equals(message)){
			progressDialog.setMessage(message);
		}
		progressDialog.show();
	}
	public static void GMProgressDialogcancel(){
		// Does nothing when no dialog was ever created or the last one is already closed. The
		// reference is kept afterwards.
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.cancel();
			}
		}
	}
}
