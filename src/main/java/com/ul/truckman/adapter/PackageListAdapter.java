/*
 * Shows package names as checkboxes and makes them act as a single choice: a click checks the
 * clicked box, clears every other box that was checked, and rebuilds a numbered info panel for
 * that package. The constructor needs infoLayout to contain a view with id package_info_container,
 * which becomes the panel that each click empties and refills. Each newly inflated row adds its
 * checkbox to the shared viewlist, and that list is what the click handler walks. The package for
 * a click is read from the checkbox tag, which each bind updates.
 */
package com.ul.truckman.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ul.truckman.R;
import com.ul.truckman.model.PackageModel;
import com.ul.truckman.util.AnimationHelper;

import java.util.List;

public class PackageListAdapter extends BaseAdapter{
	Context context;
	List<PackageModel> listdata;//数据
	/**
	 * Gets one more checkbox for each row inflated; recycled rows add none, so its size is the
	 * number of rows ever inflated.
	 */
	List<CheckBox> viewlist;//控件
	ViewGroup infoLayout;//套餐信息栏
	ViewGroup infoContainer;//详细信息栏
	public PackageListAdapter(Context context,List<PackageModel> listP,List<CheckBox> listCB,ViewGroup infoLayout){
		this.context=context;
		this.listdata=listP;
		this.viewlist=listCB;
		this.infoLayout=infoLayout;
		this.infoContainer=(ViewGroup)infoLayout.findViewById(R.id.package_info_container);
	}

	@Override
	public int getCount() {
		return listdata.size();
	}

	@Override
	public Object getItem(int position) {
		return listdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PackageModel entity=listdata.get(position);
		ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=View.inflate(context, R.layout.package_list_item, null);
			holder.name=(CheckBox)convertView.findViewById(R.id.cb_package_name);
			// The checkbox is added only on inflation, so a recycled checkbox is never added a
			// second time.
			viewlist.add(holder.name);
			// One listener is made per inflated row; it reads the bound package from the tag, so
			// it stays correct after the row is recycled for another position.
			holder.name.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CheckBox cb=((CheckBox)v);
					//当前行绑定的套餐
					PackageModel entity=(PackageModel)cb.getTag();
					// Compared by reference: the clicked box is checked, and every other box is
					// cleared only if it is checked now.
					for (CheckBox c : viewlist) { 
					  if(c==cb)
						 c.setChecked(true);
					  else
						 if(c.isChecked())
							 c.setChecked(false);
					}
					infoContainer.removeAllViews();
					LayoutInflater inflater=LayoutInflater.from(context);
					TextView tv=null;
					// Three fixed lines; entry 0 is built per package and entry 1 has a %s filled
					// by type.
					String[] tips=new String[]{"","免费拨打国内任意电话，%s消耗智聆通话时长，不扣话费","自充值之日起，一个月内有效"};
					for (int i = 0; i < tips.length; i++) {
						String info="";
						tv=(TextView)inflater.inflate(R.layout.textview_package_info, null);
						switch (i) {
						case 0:
							if(entity.getPackageType()==3){
								info="套餐包括"+entity.getPackageNumber()+"分钟全国通话时长";
							}else if(entity.getPackageType()==1){
								info="套餐包含全国通话不限时长包月任打";
							}
							break;
						case 1:
							if(entity.getPackageType()==3){
								info=String.format(tips[i], "只");
							}else if(entity.getPackageType()==1){
								info=String.format(tips[i], "不");
							}
							break;
						case 2:
							info=tips[i];
							break;
						default:
							break;
						}
						if("".equals(info)){
							tv.setVisibility(View.GONE);
						}else{
							tv.setText((i+1)+"、"+info);	
							tv.setVisibility(View.VISIBLE);
						}
						infoContainer.addView(tv);				
					}
					// The pull-down animation runs only when the panel is not already visible, so
					// switching packages refills it without replaying the animation.
					if(infoContainer.getChildCount()>0){
						if(infoLayout.getVisibility()!=View.VISIBLE){
							AnimationHelper.getInstance().showViewWithAnimation(infoLayout, AnimationHelper.PULL_DOWN);
						}
					}else{
						infoLayout.setVisibility(View.GONE);
					}					
				}
			});			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind so that a recycled checkbox's tag points to the package now shown in
		// it.
		holder.name.setTag(entity);
		holder.name.setText(listdata.get(position).getPackageName());
		return convertView;
	}
	
	class ViewHolder {
		CheckBox name;
	}

}
