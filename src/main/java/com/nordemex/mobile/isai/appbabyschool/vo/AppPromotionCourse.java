/*
 * Course promotion that adds a nested payload with price, duration, address, phone, registration
 * URL and detail text, all held as strings.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.io.Serializable;

public class AppPromotionCourse extends AppPromotion implements Serializable {

    public Course data;

    public static class Course implements Serializable {
        public String price;
        public String duration;
        public String address;
        public String tel;
        public String registerUrl;
        public String detail;
    }

}
