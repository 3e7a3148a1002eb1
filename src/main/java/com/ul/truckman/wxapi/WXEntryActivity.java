/*
 * Receives callbacks from WeChat and has no layout of its own. onCreate loads the saved account
 * and token plus the pending action and conditions kept by the application, hands the launching
 * intent to the WeChat API with itself as handler, and finishes. A WeChat request opens the home
 * screen. An authorized response reports the favourable action through the application's network
 * layer, whose replies come back to MyHandler, and every response shows a toast naming its
 * outcome.
 */
package com.ul.truckman.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ul.truckman.HomeMainActivity;
import com.ul.truckman.R;
import com.ul.truckman.YDTApplication;
import com.ul.truckman.frame.BaseActivity;
import com.ul.truckman.frame.HandlerWhat;
import com.ul.truckman.model.Backtrack;
import com.ul.truckman.model.request.FavourableAction;
import com.ul.truckman.util.PreferenceUtils;

import java.lang.ref.WeakReference;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	// IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI api;
	private YDTApplication application;
	
	private String phone = "";
	private String token = "";
	private String action = "";
	private String conditions = "";
	

	private MyHandler handler = new MyHandler(this);
	/**
	 * The handler is static and holds the activity only weakly, so queued replies do not keep a
	 * finished screen alive; a reply that arrives after the activity is collected is ignored.
	 */
	private static class MyHandler extends Handler{
		private WeakReference<Context> reference;
		
		public MyHandler(Context context){
			reference = new WeakReference<Context>(context);
		}
		
		@Override
		public void handleMessage(Message msg) {
			WXEntryActivity activity = (WXEntryActivity)reference.get();
			if(activity != null){
				
				switch (msg.what) {
				case HandlerWhat.FAVOURABLELIST:// 请求成功
					Backtrack backtrack = (Backtrack) msg.obj;
					// Any state other than "1" only prints the server message to standard output;
					// state "1" does nothing.
					if(!backtrack.getState().equals("1")){
						System.out.println(backtrack.getMsg());
					}
					break;

				case HandlerWhat.FAVOURABLELIST_ERROR:// 请求失败
					Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Empty strings are the fallbacks when no account or token has been saved.
		phone = PreferenceUtils.getPrefString(this, "account", "");
		token = PreferenceUtils.getPrefString(this, "token", "");
		
		application = (YDTApplication) getApplication();
		action = application.getAction();
		conditions = application.getConditions();
		
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this newer intent.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	/** 收到微信发来的请求时打开首页 */
	@Override
	public void onReq(BaseReq req) {
		try {
			Intent intent = new Intent(getBaseContext(), HomeMainActivity.class);
			// NEW_TASK is needed because the start goes through the base context rather than an
			// activity; any exception is discarded.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getBaseContext().startActivity(intent);
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * 发送到微信请求的响应结果
     * ERR_OK = 0(用户同意)
     * ERR_AUTH_DENIED = -4（用户拒绝授权）
     * ERR_USER_CANCEL = -2（用户取消）
	 * */
	@Override
	public void onResp(BaseResp resp) {
		// result holds a string resource ID, which is passed straight to the toast.
		int result = 0;

		switch (resp.errCode) {
		
		case BaseResp.ErrCode.ERR_OK:// 用户同意，允许微信授权
			result = R.string.errcode_success;
			// Tagged with the application's name, not this screen's: the screen finishes at once, and
			// the cancel in its onDestroy would drop the reward report.
			application.getNetwork().favourableAction(handler, new FavourableAction(phone,token,action,conditions), application.getClass().getSimpleName());
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:// 用户取消
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:// 用户拒绝授权
			result = R.string.errcode_deny;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}

		Toast.makeText(this, result, Toast.LENGTH_SHORT).show();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		application.getNetwork().cancel(this.getClass().getSimpleName());
		// Drops queued messages so no reply is handled after destroy.
		handler.removeCallbacksAndMessages(null);
	}
	
	
}
