/*
 * Wraps a list of StoreInfo entries in one object.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.List;

public class MealsOrderStore {
    public List<StoreInfo> store_info;
}
