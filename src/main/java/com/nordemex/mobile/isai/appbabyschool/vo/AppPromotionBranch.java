/*
 * Branch promotion that adds a nested payload with the branch's address, website, phone number and
 * detail text.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.io.Serializable;

public class AppPromotionBranch extends AppPromotion implements Serializable {

    public AppPromotionBranch.Branch data;

    public static class Branch implements Serializable {
        public String address;
        public String webSite;
        public String tel;
        public String detail;
    }
}
