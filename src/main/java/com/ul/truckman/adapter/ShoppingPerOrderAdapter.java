/*
 * Shows the cart items in order confirmation as read-only rows: small image, name, discounted unit
 * price and quantity. The price is converted with Common.yuan, and the image comes through the
 * application's network object. The activity reference exists only to reach that object.
 */
package com.ul.truckman.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ul.truckman.R;
import com.ul.truckman.YDTApplication;
import com.ul.truckman.frame.Common;
import com.ul.truckman.model.response.CartOrder;

import java.util.List;

/**
 * 订单确认中的商品（购物车结算）：图片、名称、单价、数量，只读。
 */
public class ShoppingPerOrderAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Used only for getApplication(), which must return a YDTApplication.
	 */
	private final Activity activity;
	/**
	 * The caller's list, not a copy; it must not be null.
	 */
	private final List<CartOrder> list;

	public ShoppingPerOrderAdapter(Activity activity, List<CartOrder> list) {
		mInflater = LayoutInflater.from(activity);
		this.activity = activity;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_shopping_per_order, parent, false);
			holder = new ViewHolder();
			holder.img_smallImg = (NetworkImageView) convertView.findViewById(R.id.img_per_order_img);
			holder.txt_name = (TextView) convertView.findViewById(R.id.txt_per_order_name);
			holder.txt_price = (TextView) convertView.findViewById(R.id.txt_per_order_price);
			holder.txt_number = (TextView) convertView.findViewById(R.id.txt_per_order_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each row uses its item's discount price, not any other price the item may carry.
		CartOrder order = list.get(position);
		holder.txt_name.setText(order.getGoodName());
		// Prices are in fen: "1250" shows as "￥12.5".
		holder.txt_price.setText("￥" + Common.yuan(order.getDiscountPrice()));
		// The quantity is prefixed with "x", so 2 shows as "x2".
		holder.txt_number.setText("x" + order.getNumber());
		((YDTApplication) activity.getApplication()).getNetwork().imageNetworkImageView(order.getSmallImg(),
				holder.img_smallImg, R.drawable.ic_launcher, R.drawable.ic_launcher);
		return convertView;
	}

	static class ViewHolder {
		NetworkImageView img_smallImg;
		TextView txt_name;
		TextView txt_price;
		TextView txt_number;
	}
}
