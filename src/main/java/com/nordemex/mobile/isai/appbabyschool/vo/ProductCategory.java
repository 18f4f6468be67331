/*
 * Category id and name, plus a checked flag.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.io.Serializable;

public class ProductCategory implements Serializable{
    public boolean checked;
    public int categoryId;
    public String name;
}
