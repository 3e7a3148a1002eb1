/*
 * Binds contacts to rows that show the name, the number and, on the first row of each initial, a
 * letter header. The header test compares a row's position with the first position that has the
 * same initial. That only groups rows correctly if the list is already sorted by pinyin.
 */
package com.ul.truckman.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ul.truckman.R;
import com.ul.truckman.model.ContactBean;

import java.util.List;

/**
 * 通讯录列表。The contacts come sorted by pinyin (LieUtil.cursorToList); the first row of each
 * letter shows that letter as a catalog header. Names that do not start with a letter A-Z are
 * grouped under "#", the last key of the SideBar.
 */
public class ContactListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<ContactBean> list;

    public ContactListAdapter(Context context, List<ContactBean> list) {
        mInflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list shows as empty rather than throwing.
        return list == null ? 0 : list.size();
    }

    @Override
    public ContactBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Fetched before the view is recycled or inflated; the holder then receives this contact's
        // data.
        ContactBean entity = list.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.telbook_search_item, parent, false);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_dialContactName);
            holder.tv_number = (TextView) convertView.findViewById(R.id.tv_dialContactNum);
            holder.tv_letter = (TextView) convertView.findViewById(R.id.catalog);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 每个字母的第一个联系人上显示字母
        int section = getSectionForPosition(position);
        // Example: pinyin "BAI", "BAO", "CHEN" gives sections 'B', 'B', 'C'. Positions 0 and 2 are
        // the first of their letter and show a header; position 1 hides it.
        if (position == getPositionForSection(section)) {
            holder.tv_letter.setVisibility(View.VISIBLE);
            // The section is a char code, so it is cast back to a char for display.
            holder.tv_letter.setText(String.valueOf((char) section));
        } else {
            holder.tv_letter.setVisibility(View.GONE);
        }
        holder.tv_name.setText(entity.getDisplayName());
        holder.tv_number.setText(entity.getPhoneNum("  "));
        return convertView;
    }

    /**
     * 联系人所在的字母：拼音首字母 A-Z，其余为 '#'
     */
    private int getSectionForPosition(int position) {
        String pinyin = list.get(position).getPinyin();
        // Null or empty pinyin counts as '#'; so does any first char outside uppercase A-Z,
        // including lowercase letters and digits.
        char first = pinyin == null || pinyin.length() == 0 ? '#' : pinyin.charAt(0);
        if (first >= 'A' && first <= 'Z') {
            return first;
        }
        return '#';
    }

    /**
     * 字母对应的第一个联系人位置，没有该字母的联系人时返回 -1
     */
    public int getPositionForSection(int section) {
        // A linear scan from the top, so the first match is the start of the letter's block only
        // when the list is sorted; getView runs it for every row bound.
        for (int i = 0; i < getCount(); i++) {
            if (getSectionForPosition(i) == section) {
                return i;
            }
        }
        return -1;
    }

    static class ViewHolder {
        TextView tv_letter;
        TextView tv_name;
        TextView tv_number;
    }
}
