/*
 * Shows a product's long description in a WebView, loading a remote page whose goodsId query
 * parameter is the product's id. newInstance places the CommodityDetail in the arguments, onCreate
 * reads it back, and onCreateView enables JavaScript and starts the load.
 */
package com.ul.truckman;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ul.truckman.model.response.CommodityDetail;

/**
 商品详情
 */
public class CommodityDetailTwoFragment extends Fragment {
    private static final String ARG_COMMODITYDETAIL = "CommodityDetail";

    private CommodityDetail commodityDetail;
    private WebView webv_commodity;//详情页

    public static CommodityDetailTwoFragment newInstance(CommodityDetail commodityDetail) {
        CommodityDetailTwoFragment fragment = new CommodityDetailTwoFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_COMMODITYDETAIL,commodityDetail);
        fragment.setArguments(args);
        return fragment;
    }
    public CommodityDetailTwoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            commodityDetail = (CommodityDetail) getArguments().getSerializable(ARG_COMMODITYDETAIL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_commodity_detail_two, container, false);
        webv_commodity= (WebView) view.findViewById(R.id.webv_commodity);
        webv_commodity.getSettings().setJavaScriptEnabled(true);
        // Dereferences commodityDetail, so the fragment must be created through newInstance with a
        // non-null detail.
        webv_commodity.loadUrl("http://app.shop.example:8810/site/goodsContent.do?goodsId="+commodityDetail.getGoodId());
       return view;
    }
}
