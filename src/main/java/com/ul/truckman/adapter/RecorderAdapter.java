/*
 * Binds ContactBean entries to rows of the recorder_item layout, reusing recycled rows through a
 * ViewHolder kept in each row's tag. Each bind shows the display name with the number below it, or
 * only the number when the name is missing, empty or equal to the phone number. Every bind also
 * sets the row's phone icon.
 */
package com.ul.truckman.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ul.truckman.R;
import com.ul.truckman.model.ContactBean;

import java.util.List;

public class RecorderAdapter extends BaseAdapter {
	private Context context;
	private List<ContactBean> list;

	public RecorderAdapter(Context context, List<ContactBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view asks for no rows.
		return list != null ? list.size() : 0;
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
		// Unlike getCount, this dereferences the list, so it is reached only when getCount was
		// above zero.
		ContactBean entity = list.get(position);
		ViewHolder viewHolder ;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.recorder_item, null);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.TvDialContactName);
			viewHolder.tvNum = (TextView)convertView.findViewById(R.id.TvNumAddr);
			viewHolder.iv_phone=(ImageView)convertView.findViewById(R.id.qudian);
			viewHolder.tvDate = (TextView)convertView.findViewById(R.id.Tvdate);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Example: a name "A" with number "123" shows "A" and, below it, the number; a name equal
		// to the number shows the number once, and the second line is hidden.
		if (entity.getDisplayName()!=null && entity.getDisplayName().length()!=0 && !entity.getDisplayName().equals(entity.getPhoneNum())) {
			viewHolder.tvName.setText(entity.getDisplayName());
			viewHolder.tvNum.setText(entity.getPhoneNum("  "));
			viewHolder.tvNum.setVisibility(View.VISIBLE);
		}else{
			viewHolder.tvName.setText(entity.getPhoneNum("  "));
			viewHolder.tvNum.setText(entity.getPhoneNum("  "));
			// Both views get the number text even though the second one is hidden here.
			viewHolder.tvNum.setVisibility(View.GONE);
		}
		// Set on every bind, so each row shows the same drawable whatever it held before.
		viewHolder.iv_phone.setImageResource(R.drawable.green_phone);
		return convertView;
	}

	/**
	 * Holds the row views found at inflation; getView fills tvName, tvNum and iv_phone.
	 */
	public class ViewHolder {
		public TextView tvName;
		public TextView tvNum;
	    public ImageView iv_phone;
		public TextView tvDate;
   }

}
