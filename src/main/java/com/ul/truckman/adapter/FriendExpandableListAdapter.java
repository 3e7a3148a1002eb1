/*
 * Backs a two-level list of user groups (with member counts) and their users. The host activity is
 * cast to OnClickMoveListener, and the move and delete buttons of each user row report the group
 * and child positions to it. A package-private constructor skips the listener for
 * FriendSwitchExpandableListAdapter, which reuses the groups and the group rows but binds its own
 * child rows.
 */
package com.ul.truckman.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ul.truckman.R;
import com.ul.truckman.model.response.Friend;
import com.ul.truckman.model.response.FriendGroup;

import java.util.List;

/**
 * 我的用户：分组及组内用户。Each user row has a move button (to another group) and a delete button;
 * both are passed to the host activity, which must implement OnClickMoveListener.
 */
public class FriendExpandableListAdapter extends BaseExpandableListAdapter {
	/**
	 * Package-visible so the subclass can inflate its own child layout.
	 */
	final LayoutInflater mInflater;
	/**
	 * The caller's list, held by reference; after changing it the caller must call
	 * notifyDataSetChanged.
	 */
	final List<FriendGroup> list;
	/**
	 * Null when the package-private constructor is used; only this class's getChildView calls it.
	 */
	private OnClickMoveListener listener;

	/**
	 * The activity serves both as the inflater context and as the click listener.
	 */
	public FriendExpandableListAdapter(List<FriendGroup> list, Activity activity) {
		this(list, (Context) activity);
		try {
			listener = (OnClickMoveListener) activity;
		} catch (ClassCastException e) {
			// Rethrown with the activity's name so the failing host is named in the crash.
			throw new ClassCastException(activity.toString()
					+ " must implement OnClickMoveListener");
		}
	}

	/** The groups and their headers only; a subclass binds the user rows (FriendSwitchExpandableListAdapter). */
	FriendExpandableListAdapter(List<FriendGroup> list, Context context) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getGroupCount() {
		// The group list must not be null.
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group without users may come without a user list.
		List<Friend> users = list.get(groupPosition).getUserList();
		return users == null ? 0 : users.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Not guarded against a null user list. The list view asks only for children below
		// getChildrenCount, and that count is 0 for a null list.
		return list.get(groupPosition).getUserList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are positions and hasStableIds is false, so after an edit rows are matched by
		// position only.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_friend_group, parent, false);
			holder = new GroupViewHolder();
			holder.txt_group_name = (TextView) convertView.findViewById(R.id.txt_group_name);
			holder.txt_group_count = (TextView) convertView.findViewById(R.id.txt_group_count);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		holder.txt_group_name.setText(list.get(groupPosition).getGroupName());
		// Shows the user count in brackets, e.g. "(3)" for three users and "(0)" for a group
		// without a list.
		holder.txt_group_count.setText("(" + getChildrenCount(groupPosition) + ")");
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_children, parent, false);
			holder = new ChildViewHolder();
			holder.img_move = (ImageView) convertView.findViewById(R.id.img_move);
			holder.img_del = (ImageView) convertView.findViewById(R.id.img_del);
			holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
			holder.txt_phone = (TextView) convertView.findViewById(R.id.txt_phone);
			holder.txt_carnum = (TextView) convertView.findViewById(R.id.txt_carnum);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		// Looked up again on every bind, so a recycled row shows the user now at this position.
		Friend friend = list.get(groupPosition).getUserList().get(childPosition);
		holder.txt_name.setText(friend.getUserName());
		holder.txt_phone.setText(friend.getPhone());
		holder.txt_carnum.setText(friend.getTruckNumber());
		// The listeners are set on every bind, so a recycled row reports its current position.
		holder.img_move.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Gives positions, not a user; the host reads the user from its own list with the
				// same two indexes.
				listener.OnClickMoveListener(groupPosition, childPosition);
			}
		});
		holder.img_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.OnClickDeleteListener(groupPosition, childPosition);
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows must be selectable so that child clicks reach the list's
		// OnChildClickListener.
		return true;
	}

	static class GroupViewHolder {
		TextView txt_group_name;
		TextView txt_group_count;
	}

	static class ChildViewHolder {
		ImageView img_move;
		ImageView img_del;
		TextView txt_name;
		TextView txt_phone;
		TextView txt_carnum;
	}

	/**
	 * The host activity implements both methods; either is called from a tap on a row's image
	 * button.
	 */
	public interface OnClickMoveListener {
		/**
		 * 移动用户到其他分组
		 */
		public void OnClickMoveListener(int groupPosition, int childPosition);

		/**
		 * 删除用户
		 */
		public void OnClickDeleteListener(int groupPosition, int childPosition);
	}
}
