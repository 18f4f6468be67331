/*
 * Describes one column by its label and a hide flag.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

public class EBabyContactBookColumn {

    //欄名
    public String label;
    //是否隱藏
    public boolean isHide;
}
