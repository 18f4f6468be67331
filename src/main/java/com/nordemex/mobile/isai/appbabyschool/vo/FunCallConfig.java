/*
 * Holds a school's call settings: up to three named phone numbers, active and notify flags, and a
 * start and end hour and minute.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class FunCallConfig implements Serializable {
    public long funCallConfig_id;

    public String phone1_nm;
    public String phone1_no;

    public String phone2_nm;
    public String phone2_no;

    public String phone3_nm;
    public String phone3_no;

    public boolean active;//是否生效

    public boolean enable_phone_notify;//是否電話通知

    public int startHour;
    public int startMin;
    public int endHour;
    public int endMin;

    public int school_id;

    public FunCallConfig(){

    }

    /**
     * Only slots with a non-empty number are added, as "name:number". A null name is concatenated
     * as "null". If phone2_no is empty, the result holds slot 1 then slot 3.
     */
    public ArrayList<String> getAllPhoneNo() {
        ArrayList<String> phoneList = new ArrayList<>(3);
        if (!TextUtils.isEmpty(phone1_no)){
            phoneList.add(phone1_nm+":"+phone1_no);
        }
        if (!TextUtils.isEmpty(phone2_no)){
            phoneList.add(phone2_nm+":"+phone2_no);
        }
        if (!TextUtils.isEmpty(phone3_no)){
            phoneList.add(phone3_nm+":"+phone3_no);
        }
        return phoneList;
    }

    /**
     * Applies the same filter as getAllPhoneNo, so index i matches entry i there. With phone2_no
     * empty, getPhoneNo(1) returns phone3_no. An index at or past the count gives null, and a
     * negative index makes ArrayList.get throw.
     */
    public String getPhoneNo(int index) {
        ArrayList<String> phoneList = new ArrayList<>(3);
        if (!TextUtils.isEmpty(phone1_no)){
            phoneList.add(phone1_no);
        }
        if (!TextUtils.isEmpty(phone2_no)){
            phoneList.add(phone2_no);
        }
        if (!TextUtils.isEmpty(phone3_no)){
            phoneList.add(phone3_no);
        }
        if (index < phoneList.size())
            return phoneList.get(index);
        return null;
    }
}
