/*
 * Reuses the parent's group list and group rows. Each user row gets a check box whose state comes
 * from a caller-owned map keyed by user name. init() fills missing keys with false and refreshes.
 * getChildView only reads the map, so the caller changes the map on a click and then refreshes the
 * list.
 */
package com.ul.truckman.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ul.truckman.R;
import com.ul.truckman.model.response.Friend;
import com.ul.truckman.model.response.FriendGroup;

import java.util.HashMap;
import java.util.List;

/**
 * 选择用户：分组及组内用户，每个用户一个勾选框。The check state lives in the caller's map, keyed by
 * user name; the caller toggles it on a child click (the box itself takes no clicks).
 */
public class FriendSwitchExpandableListAdapter extends FriendExpandableListAdapter {
	/**
	 * The caller's own map, not a copy, so the caller's changes and init's additions are seen on
	 * both sides.
	 */
	private final HashMap<String, Boolean> statusHashMap;

	public FriendSwitchExpandableListAdapter(List<FriendGroup> list, Context context,
			HashMap<String, Boolean> statusHashMap) {
		super(list, context);
		this.statusHashMap = statusHashMap;
	}

	/**
	 * 新加载的用户默认未选中；已有的选择保留
	 */
	public void init() {
		// Keys are user names, so two users with the same name in different groups share one check
		// state. Example: with {"a": true} and users a and b loaded, b is added as false and a
		// stays true.
		for (int i = 0; i < getGroupCount(); i++) {
			for (int k = 0; k < getChildrenCount(i); k++) {
				String userName = list.get(i).getUserList().get(k).getUserName();
				if (!statusHashMap.containsKey(userName)) {
					statusHashMap.put(userName, false);
				}
			}
		}
		// Redraws the rows from the updated map.
		notifyDataSetChanged();
	}

	/**
	 * Also called by the activity with convertView and parent null, to read a row's check state.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		// Works with a null parent as well: the row is inflated without layout params, which is
		// enough to read its check box.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_friend_switch, parent, false);
			holder = new ChildViewHolder();
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
			holder.txt_phone = (TextView) convertView.findViewById(R.id.txt_phone);
			holder.txt_carnum = (TextView) convertView.findViewById(R.id.txt_carnum);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		Friend friend = list.get(groupPosition).getUserList().get(childPosition);
		holder.txt_name.setText(friend.getUserName());
		holder.txt_phone.setText(friend.getPhone());
		holder.txt_carnum.setText(friend.getTruckNumber());
		// Boolean.TRUE.equals treats a missing key (null) as unchecked, so calling init first is
		// not needed to avoid a crash.
		holder.checkBox.setChecked(Boolean.TRUE.equals(statusHashMap.get(friend.getUserName())));
		return convertView;
	}

	/**
	 * Hides the parent's ChildViewHolder; the recycled views passed in come from this class's own
	 * rows.
	 */
	static class ChildViewHolder {
		CheckBox checkBox;
		TextView txt_name;
		TextView txt_phone;
		TextView txt_carnum;
	}
}
