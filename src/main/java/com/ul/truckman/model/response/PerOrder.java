/*
 * Because it is Serializable, the CartOrder items in its list must be serializable too, or writing
 * it into an Intent fails.
 */
package com.ul.truckman.model.response;

import java.io.Serializable;
import java.util.List;

/**
 * 购物车结算回复 data[0]，经 Intent 传给确认订单页。total 单位为分
 */
public class PerOrder implements Serializable {

    private String total;
    private List<CartOrder> list;

    public String getTotal() {
        return total;
    }

    public List<CartOrder> getList() {
        return list;
    }

}
