/*
 * Binds OrderAuthorize records to rows of the item_author layout, reusing recycled rows through a
 * ViewHolder stored in each row's tag. Each bind writes the creation time after a fixed caption, a
 * status label chosen from the numeric order state, and the name, number, phone and truck number
 * of the record. The adapter keeps a reference to the caller's list, not a copy.
 */
package com.ul.truckman.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ul.truckman.R;
import com.ul.truckman.model.response.OrderAuthorize;

import java.util.List;

public class OrderAuthorRecordAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private final List<OrderAuthorize> list;
	public OrderAuthorRecordAdapter(Activity activity,List<OrderAuthorize> list) {
		mInflater = LayoutInflater.from(activity);
		this.list=list;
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
		// The row position is also the id, so ids move with the items when the list changes.
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Children are looked up only when a new row is inflated; a recycled row gets its holder
		// from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_author, null);
			holder = new ViewHolder();
			holder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
			holder.txt_type = (TextView) convertView.findViewById(R.id.txt_type);
			holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
			holder.txt_num = (TextView) convertView.findViewById(R.id.txt_num);
			holder.txt_phone = (TextView) convertView.findViewById(R.id.txt_phone);
			holder.txt_car = (TextView) convertView.findViewById(R.id.txt_car);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The caption and the time are joined into one string in a single view, unlike the order
		// adapters, which use a separate caption view.
		holder.txt_time.setText("授权时间：" + list.get(position).getCreateTime());
		// Only codes 0, 5, 10 and 200 have labels, the same ones the order adapters use for
		// authorization; any other code leaves txt_type without new text.
		switch (Integer.valueOf(list.get(position).getOrderState())){
			case 0:
				holder.txt_type.setText("待取货");
				break;
			case 5:
				holder.txt_type.setText("已取货");
				break;
			case 10:
				holder.txt_type.setText("已取消授权");
				break;
			case 200:
				holder.txt_type.setText("已删除");
				break;
			default:
				break;
		}
		// These four views take the record's values unchanged, with no prefix or formatting.
		holder.txt_name.setText(list.get(position).getName());
		holder.txt_num.setText(list.get(position).getNumber());
		holder.txt_phone.setText(list.get(position).getPhone());
		holder.txt_car.setText(list.get(position).getTruckNumber());
		return convertView;
	}

	static class ViewHolder {
		TextView txt_time;//授权时间
		TextView txt_type;//授权状态
		TextView txt_name;//姓名
		TextView txt_num;
		TextView txt_phone;//电话
		TextView txt_car;//车牌号
	}
}
