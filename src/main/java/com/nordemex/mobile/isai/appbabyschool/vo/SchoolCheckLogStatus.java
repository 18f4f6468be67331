/*
 * Holds three counts: expected, real and not-arrived.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

public class SchoolCheckLogStatus {
    public int expectCount;
    public int realCount;
    public int noArrivedCount;

}
