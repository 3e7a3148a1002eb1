/*
 * Binds a list of Order objects to rows of the item_order layout, reusing recycled rows through a
 * ViewHolder kept in each row's tag. getView first asks the application's network object to load
 * the order image into the row, using the image view's current size. It then sets a status label
 * chosen from the numeric order state, followed by the creation time, goods name, three prices and
 * the item count. The type given at construction picks one of two state tables: 0 uses the order
 * table, and any other value uses the authorization table and also writes the time caption. The
 * adapter keeps a reference to the caller's list, not a copy.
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

public class OrderAllAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private final Activity activity;
	private final List<Order> list;
	/**
	 * Stays 0 when the two-argument constructor is used; any non-zero value switches getView to
	 * the authorization labels.
	 */
	private int type = 0;
	public OrderAllAdapter(Activity activity, List<Order> list) {
		mInflater = LayoutInflater.from(activity);
		this.activity=activity;
		this.list=list;
	}
	public OrderAllAdapter(Activity activity, List<Order> list,int type) {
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
		// The id is the position itself, so an item's id changes if items before it are removed or
		// reordered.
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated and its children looked up only when no recycled view is passed in; a
		// recycled view already carries its holder.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_order, null);
			holder = new ViewHolder();
			holder.img_ordet_img = (ImageView) convertView.findViewById(R.id.img_ordet_img);
			holder.txt_order_state = (TextView) convertView.findViewById(R.id.txt_order_state);
			holder.shouquanshijian = (TextView) convertView.findViewById(R.id.shouquanshijian);
			holder.txt_order_id = (TextView) convertView.findViewById(R.id.txt_order_id);
			holder.txt_order_goods_name = (TextView) convertView.findViewById(R.id.txt_order_goods_name);
			holder.txt_order_discount_price = (TextView) convertView.findViewById(R.id.txt_order_discount_price);
			holder.txt_order_unit_price = (TextView) convertView.findViewById(R.id.txt_order_unit_price);
			holder.txt_order_total = (TextView) convertView.findViewById(R.id.txt_order_total);
			holder.txt_order_number = (TextView) convertView.findViewById(R.id.txt_order_number);
			// Keeping the holder in the tag lets later binds of this row skip the findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		((YDTApplication) activity.getApplication()).getNetwork().imageLoader(list.get(position).getImg(),holder.img_ordet_img,holder.img_ordet_img.getWidth(),holder.img_ordet_img.getHeight(),Bitmap.Config.ARGB_8888);
		// Order table: codes run in steps of 5 from 0 to 40, and 35 and 40 show the same label; a
		// code outside these cases sets no text.
		if(type==0){
			switch (Integer.valueOf(list.get(position).getOrderState())) {
			case 0:
				holder.txt_order_state.setText("待付款");
				break;
			case 5:
				holder.txt_order_state.setText("待取货");
				break;
			case 10:
				holder.txt_order_state.setText("已取货");
				break;
			case 15:
				holder.txt_order_state.setText("已取消");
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
			// Only this branch writes the caption in front of the time; the order table leaves
			// that view as it is.
			holder.shouquanshijian.setText("授权时间：");
			// Authorization table: only codes 0, 5, 10 and 200 have labels, and any other code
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
		// Going by the getter, this view shows the order's creation time, not an id.
		holder.txt_order_id.setText(list.get(position).getCreateTime());
		holder.txt_order_goods_name.setText(list.get(position).getGoodsName());
		// Each money amount goes through Common.yuan and gets a currency sign in front; all three
		// prices are formatted the same way.
		holder.txt_order_discount_price.setText("￥"+ Common.yuan(list.get(position).getDiscountPrice()));
		// Strike-through is added to the paint's other flags. This runs on every bind.
		holder.txt_order_unit_price.getPaint().setStrikeThruText(true);
		holder.txt_order_unit_price.setText("￥"+Common.yuan(list.get(position).getUnitPrice()));
		holder.txt_order_total.setText("￥"+Common.yuan(list.get(position).getTotal()));
		// The count is wrapped in a fixed prefix and suffix, so a count of 3 shows the number 3
		// between them.
		holder.txt_order_number.setText("共"+list.get(position).getNumber()+"件");
		return convertView;
	}	
	/**
	 * Holds the child views found once per inflated row; shouquanshijian is the view that receives
	 * the caption in the authorization branch.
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
