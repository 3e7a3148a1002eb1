/*
 * Lists service centers with their name, address, contact and phone, and draws one selected row in
 * inverted colours. setSelectItem stores the chosen position. getView compares each position with
 * it and sets the background, the icon and all four text colours in both branches, so a recycled
 * row never keeps the look of its previous position. Nothing redraws the rows already on screen
 * until the list rebinds them.
 */
package com.ul.truckman.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ul.truckman.R;
import com.ul.truckman.model.response.ServiceCenterItrm;
import com.ul.truckman.util.VolleyUtil;

import java.util.List;

public class ExperienceDetailsAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<ServiceCenterItrm> list;
	private VolleyUtil volleyUtil;
	/**
	 * -1 matches no position because positions start at 0, so no row is highlighted until
	 * setSelectItem is called.
	 */
	private int selectItem = -1;

	public ExperienceDetailsAdapter(Activity activity,
			List<ServiceCenterItrm> list) {
		mInflater = LayoutInflater.from(activity);
		this.list = list;
		volleyUtil = new VolleyUtil(activity);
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
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_experience_details,
					null);
			viewHolder = new ViewHolder();
			viewHolder.img_ep_url = (ImageView) convertView
					.findViewById(R.id.img_ep_url);
			viewHolder.item_exp_d_layout = (LinearLayout) convertView
					.findViewById(R.id.item_exp_d_layout);
			viewHolder.txt_ep_district = (TextView) convertView
					.findViewById(R.id.txt_ep_district);
			viewHolder.txt_ep_address = (TextView) convertView
					.findViewById(R.id.txt_ep_address);
			viewHolder.txt_ep_contact = (TextView) convertView
					.findViewById(R.id.txt_ep_contact);
			viewHolder.txt_ep_phone = (TextView) convertView
					.findViewById(R.id.txt_ep_phone);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The selected row gets the btn_b background, the white icon variant and white text. Every
		// other row gets a white background, the normal icon and black text.
		if (position == selectItem) {
			viewHolder.item_exp_d_layout.setBackgroundResource(R.color.btn_b);
			viewHolder.img_ep_url.setImageResource(R.drawable.img_address_w);
			viewHolder.txt_ep_district
					.setTextColor(Color.parseColor("#ffffff"));
			viewHolder.txt_ep_address
					.setTextColor(Color.parseColor("#ffffff"));
			viewHolder.txt_ep_contact
					.setTextColor(Color.parseColor("#ffffff"));
			viewHolder.txt_ep_phone
					.setTextColor(Color.parseColor("#ffffff"));
		} else {
			viewHolder.item_exp_d_layout
					.setBackgroundResource(R.color.white);
			viewHolder.img_ep_url.setImageResource(R.drawable.img_address);
			viewHolder.txt_ep_district
					.setTextColor(Color.parseColor("#000000"));
			viewHolder.txt_ep_address
					.setTextColor(Color.parseColor("#000000"));
			viewHolder.txt_ep_contact
					.setTextColor(Color.parseColor("#000000"));
			viewHolder.txt_ep_phone
					.setTextColor(Color.parseColor("#000000"));
		}

		viewHolder.txt_ep_district.setText(list.get(position)
				.getCenterName());
		viewHolder.txt_ep_address.setText(list.get(position)
				.getCenterAddress());
		viewHolder.txt_ep_contact.setText(list.get(position).getContact());
		viewHolder.txt_ep_phone.setText(list.get(position).getPhone());
		return convertView;
	}

	static class ViewHolder {
		TextView txt_ep_district;
		TextView txt_ep_address;
		TextView txt_ep_contact;
		TextView txt_ep_phone;
		ImageView img_ep_url;
		LinearLayout item_exp_d_layout;
	}

	/**
	 * Only stores the position. The caller must trigger a rebind, for example by calling
	 * notifyDataSetChanged, for visible rows to change colour.
	 */
	public void setSelectItem(int position) {
		selectItem = position;
	}

}
