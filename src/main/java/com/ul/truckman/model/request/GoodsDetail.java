/*
 * Request body naming only the goodsId whose detail is fetched.
 */
package com.ul.truckman.model.request;

/**
 * 商品详情 (/site/goodsDetail.do)
 */
public class GoodsDetail {

    private String goodsId;

    public GoodsDetail(String goodsId) {
        this.goodsId = goodsId;
    }

}
