/*
 * Shows contacts narrowed by a search key and highlights the matched parts. performFiltering runs
 * BaseTool.search over the full contact list. publishResults then swaps in the matching list and
 * stores the key in filterNum. getView uses that key to wrap matches in a font tag coloured with
 * the system_color resource and renders the result with Html.fromHtml. The matches are every
 * occurrence of the key in the phone numbers and each name character that getCharIndex returns.
 * assignment replaces the source list, while add and remove act on whichever list is currently
 * shown.
 */
package com.ul.truckman.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.ul.truckman.R;
import com.ul.truckman.model.ContactBean;
import com.ul.truckman.util.BaseTool;
import com.ul.truckman.util.LieUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactSearchAdapter extends BaseAdapter implements Filterable {
	private LayoutInflater mInflater;
	private List<ContactBean> allContactList;
	private List<ContactBean> list;
	private String systemColor;

	public ContactSearchAdapter(Context context, List<ContactBean> list) {
		mInflater = LayoutInflater.from(context);
		// Until the first filter run both fields point to the same list, so add and remove also
		// change the source. After filtering they change only the result list.
		this.allContactList = list;
		this.list = allContactList;
		systemColor = context.getResources().getString(R.string.system_color);
	}

	public void assignment(List<ContactBean> list) {
		this.allContactList = list;
		this.list = allContactList;
	}

	public List<ContactBean> getContactBeans() {
		return list;
	}

	public void add(ContactBean entity) {
		list.add(entity);
	}

	public void remove(int position) {
		list.remove(position);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public ContactBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	// 返回联系人匹配字符，在真实联系人姓名名字里面的位置集合
	private List<Integer> getCharIndex(ContactBean entity, String filter) {
		// A null filter yields no positions. If the lowercase name contains the filter, each
		// filter char maps to its index within the filter's first occurrence in the name.
		// Otherwise each name char is converted with converterToSpell, and is marked when its
		// spelling contains a leading part of the still-unmatched filter text.
		List<Integer> list = new ArrayList<Integer>();
		if (filter != null) {
			String name = entity.getDisplayName().toLowerCase();
			filter = filter.toLowerCase();
			// Counts how many filter characters have been matched so far, so later name characters
			// only try to match the rest of the filter.
			int indexF = 0;
			if (name.contains(filter)) {
				for (int i = 0; i < filter.length(); i++) {
					// The name is searched again on each pass but the start stays the same. With
					// name "zhangsan" and filter "an", the start is 2, which gives positions 2 and
					// 3.
					list.add(name.indexOf(filter) + i);
				}
			} else {
				for (int i = 0; i < name.length(); i++) {
					String f = filter.substring(indexF);
					String first = LieUtil.converterToSpell("" + name.charAt(i),
							"").toLowerCase();
					// Extends the prefix of the unmatched filter one character at a time while the
					// spelling contains it. For example, with "zs" left and a spelling of "zhang",
					// "z" matches and "zs" does not, so indexF moves forward by one.
					for (int j = 1; j <= f.length(); j++) {
						if (first.contains(f.substring(0, j))) {
							indexF++;
						} else {
							break;
						}
					}
					// f.length() equals filter.length() minus indexF before this character, so the
					// test holds exactly when this character matched at least one filter
					// character.
					if (f.length() > filter.length() - indexF) {
						list.add(i);
					}
				}
			}
		}
		return list;
	}

	public static class ViewHolder {
		public TextView tv_letter;
		public TextView tv_name;
		public TextView tv_number;
		public ImageView tv_first;
	}

	/**
	 * Holds the last published search key. It is null before any filter run, and an empty key
	 * turns highlighting off.
	 */
	private String filterNum;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final ContactBean entity = list.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.telbook_search_item,
					parent, false);
			holder.tv_first = (ImageView) convertView.findViewById(R.id.tv_first);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_dialContactName); // 用来正常显示名字
			holder.tv_number = (TextView) convertView.findViewById(R.id.tv_dialContactNum);
			holder.tv_letter = (TextView) convertView.findViewById(R.id.catalog);
			holder.tv_letter.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// With a key, the numbers are joined by two spaces and each occurrence of the key is
		// wrapped in the colour tag. Without one, the numbers are appended with the same separator
		// and no markup.
		if (filterNum != null && !"".equals(filterNum)) {
			String textFont = "<font color='" + systemColor + "'>" + filterNum
					+ "</font>";
			holder.tv_number.setText(Html.fromHtml(entity.getPhoneNum("  ")
					.replace(filterNum, textFont)));
		} else {
			holder.tv_number.setText("");
			for (int i = 0; i < entity.getPhoneNum().size(); i++) {
				holder.tv_number.append(entity.getPhoneNum().get(i));
				if (i < entity.getPhoneNum().size() - 1) {
					holder.tv_number.append("  ");
				}
			}
		}
		if (this.list.get(position).getDisplayName() == null) {
			holder.tv_name.setVisibility(View.GONE);
		} else {
			// getCharIndex returns positions in ascending order in both of its branches.
			List<Integer> matchIndexes = getCharIndex(entity, filterNum);
			String name = entity.getDisplayName();
			StringBuilder sb = new StringBuilder();
			int index = 0;
			for (int i = 0; i < name.length(); i++) {
				String c = "" + name.charAt(i);
				// The scan resumes after the last matched entry, so each match position is used
				// once while the name is walked from left to right.
				for (int j = index; j < matchIndexes.size(); j++) {
					if (matchIndexes.get(j) == i) {
						String textFont = "<font color='" + systemColor + "'>"
								+ c + "</font>";
						// Replaces the single character with the whole font-tagged string.
						c = c.replace(c, textFont);
						index = j + 1;
						break;
					}
				}
				sb.append(c);
			}
			holder.tv_name.setText(Html.fromHtml(sb.toString()));
		}
		return convertView;
	}

	/**
	 * Filter runs performFiltering on a worker thread and publishResults on the UI thread, so
	 * filterNum is written in publishResults, together with the rows it highlights.
	 */
	private Filter filter = new Filter() {

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			filterNum = constraint.toString();
			list = (ArrayList<ContactBean>) results.values;
			// A null result becomes an empty list so that getCount and getView still have a list
			// to read.
			if (list == null) {
				list = new ArrayList<ContactBean>();
			}
			// Any match refreshes the rows. An empty result invalidates the data set instead.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			String searchKey = constraint.toString();
			FilterResults results = new FilterResults();
			// The search always runs over the full source list rather than the list currently
			// shown, so both a longer and a shorter key start from all contacts.
			List<ContactBean> matches = BaseTool.search(searchKey, allContactList);
			results.values = matches;
			results.count = matches.size();
			return results;
		}
	};

	@Override
	public Filter getFilter() {
		return filter;
	}
}
