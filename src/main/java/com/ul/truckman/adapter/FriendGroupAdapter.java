/*
 * Shows group names, each with a delete icon, and reports a tapped delete to the hosting activity
 * through OnDeleteListener. name and id are parallel lists: the row at position i shows name i and
 * sends id i. The row count comes from name, so id must be at least as long. The constructor
 * throws ClassCastException if the activity does not implement the listener.
 */
package com.ul.truckman.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ul.truckman.R;

import java.util.List;

public class FriendGroupAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private final List<String> name;
	private final List<String> id;
	private OnDeleteListener listener;

	public FriendGroupAdapter(Activity activity, List<String> name,
                              List<String> id) {
		mInflater = LayoutInflater.from(activity);
		this.name = name;
		this.id = id;
		try {
			// The cast fails at construction rather than at the first tap, and the rethrown
			// exception names the activity.
			listener = (OnDeleteListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnDeleteListener");
		}
	}

	@Override
	public int getCount() {
		return name.size();
	}

	@Override
	public Object getItem(int position) {
		return name.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_group, null);
			viewHolder = new ViewHolder();
			viewHolder.img_groupdel = (ImageView) convertView
					.findViewById(R.id.img_groupdel);
			viewHolder.txt_groupname = (TextView) convertView
					.findViewById(R.id.txt_groupname);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The click listener is set again on every bind, so a recycled row's icon sends the id for
		// its current position.
		viewHolder.img_groupdel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.OnDelete(id.get(position));
			}
		});
		viewHolder.txt_groupname.setText(name.get(position));
		return convertView;
	}

	public interface OnDeleteListener {
		public void OnDelete(String id);
	}

	static class ViewHolder {
		ImageView img_groupdel;
		TextView txt_groupname;
	}
}
