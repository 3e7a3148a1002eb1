/*
 * Fills a store grid with goods, one cell per item, showing its name, discounted price and a
 * network-loaded thumbnail. Tapping anywhere in a cell's layout opens the goods detail screen with
 * that item's goods id. The list is held as given, and counts read straight from it.
 */
package com.ul.truckman.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ul.truckman.CommodityPsnActivity;
import com.ul.truckman.R;
import com.ul.truckman.StoreActivity;
import com.ul.truckman.YDTApplication;
import com.ul.truckman.model.response.Commodity;
import com.ul.truckman.util.VolleyUtil;

import java.util.List;

public class StoreGridViewAdapter extends BaseAdapter {

	protected LayoutInflater mInflater;
	private Activity activity;
	private List<Commodity> list;
	private VolleyUtil volleyUtil;
	/**
	 * Takes a StoreActivity, and the inflater comes from that activity's system service.
	 */
	public StoreGridViewAdapter(StoreActivity activity, List<Commodity> list) {
		this.activity = activity;
		this.list = list;
		this.mInflater = (LayoutInflater) activity
				.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
		volleyUtil = new VolleyUtil(activity);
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
			view = mInflater.inflate(R.layout.item_gv_store, null);
			holder = new ViewHolder();
			holder.txt_item_sgv = (TextView) view.findViewById(R.id.txt_item_sgv);
			holder.txt_commodity_price = (TextView) view.findViewById(R.id.txt_commodity_price);
			holder.img_item_sgv = (NetworkImageView) view.findViewById(R.id.img_item_sgv);
			holder.store_lat = (LinearLayout) view.findViewById(R.id.store_lat);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.txt_item_sgv.setText(list.get(position).getGoodName());
		// getDiscountPrice must not be null. When it is empty, the price text is left unchanged.
		// Otherwise it must parse as a number, or Float.valueOf throws.
		if(!list.get(position).getDiscountPrice().equals("")){
			// The value is divided by 100 for display; for example "1250" becomes 12.5 and is
			// shown as "￥ 12.5".
			float price = Float.valueOf(list.get(position).getDiscountPrice()) / 100;
			holder.txt_commodity_price.setText("￥ "+price);
		}
		// The whole cell layout takes the click, not only the image or text.
		holder.store_lat.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				CommodityPsnActivity.startActivity(activity, list.get(position).getGoodId(),"01");
			}
		});
		((YDTApplication)activity.getApplication()).getNetwork().imageNetworkImageView(list.get(position).getSmallImg(), holder.img_item_sgv,
				R.drawable.ic_launcher, R.drawable.ic_launcher);
		return view;
	}

	static class ViewHolder {
		TextView txt_item_sgv,txt_commodity_price;
		NetworkImageView img_item_sgv;
		LinearLayout store_lat;
	}


}
