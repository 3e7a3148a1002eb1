/*
 * Binds each promotion's ad image, title and time to an item_popular row. The image is loaded
 * through the application's network object, which the adapter reaches through the activity it
 * holds. The list is the caller's, held by reference and refilled by the fragment.
 */
package com.ul.truckman.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ul.truckman.R;
import com.ul.truckman.YDTApplication;
import com.ul.truckman.model.response.Popular;

import java.util.List;

/**
 * 推广列表：广告图、标题、时间。The list is the fragment's own, refilled in place.
 */
public class PopularAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Held only to reach YDTApplication for image loading; the activity's application must be
	 * YDTApplication.
	 */
	private final FragmentActivity activity;
	private final List<Popular> list;

	public PopularAdapter(FragmentActivity activity, List<Popular> list) {
		mInflater = LayoutInflater.from(activity);
		this.activity = activity;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list must not be null.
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
			convertView = mInflater.inflate(R.layout.item_popular, parent, false);
			holder = new ViewHolder();
			holder.img_popular = (NetworkImageView) convertView.findViewById(R.id.img_popular);
			holder.txt_popular_title = (TextView) convertView.findViewById(R.id.txt_popular_title);
			holder.txt_popular_time = (TextView) convertView.findViewById(R.id.txt_popular_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Title and time are set on every bind, so a recycled row never keeps an old promotion's
		// text.
		Popular popular = list.get(position);
		holder.txt_popular_title.setText(popular.getTitle());
		holder.txt_popular_time.setText(popular.getCreateTime());
		((YDTApplication) activity.getApplication()).getNetwork().imageNetworkImageView(popular.getAdvertImg(),
				holder.img_popular, R.drawable.ic_launcher, R.drawable.ic_launcher);
		return convertView;
	}

	static class ViewHolder {
		NetworkImageView img_popular;
		TextView txt_popular_title;
		TextView txt_popular_time;
	}
}
