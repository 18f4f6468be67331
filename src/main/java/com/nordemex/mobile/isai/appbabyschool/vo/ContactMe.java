/*
 * Holds an application time and its form fields as name and value text pairs.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.List;

public class ContactMe
{
    public String applyTime;
    public List<Field> fieldList;

    public static class Field
    {
        public String name;
        public String value;
    }
}
