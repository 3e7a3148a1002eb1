/*
 * Lists offers as rows, each with a title and a share button. Tapping the button on an offer whose
 * condition is "401" shares a fixed download page to the WeChat timeline. Condition "402" sends it
 * to a single chat, and any other condition does nothing. After sharing, the offer's action and
 * condition are stored on the application object. shareWX builds a new API handle, message and
 * thumbnail on every tap.
 */
package com.ul.truckman.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ul.truckman.R;
import com.ul.truckman.YDTApplication;
import com.ul.truckman.model.response.Favorable;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class Share2BAdapter extends BaseAdapter {

	private Activity activity;
	private IWXAPI api;
	private List<Favorable> list;
	private LayoutInflater mInflater;
	public Share2BAdapter(Activity activity, List<Favorable> list) {
		this.activity = activity;
		mInflater = LayoutInflater.from(activity);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewgroup) {
		ViewHolder holder;
		if (view == null) {
			view = mInflater.inflate(R.layout.item_share, null);
			holder = new ViewHolder();
			holder.txt_share_title = (TextView) view.findViewById(R.id.txt_share_title);
			holder.txt_2b = (TextView) view.findViewById(R.id.txt_2b);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// The listener is set again on every bind, so a recycled row's button always acts on the
		// row's current position.
		holder.txt_2b.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				// getConditions must not be null, because equals is called on it. The share
				// request is sent before the action and condition are stored on the application.
				if(list.get(position).getConditions().equals("401")){
					shareWX(true);
					((YDTApplication)activity.getApplication()).setAction(list.get(position).getAction());
					((YDTApplication)activity.getApplication()).setConditions(list.get(position).getConditions());
				}
				if(list.get(position).getConditions().equals("402")){
					shareWX(false);
					((YDTApplication)activity.getApplication()).setAction(list.get(position).getAction());
					((YDTApplication)activity.getApplication()).setConditions(list.get(position).getConditions());
				}
			}
			
		});
		 holder.txt_share_title.setText(list.get(position).getConditionDescription());
		return view;
	}

	/**
	 * true sends to the timeline and false to a one-to-one chat.
	 */
	public void shareWX(boolean checkFlag) {
		final String APP_ID="YOUR_WX_APP_ID";
		// A new handle is created per share and replaces the one held in api.
		api = WXAPIFactory.createWXAPI(activity, APP_ID);
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://download.example:8810/app/down.do?id=1";
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.description = "哪里可以找到正品好油？卡车联盟为你指路！";
		msg.title = "卡车联盟\u2014\u2014正品好油、贴心服务之家！";

		// The launcher icon is encoded as PNG for the preview thumbnail. PNG is lossless, so the
		// quality argument 100 has no effect.
		Bitmap thumb = BitmapFactory.decodeResource(activity.getResources(),
				R.drawable.ic_launcher);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		thumb.compress(Bitmap.CompressFormat.PNG, 100, os);
		msg.thumbData = os.toByteArray();
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction id is "webpage" followed by the current millisecond count, which keeps
		// ids distinct between taps.
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = checkFlag ? SendMessageToWX.Req.WXSceneTimeline: SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	private String buildTransaction(final String type) {
		// A null type yields the millisecond count alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	
	static class ViewHolder {
		TextView txt_share_title, txt_2b;
	}

}
