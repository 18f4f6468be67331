/*
 * Advertisement promotion that adds a content type and URL to the base record, plus a nested
 * payload describing a product with its prices, points and duration.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.io.Serializable;

public class AppPromotionAD extends AppPromotion implements Serializable {

    public AppPromotionAD.AD data;
    public int contentType;
    public String contentUrl;

    public static class AD implements Serializable {
        public int activieId;
        public String productName;
        public int productType;
        public int productId;
        public float salePrice;
        public int getPoints;
        public String duration;
        public String detail;
        public float originalPirce;
        public int costPoints;
    }
}
