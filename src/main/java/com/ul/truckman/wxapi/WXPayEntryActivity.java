/*
 * Shows a payment-result screen with a toolbar and passes the launching intent, and any later one,
 * to the WeChat API with itself as handler. For payment responses with codes 0, -1 or -2, it
 * finishes and opens PayOverActivity with the same code; other responses leave it open. The
 * toolbar's up arrow clears every activity except CommodityPsnActivity.
 */
package com.ul.truckman.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ul.truckman.CommodityPsnActivity;
import com.ul.truckman.PayOverActivity;
import com.ul.truckman.R;
import com.ul.truckman.YDTApplication;
import com.ul.truckman.frame.BaseActivity;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler  {

	private ImageView img_pay_logo;//支付成功还是失败的Logo
	private TextView txt_pay_title,txt_pay_content;//支付结果的标题和内容
	private Button btn_top,btn_buttom;//两个按钮

	private IWXAPI api;//微信SDK的ＡＰＩ
	private TextView title;
	private String identity = "0";
	
	private YDTApplication application;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar); 
		// The toolbar's own title is blanked so only the separate title TextView shows text.
		toolbar.setTitle(""); 
		title = (TextView) findViewById(R.id.toolbartitle); 
		title.setText("支付情况"); 
		setSupportActionBar(toolbar); 
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		application = (YDTApplication) getApplication();

		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				// The up arrow is handled here and reported as consumed by returning true; other
				// items go to the superclass.
				application.getBaseActivityManager().popAllActivityExceptOne(CommodityPsnActivity.class); break;// 返回键
			default:
				result = super.onOptionsItemSelected(item);
		
				break;
			}
			return result;
		}
    

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	    // A new intent for an existing instance is stored and handled the same way as the first
	    // one.
	    api.handleIntent(intent, this);
	}

	/**
	 * Requests from WeChat are ignored; only responses matter here.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if(resp.getType() == 5){// 微信支付的回调
			
			switch (resp.errCode) {
			case 0:// 用户同意~支付
				// This screen finishes before the result screen starts, so Back from
				// PayOverActivity does not return here.
				finish();
				PayOverActivity.startActivity(WXPayEntryActivity.this, 0);
				break;
		
			case -1:// 支付失败
				finish();
				PayOverActivity.startActivity(WXPayEntryActivity.this, -1);
				break;
			case -2:// 用户取消
				finish();
				PayOverActivity.startActivity(WXPayEntryActivity.this, -2);
				break;
			}
		}
	}
	
}
