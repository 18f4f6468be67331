/*
 * Catalogue product record with prices, a points cost, stock, a category id, a quantity and an
 * optional time window.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.io.Serializable;
import java.util.Date;

public class Product implements Serializable{
    public long productId;
    public String name;
    public String pic;
    public double originalPirce;
    public double salePrice;
    public int costPoints;
    public int stock;
    public int categoryId;
    public String intro;
    /**
     * Holds PRODUCT_TYPE_REWARD_REDEEM or PRODUCT_TYPE_GROUP_BUY, which are declared below.
     */
    public int proudctType; //商品類型，1=兌換 2=團購
    public int qty = 1;//數量
    public Date startTime;
    public Date endTime;

    public static final int PRODUCT_TYPE_REWARD_REDEEM = 1;
    public static final int PRODUCT_TYPE_GROUP_BUY = 2;
}
