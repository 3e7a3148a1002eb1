/*
 * Shows one product's name, prices, stock, introduction and image carousel, with minus and plus
 * controls for the purchase quantity. newInstance stores the CommodityDetail as a serializable
 * argument, onCreate reads it back, and onCreateView binds the views, sizes the carousel from the
 * screen width and calls setView when a detail is present. Each quantity change recomputes a total
 * from price and reports it, with the new quantity, to the host through
 * OnFragmentInteractionListener; onAttach requires the host to implement it and onDetach drops it.
 * Tapping any slide opens ImagesActivity with the whole image list.
 */
package com.ul.truckman;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.lightsky.infiniteindicator.InfiniteIndicatorLayout;
import cn.lightsky.infiniteindicator.slideview.BaseSliderView;
import cn.lightsky.infiniteindicator.slideview.DefaultSliderView;

import com.ul.truckman.frame.Common;
import com.ul.truckman.model.response.CommodityDetail;

import java.util.List;

/**
 * 商品详情
 */
public class CommodityDetailOneFragment extends Fragment implements View.OnClickListener,BaseSliderView.OnSliderClickListener{

    /**
     * Argument key shared by newInstance, which writes the detail, and onCreate, which reads it
     * back.
     */
    private static final String ARG_COMMODITYDETAIL = "CommodityDetail";

    private CommodityDetail commodityDetail;
    private OnFragmentInteractionListener mListener;

    private TextView txt_commodity_name;//商品名字
    private TextView txt_commodity_price;//商品售价
    private TextView txt_commodity_discount_price;//商品原价
    private TextView txt_commodity_introduction;//商品介绍
    private TextView txt_commodity_stocknum;//库存量
    private InfiniteIndicatorLayout img_commodity_images;//轮播图
    private TextView et_goid;//购买量
    private ImageView iv_minus;//减
    private ImageView iv_plus;//加

    /**
     * Set only when the detail has at least one big image; onSliderClick hands this whole list to
     * ImagesActivity.
     */
    private List<String> bigImgs;//大图
    /**
     * Holds the discount price string, set in setView only when it is non-empty. The quantity
     * handlers parse it as an integer and divide the product by 100.
     */
    private String price;
   private ScrollView sv_commodity;
    protected DisplayMetrics dm;// 屏幕对象
    protected int widthOfScreen = 0;
    protected int heightOfScreen = 0;

