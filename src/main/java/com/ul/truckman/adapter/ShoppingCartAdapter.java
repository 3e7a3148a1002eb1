/*
 * Shows cart lines with a selection checkbox, name, price, quantity, thumbnail and delete and edit
 * buttons. Delete and edit taps go to the hosting activity through OnShopingListener, identified
 * by cart id. Selection lives in the isSelected map, which the caller also holds, keyed by row
 * position; the constructor first marks every position unselected. Tapping the thumbnail or name
 * opens the goods detail screen for that line.
 */
package com.ul.truckman.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ul.truckman.CommodityPsnActivity;
import com.ul.truckman.R;
import com.ul.truckman.YDTApplication;
import com.ul.truckman.frame.Common;
import com.ul.truckman.model.response.Cart;

import java.util.HashMap;
import java.util.List;

public class ShoppingCartAdapter extends BaseAdapter {
	/**
	 * The same map the caller passed in, keyed by position rather than cart id. If lines are
	 * removed or reordered, it must be rebuilt so that every position has an entry.
	 */
	public HashMap<Integer,Boolean> isSelected;
	private LayoutInflater mInflater;
	private final List<Cart> list;
	private final Activity activity;
	private OnShopingListener listener;
	public ShoppingCartAdapter(Activity activity, List<Cart> list,HashMap<Integer,Boolean> isSelected) {
		mInflater = LayoutInflater.from(activity);
		try {
			// The activity must implement OnShopingListener; otherwise construction fails with a
			// ClassCastException naming the activity.
			listener = (OnShopingListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnAddListener");
		}
		this.activity = activity;
		this.list = list;
		this.isSelected = isSelected;
		// Overwrites positions 0 to size-1 with false and leaves any larger keys untouched.
		for(int i=0;i<list.size();i++){
			this.isSelected.put(i, false);
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewgroup) {
		ViewHolder holder;
		if (view == null) {
			view = mInflater.inflate(R.layout.item_shopping_cart, null);
			holder = new ViewHolder();
			holder.checkBox = (CheckBox) view.findViewById(R.id.item_listview_checkbox);
			holder.txt_name = (TextView) view.findViewById(R.id.txt_name);
			holder.txt_goodPrice = (TextView) view.findViewById(R.id.txt_goodPrice);
			holder.img_smallImg = (NetworkImageView) view.findViewById(R.id.img_smallImg);
			holder.img_del = (ImageView) view.findViewById(R.id.img_del);
			holder.txt_edit = (TextView) view.findViewById(R.id.txt_edit);
			holder.oiv_minus = (ImageView) view.findViewById(R.id.oiv_minus);
			holder.txt_odnum = (TextView) view.findViewById(R.id.txt_odnum);
			holder.oiv_plus = (ImageView) view.findViewById(R.id.oiv_plus);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		 // Unboxing in setChecked throws NullPointerException if the position has no entry, so the
		 // map must cover every row.
		 Boolean nowStatus = isSelected.get(position);
		 holder.checkBox.setChecked(nowStatus);
		
		holder.checkBox.setChecked(isSelected.get(position));
		// A CheckBox toggles its own state before the click listener runs. Flipping the map entry
		// here keeps the map in step with the box.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                if(isSelected.get(position)){
                	isSelected.put(position, false);
                }else{
                    isSelected.put(position, true);
                }
             }
        });
		
		 holder.txt_name.setText(list.get(position).getGoodName());
		 // Common.yuan converts the discount price, and the yen sign is prepended.
		 holder.txt_goodPrice.setText("￥"+Common.yuan(list.get(position).getDiscountPrice()));
		 // Any failure reading or converting the quantity is printed to stdout. The quantity text
		 // is left as it was, which on a recycled row is the previous line's value.
		 try{
			 holder.txt_odnum.setText(String.valueOf(list.get(position).getNumber()));
		 }catch(Exception e){
			 System.out.println("购物车商品数量"+e);
		 }
		 holder.img_del.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The host receives the cart id, not the row position.
				listener.OnDelete(list.get(position).getCartId());
			}
			 
		 });
		((YDTApplication)activity.getApplication()).getNetwork().imageNetworkImageView(list.get(position).getSmallImg(), holder.img_smallImg,
				R.drawable.ic_launcher, R.drawable.ic_launcher);
		// Image and name both open the detail screen for this line's goods id.
		holder.img_smallImg.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				CommodityPsnActivity.startActivity(activity,list.get(position).getGoodId(),"01");
			}
			 
		 });
		holder.txt_name.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				CommodityPsnActivity.startActivity(activity,list.get(position).getGoodId(),"01");
				
			}
		});
		holder.txt_edit.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				listener.OnEdit(list.get(position).getCartId());
				
			}
		});
		return view;
	}

	static class ViewHolder {
		CheckBox checkBox;
		TextView txt_name, txt_goodPrice, txt_edit, txt_odnum;
		ImageView img_del, oiv_minus, oiv_plus;
		NetworkImageView img_smallImg;
	}

	/**
	 * Contract the host activity must meet. Delete and edit pass cart ids, while minus and plus
	 * take a position and a quantity.
	 */
	public interface OnShopingListener {
		public void OnMinus(int position, int odNum);

		public void OnPlus(int position, int odNum);
		
		public void OnDelete(String cartId);
		
		public void OnEdit(String cartId);
	}

}
