/*
 * Shows user search results with name, phone and truck number, plus an action icon chosen by each
 * item's state. In states 0 and 1 the icon shows the add image and sends the user id to the
 * hosting activity through OnAddListener. In state 2 it shows a different image and only displays
 * a short toast. The activity must implement OnAddListener, otherwise the constructor throws
 * ClassCastException.
 */
package com.ul.truckman.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ul.truckman.R;
import com.ul.truckman.model.response.FriendAdd;

import java.util.List;

public class FriendSearchAdapter extends BaseAdapter {
	private Activity activity;
	private List<FriendAdd> friend;
	private LayoutInflater mInflater;
	private OnAddListener listener;

	public FriendSearchAdapter(Activity activity, List<FriendAdd> friend) {
		this.activity = activity;
		this.friend = friend;
		mInflater = LayoutInflater.from(activity);
		try {
			listener = (OnAddListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnAddListener");
		}
	}

	@Override
	public int getCount() {
		return friend.size();
	}

	@Override
	public Object getItem(int position) {
		return friend.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_children, null);
			viewHolder = new ViewHolder();
			viewHolder.img_move = (ImageView) convertView
					.findViewById(R.id.img_move);
			viewHolder.img_del = (ImageView) convertView
					.findViewById(R.id.img_del);
			viewHolder.txt_name = (TextView) convertView
					.findViewById(R.id.txt_name);
			viewHolder.txt_phone = (TextView) convertView
					.findViewById(R.id.txt_phone);
			viewHolder.txt_carnum = (TextView) convertView
					.findViewById(R.id.txt_carnum);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The move icon from the shared row layout is hidden on every row of this list.
		viewHolder.img_move.setVisibility(View.GONE);
		viewHolder.txt_name.setText(friend.get(position)
				.getUserName());
		viewHolder.txt_phone.setText(friend.get(position).getPhone());
		viewHolder.txt_carnum.setText(friend.get(position)
				.getTruckNumber());
		// A state other than 0, 1 or 2 matches no case, so a recycled row keeps the icon and click
		// listener it had before.
		switch (friend.get(position).getState()) {
		case 0: // 添加好友
			viewHolder.img_del.setImageResource(R.drawable.img_add_y);
			viewHolder.img_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The item is read again at click time through the captured position, so the
					// id comes from whatever the list holds at that position then.
					listener.OnAdd(friend.get(position).getUserId());
				}
			});
			break;
		case 1:
			viewHolder.img_del.setImageResource(R.drawable.img_add_y);
			viewHolder.img_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.OnAdd(friend.get(position).getUserId());
				}
			});
			break;
		case 2: // 已添加
			viewHolder.img_del.setImageResource(R.drawable.img_add);
			viewHolder.img_del.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// An item that was already added gets a toast instead of a listener call.
					Toast.makeText(activity, "该用户已添加", Toast.LENGTH_SHORT)
							.show();
				}
			});
			break;
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView img_move;
		ImageView img_del;
		TextView txt_name;
		TextView txt_phone;
		TextView txt_carnum;
	}

	public interface OnAddListener {
		public void OnAdd(String id);
	}
}
