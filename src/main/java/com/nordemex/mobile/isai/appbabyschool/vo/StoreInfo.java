/*
 * Store with a number, a name, a limit flag and its list of foods.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.List;

public class StoreInfo {
	public String store_no;
	public String store_name;
	public boolean is_limit;
	public List<StoreFood> food_info;
	
	/**
	 * Returns only store_name, which may be null, so any text built from this object shows just
	 * the name.
	 */
	@Override
	public String toString() {
		return store_name;
	}
}
