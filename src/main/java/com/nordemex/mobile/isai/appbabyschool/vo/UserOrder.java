/*
 * Holds one shop order: product, quantity, unit and total prices and points, order time, status
 * code, hidden flag, note and user name.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.io.Serializable;
import java.util.Date;

public class UserOrder implements Serializable {
    /**
     * Six status codes from -1 to 4; nothing in this class checks status against them.
     */
    public static final int ORDER_STATUS_RETURN     = -1;          //退货
    public static final int ORDER_STATUS_CANCELED   =  0;          //取消
    public static final int ORDER_STATUS_PROCESSING =  1;          //处理中
    public static final int ORDER_STATUS_CONFIRMED  =  2;          //已确认
    public static final int ORDER_STATUS_DELIVERED  =  3;          //已送出
    public static final int ORDER_STATUS_COMPLETE   =  4;         //已完成


    public long orderId;
    public String orderNo;
    public int schoolId;
    public long userId;
    public long productId;
    public String productName;
    public int productType;
    public String proudctPic;
    public int qty;
    /**
     * Prices are doubles and point figures are ints. This class does not work out totals from the
     * unit values and quantity.
     */
    public double unitPrice;
    public double totalPrice;
    public int unitPoints;
    public int totalPoints;
    public Date orderTime;
    public int status;
    public boolean isHidden;
    public String note;
    public String userName;

}
