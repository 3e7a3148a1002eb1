/*
 * Carries the full record for one product: id, name, list price, discounted price, sales and stock
 * counts, introduction text, one small image name and a list of large image names. Two
 * constructors fill it, one with all nine values and one without the discount price and small
 * image. Serializable lets it travel through Java serialization as long as the list it holds is
 * itself serializable.
 */
package com.ul.truckman.model.response;

import java.io.Serializable;
import java.util.List;

public class CommodityDetail implements Serializable {

    /**
     * Stores every argument as given; bigImg is kept by reference, so later edits to the caller's
     * list show up here.
     */
    public CommodityDetail(List<String> bigImg, String discountPrice, String goodId, String goodName, String goodPrice, String goodsIntroduction, String salesCount, String smallImg, String stockNum) {
        this.bigImg = bigImg;
        this.discountPrice = discountPrice;
        this.goodId = goodId;
        this.goodName = goodName;
        this.goodPrice = goodPrice;
        this.goodsIntroduction = goodsIntroduction;
        this.salesCount = salesCount;
        this.smallImg = smallImg;
        this.stockNum = stockNum;
    }

    /**
     * Leaves discountPrice and smallImg null, so readers of an object built here must check both
     * for null before use.
     */
    public CommodityDetail(List<String> bigImg, String goodId, String goodName, String goodPrice, String goodsIntroduction, String salesCount, String stockNum) {
        this.bigImg = bigImg;
        this.goodId = goodId;
        this.goodName = goodName;
        this.goodPrice = goodPrice;
        this.goodsIntroduction = goodsIntroduction;
        this.salesCount = salesCount;
        this.stockNum = stockNum;
    }

    /**
     * bigImg : ["11111111111111111.png","2222222222222.png","2222222222222.png"]
     * discountPrice : 333
     * goodId : 1491378324987
     * goodName : 安徽茶叶
     * goodPrice : 333
     * goodsIntroduction : 安徽茶叶
     * salesCount : 10
     * smallImg :
     * stockNum : 20
     */
    private String discountPrice;
    private String goodId;
    /**
     * Image names in the order given; the sample has three entries with two repeats, and
     * duplicates are kept as is.
     */
    private List<String> bigImg;
    private String goodName;
    private String goodPrice;
    private String goodsIntroduction;
    private String salesCount;
    private String smallImg;
    /**
     * Stock arrives as text such as 20 and must be parsed before any count check.
     */
    private String stockNum;


    public String getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public String getSmallImg() {
        return smallImg;
    }

    public void setSmallImg(String smallImg) {
        this.smallImg = smallImg;
    }

    public String getGoodId() {
        return goodId;
    }

    public void setGoodId(String goodId) {
        this.goodId = goodId;
    }

    /**
     * Returns the held list itself, so a caller that changes it changes this object too.
     */
    public List<String> getBigImg() {
        return bigImg;
    }

    public void setBigImg(List<String> bigImg) {
        this.bigImg = bigImg;
    }

    public String getGoodName() {
        return goodName;
    }

    public void setGoodName(String goodName) {
        this.goodName = goodName;
    }

    public String getGoodPrice() {
        return goodPrice;
    }

    public void setGoodPrice(String goodPrice) {
        this.goodPrice = goodPrice;
    }

    public String getGoodsIntroduction() {
        return goodsIntroduction;
    }

    public void setGoodsIntroduction(String goodsIntroduction) {
        this.goodsIntroduction = goodsIntroduction;
    }

    public String getSalesCount() {
        return salesCount;
    }

    public void setSalesCount(String salesCount) {
        this.salesCount = salesCount;
    }

    public String getStockNum() {
        return stockNum;
    }

    public void setStockNum(String stockNum) {
        this.stockNum = stockNum;
    }
}
