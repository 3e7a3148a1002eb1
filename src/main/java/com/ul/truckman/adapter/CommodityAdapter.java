/*
 * Feeds a list of Commodity items to a list view, one row per item, showing its name, its discount
 * price as formatted by Common.yuan, and a small image loaded through the supplied Network. A
 * recycled row keeps its ViewHolder in the view tag, so the layout is inflated only when no
 * recycled view is offered. The list is kept by reference, so later changes to it appear once the
 * caller notifies the adapter.
 */
package com.ul.truckman.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ul.truckman.R;
import com.ul.truckman.frame.Common;
import com.ul.truckman.frame.Network;
import com.ul.truckman.model.response.Commodity;

import java.util.List;

public class CommodityAdapter extends BaseAdapter {
	private Context context;
	private List<Commodity> list;
	private Network network;
	/**
	 * Shared across calls and overwritten in each getView call, so it only ever holds the holder
	 * of the row bound last.
	 */
	private ViewHolder holder;

	public CommodityAdapter(Context context, List<Commodity> list,
			Network network) {
		this.context = context;
		this.list = list;
		this.network = network;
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
		// The position doubles as the id, so ids change whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating with a null parent means the root's layout parameters in the item layout
			// are not applied.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_commodity, null);
			holder.txt_commodity_item_name = (TextView) convertView
					.findViewById(R.id.txt_commodity_item_name);
			holder.txt_commodity_item_price = (TextView) convertView
					.findViewById(R.id.txt_commodity_item_price);
			holder.img_commodity_item_images = (ImageView) convertView
					.findViewById(R.id.img_commodity_item_images);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.txt_commodity_item_name.setText(list.get(position).getGoodName());
		holder.txt_commodity_item_price.setText(Common.yuan(list
				.get(position).getDiscountPrice()));
		// The image is requested on every bind, recycled rows included, so a reused ImageView is
		// pointed at the current item's picture.
		network.imageReq(list.get(position).getSmallImg(),
				holder.img_commodity_item_images);
		return convertView;
	}

	class ViewHolder {
		TextView txt_commodity_item_name;
		TextView txt_commodity_item_price;
		ImageView img_commodity_item_images;
	}
}
