/*
 * Lists score records, each showing its description, a signed score and its creation time. getView
 * reads four fields from the record at the given position and hands them to setView, which fills
 * the three text views. The score's sign comes from the record's type alone.
 */
package com.ul.truckman.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ul.truckman.R;
import com.ul.truckman.model.response.KaMiScorerecord;

import java.util.List;

public class KaMiAdapter extends BaseAdapter {
	private final Activity activity;
	private final List<KaMiScorerecord> list;
	private LayoutInflater mInflater;
    
	public KaMiAdapter(Activity activity, List<KaMiScorerecord> list) {
		this.activity = activity;
		this.list = list;
		mInflater = LayoutInflater.from(activity);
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
			// The layout is inflated only when no recycled view is offered. Otherwise the
			// ViewHolder stored in the tag is reused.
			convertView = mInflater.inflate(R.layout.item_kami, null);
			viewHolder = new ViewHolder();
			viewHolder.report_item_date = (TextView) convertView
					.findViewById(R.id.report_item_date);
			viewHolder.report_item_no = (TextView) convertView
					.findViewById(R.id.report_item_no);
			viewHolder.report_item_time = (TextView) convertView
					.findViewById(R.id.report_item_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		setView(viewHolder, list.get(position).getRecordDescription(),
				list.get(position).getThisScore(), list.get(position)
						.getCreateTime(), list.get(position).getType());
		return convertView;
	}

	/**
	 * A type of exactly "0" gives a plus sign and any other value gives a minus, so a score of "5"
	 * with type "1" shows as "-5". A null type throws NullPointerException from equals. The score
	 * text is prefixed as given, without any parsing.
	 */
	public void setView(ViewHolder viewHolder, String data, String no,
			String time, String type) {

		viewHolder.report_item_date.setText(data);
		if (type.equals("0")) {
			viewHolder.report_item_no.setText("+" + no);
		} else {
			viewHolder.report_item_no.setText("-" + no);
		}
		viewHolder.report_item_time.setText(time);
	}

	static class ViewHolder {
		TextView report_item_date;
		TextView report_item_no;
		TextView report_item_time;
	}
}