    /**
     * Factory that bundles the detail into the arguments, so the framework can rebuild the
     * fragment from them.
     */
    public static CommodityDetailOneFragment newInstance(CommodityDetail commodityDetail) {
        CommodityDetailOneFragment fragment = new CommodityDetailOneFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_COMMODITYDETAIL,commodityDetail);
        fragment.setArguments(args);
        return fragment;
    }

    public CommodityDetailOneFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments commodityDetail stays null, and onCreateView then skips setView.
            commodityDetail = (CommodityDetail) getArguments().getSerializable(ARG_COMMODITYDETAIL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_commodity_detail_one, container, false);


        sv_commodity= (ScrollView) view.findViewById(R.id.sv_commodity);

        img_commodity_images= (InfiniteIndicatorLayout) view.findViewById(R.id.img_commodity_images);
        // 获取屏幕大小
        dm = new DisplayMetrics();
        // If reading the metrics throws, dm keeps its default sizes of zero, so the carousel
        // height computed below becomes 0.
        try {
            (getActivity()).getWindowManager().getDefaultDisplay().getMetrics(dm);
        } catch (Exception e) {
            Log.e("TruckMan", "get the Metrics Error!");
        }
        heightOfScreen = dm.heightPixels;
        widthOfScreen = dm.widthPixels;
        // Gives the carousel a 16:9 box from the screen width; the multiplication happens before
        // the integer division. Example: 1080 wide gives 1080*9 = 9720, and 9720/16 = 607 pixels
        // high.
        img_commodity_images.getLayoutParams().height=widthOfScreen*9/16;


        txt_commodity_name= (TextView) view.findViewById(R.id.txt_commodity_name);
        txt_commodity_introduction= (TextView) view.findViewById(R.id.txt_commodity_introduction);
        txt_commodity_price= (TextView) view.findViewById(R.id.txt_commodity_price);
        txt_commodity_stocknum= (TextView) view.findViewById(R.id.txt_commodity_stocknum);
        txt_commodity_discount_price= (TextView) view.findViewById(R.id.txt_commodity_discount_price);
        // Draws the original price crossed out next to the selling price.
        txt_commodity_discount_price.getPaint().setStrikeThruText(true);
        et_goid= (TextView) view.findViewById(R.id.et_goid);

        iv_minus= (ImageView) view.findViewById(R.id.iv_minus);
        iv_minus.setOnClickListener(this);
        iv_plus= (ImageView) view.findViewById(R.id.iv_plus);
        iv_plus.setOnClickListener(this);

        // setView reads every bound view, so it can run only after the lookups above and only with
        // a non-null detail.
        if (commodityDetail!=null){
            setView();
        }
        return view;
    }


    public void setView(){
        // Only a non-empty discount price is stored as price and enables the minus and plus
        // buttons. Otherwise price stays unset and the buttons keep their state from the layout.
        if (!commodityDetail.getDiscountPrice().equals("")){
            price=commodityDetail.getDiscountPrice();
            txt_commodity_price.setText(Common.yuan(price));
            iv_minus.setEnabled(true);
            iv_plus.setEnabled(true);
        }


        // The original price is shown with a currency-sign prefix and is skipped when empty.
        if (!commodityDetail.getGoodPrice().equals("")) {
            txt_commodity_discount_price.setText("￥"+Common.yuan(commodityDetail.getGoodPrice()));
        }

        txt_commodity_name.setText(commodityDetail.getGoodName());
        txt_commodity_introduction.setText(commodityDetail.getGoodsIntroduction());
        txt_commodity_stocknum.setText(commodityDetail.getStockNum());
        // 设置图片数据源
        if (commodityDetail.getBigImg().size()>0){
            bigImgs=commodityDetail.getBigImg();
            for (String img : bigImgs) {
                DefaultSliderView textSliderView = new DefaultSliderView(getActivity());
                textSliderView
                        .image(img)
                        .setScaleType(BaseSliderView.ScaleType.Fit)
                        .setOnSliderClickListener(this);
                // add your extra information
                textSliderView.getBundle()
                        .putString("extra", img);
                img_commodity_images.addSlider(textSliderView);
            }
            img_commodity_images.setOnClickListener(this);
            img_commodity_images.setIndicatorPosition(InfiniteIndicatorLayout.IndicatorPosition.Center_Bottom);
            img_commodity_images.stopAutoScroll();
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_minus:
                try {
                    // Parses the shown quantity and decrements it only while it is above 1.
                    // Example: price "2550" and quantity 3 give quantity 2, then 2550*2 = 5100 and
                    // 5100/100.00 = 51.0, reported as the fixed prefix plus "51.0" with quantity
                    // "2". A NumberFormatException is caught and only printed.
                    int number=Integer.valueOf(et_goid.getText().toString());
                    if (number>1){
                        number--;
                        et_goid.setText(String.valueOf(number));
                        int p=Integer.valueOf(price);
                        double total=(p*number)/100.00;
                        onButtonPressed("合计："+String.valueOf(total),String.valueOf(number));
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_plus:
                // Increments only while the stock count exceeds the shown quantity. Example: with
                // stock 5 and quantity 4 the quantity becomes 5; with quantity 5 nothing changes.
                // The total is then recomputed and reported as in the minus branch.
                int num =Integer.valueOf(commodityDetail.getStockNum());
                if (num>Integer.valueOf(et_goid.getText().toString())){
                    int number=Integer.valueOf(et_goid.getText().toString())+1;
                    et_goid.setText(String.valueOf(number));
                    int p=Integer.valueOf(price);
                    double total=(p*number)/100.00;
                    onButtonPressed("合计："+String.valueOf(total),String.valueOf(number));
                }
                break;
        }

    }


    @Override
    public void onSliderClick(BaseSliderView slider) {
        slider.getBundle().getString("extra");
        // Opens the full image list, whichever slide was tapped.
        ImagesActivity.startActivity(getActivity(),bigImgs);
    }

    /**
     * Forwards only while a host is attached, because mListener is null before onAttach and after
     * onDetach.
     */
    public void onButtonPressed(String total,String quantity ) {
        if (mListener != null) {
            mListener.onFragmentInteraction(total,quantity);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnFragmentInteractionListener; if it does not,
            // attaching fails with a ClassCastException that names the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that quantity taps after detaching do not call into the old host.
        mListener = null;
    }


    /**
     * total arrives as ready-made label text and quantity as a decimal string; the host stores and
     * displays them as they are.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(String total,String quantity );
    }

}
