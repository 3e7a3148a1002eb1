/*
 * Binds a list of Order objects to item_order rows in the same way as OrderAllAdapter, with a
 * ViewHolder kept in each row's tag so recycled rows skip the lookups. Each bind loads the order
 * image through the application's network object at the image view's current size, then writes a
 * status label, the creation time, goods name, prices and item count. With type 0 the order table
 * here gives codes 5, 10 and 15 different labels from OrderAllAdapter, while the rest of the codes
 * match. Any non-zero type uses the same authorization table and time caption as that adapter.
 */
package com.ul.truckman.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ul.truckman.R;
import com.ul.truckman.YDTApplication;
import com.ul.truckman.frame.Common;
import com.ul.truckman.model.response.Order;

import java.util.List;

public class OrderAllEntAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private final Activity activity;
	private final List<Order> list;
	/**
	 * Stays 0 when the two-argument constructor is used; any other value selects the authorization
	 * branch in getView.
	 */
	private int type = 0;
	public OrderAllEntAdapter(Activity activity, List<Order> list) {
		mInflater = LayoutInflater.from(activity);
		this.activity=activity;
		this.list=list;
	}
	public OrderAllEntAdapter(Activity activity, List<Order> list,int type) {
		mInflater = LayoutInflater.from(activity);
		this.activity=activity;
		this.list=list;
		this.type=type;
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
		// The id is the position itself, so it follows the item's current index in the caller's
		// list.
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are inflated and found only for a new row; a recycled view brings its holder back
		// through its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_order, null);
			holder = new ViewHolder();
			holder.img_ordet_img = (ImageView) convertView.findViewById(R.id.img_ordet_img);
			holder.txt_order_state = (TextView) convertView.findViewById(R.id.txt_order_state);
			holder.txt_order_id = (TextView) convertView.findViewById(R.id.txt_order_id);
			holder.txt_order_goods_name = (TextView) convertView.findViewById(R.id.txt_order_goods_name);
			holder.txt_order_discount_price = (TextView) convertView.findViewById(R.id.txt_order_discount_price);
			holder.txt_order_unit_price = (TextView) convertView.findViewById(R.id.txt_order_unit_price);
			holder.txt_order_total = (TextView) convertView.findViewById(R.id.txt_order_total);
			holder.txt_order_number = (TextView) convertView.findViewById(R.id.txt_order_number);
			holder.shouquanshijian=(TextView)convertView.findViewById(R.id.shouquanshijian);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		((YDTApplication) activity.getApplication()).getNetwork().imageLoader(list.get(position).getImg(),holder.img_ordet_img,holder.img_ordet_img.getWidth(),holder.img_ordet_img.getHeight(),Bitmap.Config.ARGB_8888);
		// Order table: codes run in steps of 5 from 0 to 40, and 35 and 40 share one label; any
		// other code sets no text.
		if(type==0){
			switch (Integer.valueOf(list.get(position).getOrderState())) {
			case 0:
				holder.txt_order_state.setText("待付款");
				break;
			case 5:
				holder.txt_order_state.setText("已取消");
				break;
			case 10:
				holder.txt_order_state.setText("待授权");
				break;	
			case 15:
				holder.txt_order_state.setText("已授权");
				break;	
			case 20:
				holder.txt_order_state.setText("申请退单");
				break;
			case 25:
				holder.txt_order_state.setText("退款中");
				break;
			case 30:
				holder.txt_order_state.setText("已退款");
				break;
			case 35:
				holder.txt_order_state.setText("已当面取货");break;
			case 40:
				holder.txt_order_state.setText("已当面取货");break;
			default:
				break;
			}
		}else{//授权状态
			// The time caption is written only here, so with type 0 that view keeps what the
			// layout gave it.
			holder.shouquanshijian.setText("授权时间：");
			// Authorization table: only codes 0, 5, 10 and 200 are labelled, and any other code
			// sets no text.
			switch (Integer.valueOf(list.get(position).getOrderState())) {
			case 0:
				holder.txt_order_state.setText("待取货");
				break;
			case 5:
				holder.txt_order_state.setText("已取货");
				break;
			case 10:
				holder.txt_order_state.setText("已取消授权");
				break;
			case 200:
				holder.txt_order_state.setText("已删除");
				break;
			default:
				break;
			}
		}
		// This view receives the creation time, as the getter shows, not an order id.
		holder.txt_order_id.setText(list.get(position).getCreateTime());
		holder.txt_order_goods_name.setText(list.get(position).getGoodsName());
		// All three amounts go through Common.yuan and are prefixed with the same currency sign.
		holder.txt_order_discount_price.setText("￥"+ Common.yuan(list.get(position).getDiscountPrice()));
		// Strike-through is added to the paint's other flags, and it is reapplied on each bind.
		holder.txt_order_unit_price.getPaint().setStrikeThruText(true);
		holder.txt_order_unit_price.setText("￥"+Common.yuan(list.get(position).getUnitPrice()));
		holder.txt_order_total.setText("￥"+Common.yuan(list.get(position).getTotal()));
		// For a count of 3 the text is the number 3 between a fixed prefix and suffix.
		holder.txt_order_number.setText("共"+list.get(position).getNumber()+"件");
		return convertView;
	}	
	/**
	 * Caches the row's child views so each bind of a recycled row reuses them.
	 */
	static class ViewHolder {
		ImageView img_ordet_img;
		TextView shouquanshijian;
		TextView txt_order_state;
		TextView txt_order_id;
		TextView txt_order_goods_name;
		TextView txt_order_discount_price;
		TextView txt_order_unit_price;
		TextView txt_order_total;
		TextView txt_order_number;
	}
}
