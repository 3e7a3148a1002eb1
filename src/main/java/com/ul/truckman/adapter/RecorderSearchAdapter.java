/*
 * Shows contacts as rows with a name line, a number line and a phone icon, and narrows them by a
 * typed number. Two lists are kept: allContactList is the full set given to the constructor or to
 * assignment, and list is what the rows show; both start as the same object. The filter runs
 * BaseTool.search over the full set off the UI thread. publishResults then swaps list for the
 * matches and stores the query in filterNum, so getView can colour each occurrence of it in the
 * numbers.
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

import java.util.ArrayList;
import java.util.List;

public class RecorderSearchAdapter extends BaseAdapter implements Filterable{

    /**
     * Search base for the filter; filtering reads from it, never from list.
     */
    private List<ContactBean> allContactList;
    private LayoutInflater mInflater;
    /**
     * Rows shown now. It is the same object as allContactList until the first filter result
     * replaces it, so add and remove made before any filtering change both.
     */
    private List<ContactBean> list;
    /**
     * Last published query. Null or empty means numbers are shown without highlighting.
     */
    private String filterNum;
    /**
     * Colour string from resources, placed inside the font tag that wraps matches.
     */
    private String systemColor;

    public RecorderSearchAdapter(Context context, List<ContactBean> allContactList) {
        mInflater = LayoutInflater.from(context);
        this.allContactList = allContactList;
        this.list = this.allContactList;
        systemColor = context.getResources().getString(R.string.system_color);
    }

    public List<ContactBean> getContactBeans(){
        return list;
    }

    /**
     * 赋给Data一个地址
     */
    public void assignment(List<ContactBean> data){
        // Points both lists at the new data. filterNum is not cleared, so rows keep highlighting
        // the last query until the filter runs again.
        this.allContactList = data;
        this.list = this.allContactList;
    }

    public void add(ContactBean data){
        // Changes the shown list only; the caller must notify the adapter for the list view to
        // redraw.
        list.add(data);
    }

    public void remove(int positon){
        list.remove(positon);
    }

    public int getCount() {
        // A null list counts as zero rows, so the view shows nothing instead of failing.
        return list == null ? 0 : list.size();
    }

    public ContactBean getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        final ContactBean entity = list.get(position);

        if (convertView == null){
            // Inflated against the parent without attaching, so the row keeps its layout params;
            // the holder caches the lookups for recycled rows.
            convertView = mInflater.inflate(R.layout.recorder_item, parent, false);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.TvDialContactName);
            holder.tvNum = (TextView) convertView.findViewById(R.id.TvNumAddr);
            holder.iv_phone = (ImageView)convertView.findViewById(R.id.qudian);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // When the name is empty or equals the number, the number takes the name line and the
        // number line is hidden, so the same digits are not shown twice.
        if (entity.getDisplayName() == null || entity.getDisplayName().length() == 0
                || entity.getDisplayName().equals(entity.getPhoneNum("  "))) {

            holder.tvName.setText(entity.getPhoneNum("  "));
            holder.tvNum.setVisibility(View.GONE);
        }
        else {

            holder.tvName.setText(entity.getDisplayName());
            holder.tvNum.setVisibility(View.VISIBLE);
        }

        if (filterNum == null || "".equals(filterNum)){
            holder.tvNum.setText(entity.getPhoneNum("  "));
        }
        else{

            // String.replace swaps every literal occurrence, not a pattern. For example, number
            // "13812312" with filterNum "12" becomes "138<font …>12</font>3<font …>12</font>",
            // which Html.fromHtml renders with both runs coloured.
            holder.tvNum.setText(Html.fromHtml(list.get(position).getPhoneNum("  ")
                            .replace(filterNum,
                                    "<font color='" + systemColor
                                    + "'>"
                                    + filterNum + "</font>")));
        }

        holder.iv_phone.setImageResource(R.drawable.green_phone);

        return convertView;
    }

    public class ViewHolder {
        public TextView tvName;
        public TextView tvNum;
        public ImageView iv_phone;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * performFiltering runs on a worker thread and publishResults on the UI thread, so list and
     * filterNum change only on the UI thread.
     */
    private Filter filter = new Filter() {
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            filterNum = constraint.toString();
            list = (ArrayList<ContactBean>) results.values;
            if (list == null){
                // An empty list replaces null results so that getCount and getItem keep working.
                list = new ArrayList<ContactBean>();
            }
            // With matches the rows are refreshed. With none, the list view is told the data is
            // invalid, and list is left empty.
            if (results.count > 0){
                notifyDataSetChanged();
            }
            else{
                notifyDataSetInvalidated();
            }
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The constraint must not be null. publishResults keeps it in filterNum, on the UI
            // thread, so getView highlights it together with its results.
            String num = constraint.toString();
            FilterResults results = new FilterResults();
            // Each query searches the full set, so both longer and shorter queries get correct
            // results.
            List<ContactBean> matches = BaseTool.search(num, allContactList);
            results.values = matches;
            results.count = matches.size();
            return results;
        }
    };
}
