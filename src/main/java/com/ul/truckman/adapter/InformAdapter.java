/*
 * Binds each notice's title, content and creation time to an item_inform row. The adapter keeps
 * the fragment's list by reference, so the fragment refills that list and notifies the adapter
 * rather than creating a new one.
 */
package com.ul.truckman.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ul.truckman.R;
import com.ul.truckman.model.response.Info;

import java.util.List;

/**
 * 通知列表：标题、内容、时间。The list is the fragment's own, refilled in place.
 */
public class InformAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Must not be null: getCount reads its size directly.
	 */
	private final List<Info> list;

	public InformAdapter(FragmentActivity activity, List<Info> list) {
		mInflater = LayoutInflater.from(activity);
		this.list = list;
	}

	@Override
	public int getCount() {
		// Always reflects the list's current size, since no copy is made.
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
			convertView = mInflater.inflate(R.layout.item_inform, parent, false);
			holder = new ViewHolder();
			holder.txt_inform_title = (TextView) convertView.findViewById(R.id.txt_inform_title);
			holder.txt_inform_content = (TextView) convertView.findViewById(R.id.txt_inform_content);
			holder.txt_inform_time = (TextView) convertView.findViewById(R.id.txt_inform_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each field is set on every bind, so a recycled row shows nothing from its previous
		// notice.
		Info info = list.get(position);
		holder.txt_inform_title.setText(info.getTitle());
		holder.txt_inform_content.setText(info.getContent());
		holder.txt_inform_time.setText(info.getCreateTime());
		return convertView;
	}

	static class ViewHolder {
		TextView txt_inform_title;
		TextView txt_inform_content;
		TextView txt_inform_time;
	}
}
