/*
 * Carries one product summary, with id, name, discounted price, sales count and small image name,
 * as five Strings set together by the constructor and read or replaced through plain getters and
 * setters.
 */
package com.ul.truckman.model.response;

public class Commodity {

    /**
     * goodId : 1491380284390
     * goodName : test
     * discountPrice : 100
     * salesCount : 10
     * smallImg : goodimg15d956778f294f888d24469b005d7b9b.png
     */

    private String goodId;
    private String goodName;
    /**
     * Kept as text like the sample value 100, so callers parse it themselves and must handle empty
     * or non-numeric text.
     */
    private String discountPrice;
    private String salesCount;
    /**
     * The sample holds a bare image file name rather than a full address.
     */
    private String smallImg;


    public Commodity(String goodId, String goodName, String discountPrice, String salesCount, String smallImg) {
        this.goodId = goodId;
        this.goodName = goodName;
        this.discountPrice = discountPrice;
        this.salesCount = salesCount;
        this.smallImg = smallImg;
    }

    public String getGoodId() {
        return goodId;
    }

    public void setGoodId(String goodId) {
        this.goodId = goodId;
    }

    public String getGoodName() {
        return goodName;
    }

    public void setGoodName(String goodName) {
        this.goodName = goodName;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public String getSalesCount() {
        return salesCount;
    }

    public void setSalesCount(String salesCount) {
        this.salesCount = salesCount;
    }

    public String getSmallImg() {
        return smallImg;
    }

    public void setSmallImg(String smallImg) {
        this.smallImg = smallImg;
    }

}
