/*
 * Holds one student's phone book: five numbered contact slots plus an emergency slot, each with
 * name, relationship, home number and cell number. toPhoneList flattens the slots into Phone
 * entries, and Phone prints its label and number on one line.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class FunCallPhoneBook implements Serializable {
    public long funCallPhoneBook_id;
    public int school_id;
    public long student_id;
    public String p1_nm;
    public String p1_relationship;
    public String p1_homePhoneNo;
    public String p1_cellPhoneNo;
    public String p2_nm;
    public String p2_relationship;
    public String p2_homePhoneNo;
    public String p2_cellPhoneNo;
    public String p3_nm;
    public String p3_relationship;
    public String p3_homePhoneNo;
    public String p3_cellPhoneNo;
    public String p4_nm;
    public String p4_relationship;
    public String p4_homePhoneNo;
    public String p4_cellPhoneNo;
    public String p5_nm;
    public String p5_relationship;
    public String p5_homePhoneNo;
    public String p5_cellPhoneNo;
    public String emer_nm;
    public String emer_relationship;
    public String emer_homePhoneNo;
    public String emer_cellPhoneNo;

    public String studentName;
    public String studentClassName;

    /**
     * Builds at most twelve entries, two per slot, in the order p1 home, p1 cell, p2 home, and so
     * on up to emergency cell. Slots whose number is empty add nothing. The result is a new list
     * that is empty, never null, when every number is empty.
     */
    public ArrayList<Phone> toPhoneList(){
        ArrayList<Phone> phones = new ArrayList<>();
        String[] number = {
                p1_homePhoneNo,
                p1_cellPhoneNo,
                p2_homePhoneNo,
                p2_cellPhoneNo,
                p3_homePhoneNo,
                p3_cellPhoneNo,
                p4_homePhoneNo,
                p4_cellPhoneNo,
                p5_homePhoneNo,
                p5_cellPhoneNo,
                emer_homePhoneNo,
                emer_cellPhoneNo,
        };
        // Runs parallel to number index by index: each relationship appears twice, so name[i]
        // labels both the home and the cell number of the same slot. Reordering either array alone
        // breaks the pairing.
        String[] name = {
                p1_relationship,p1_relationship,p2_relationship,p2_relationship,p3_relationship,p3_relationship,p4_relationship,p4_relationship,p5_relationship,p5_relationship,emer_relationship,emer_relationship,
        };

        for (int i = 0; i < number.length; i++){
            // TextUtils.isEmpty is true for null or a zero-length string, so a number that holds
            // only spaces is still listed.
            if (TextUtils.isEmpty(number[i])){
                continue;
            }
            Phone phone = new Phone();
            // The label is the student name followed directly by the relationship with no
            // separator. For example, studentName "Amy" and p1_relationship "Mother" give
            // "AmyMother".
            phone.name = studentName + name[i];
            phone.tel = number[i];
            phones.add(phone);
        }
        return phones;
    }

    public static class Phone {
        public String name;
        public String tel;

        @Override
        public String toString() {
            // Joins name, two spaces and tel. For example, name "AmyMother" and tel "0912" print
            // as "AmyMother  0912".
            return TextUtils.concat(name,"  ", tel).toString();
        }
    }
}
