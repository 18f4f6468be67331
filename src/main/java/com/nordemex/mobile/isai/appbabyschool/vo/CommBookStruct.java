/*
 * Holds one node of a contact-book structure tree: display names, input settings, the entered
 * value and two nested lists of further nodes. Nodes order by sort, then by id, and print as the
 * name with the English name in parentheses.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.List;

public class CommBookStruct implements Serializable, Comparable<CommBookStruct> {
    public long commBookStruct_id, p_id, top_id;
    public String name, name_en;
    public String inputValue, inputImg, note;
    public String studentName;
    public int enableParentUpload, enableCommonUpload, enablePersonUpload;
    public boolean active;
    public boolean forParent, enableLeave, isChecked;
    public int forCommon;
    public int structLevel;
    public long studentId;
    public int inputType;       // one of the INPUT_TYPE_* values
    public int inputLength;     // 需要輸入文字或數字時，可以輸入多長的文字或是大於等於零的數字
    public int inputLines;      // 需要輸入文字或是字串時，輸入框的大小，行數
    /**
     * Both lists start null and nothing in this class creates them, so check for null before use.
     */
    public List<CommBookStruct> childList, commonList;
    public int sort;

    public static final int INPUT_TYPE_NONE = 0;
    public static final int INPUT_TYPE_SINGLE_SELECTION = 1;
    public static final int INPUT_TYPE_TEXT = 2;
    public static final int INPUT_TYPE_TIME = 3;
    public static final int INPUT_TYPE_MULTI_SELECTION = 4;
    public static final int INPUT_TYPE_NUMBER = 5;
    public static final int INPUT_TYPE_CHECK_BOX = 6;

    @Override
    public String toString() {
        // A null or empty name gives an empty string even when name_en is set; name "Meal" with
        // name_en "Lunch" gives "Meal (Lunch)".
        if (TextUtils.isEmpty(name)) return "";
        StringBuilder str = new StringBuilder(name);
        if (!TextUtils.isEmpty(name_en)) str.append(" (" + name_en + ")");
        return str.toString();
    }

    public String toString(String language) {
        // Only en_US returns name_en, which may be null; any other language, including null,
        // returns name.
        if ("zh_TW".equals(language)) return name;
        else if ("zh_CN".equals(language)) return name;
        else if ("en_US".equals(language)) return name_en;
        else return name;
    }

    @Override
    public int compareTo(@NonNull CommBookStruct object) {
        // Sorts ascending by sort and breaks ties by commBookStruct_id, so sort 1 with id 9 comes
        // before sort 2 with id 3.
        int value = new Integer(sort).compareTo(object.sort);
        if (value == 0)
            value = new Long(commBookStruct_id).compareTo(object.commBookStruct_id);
        return value;
    }
}
