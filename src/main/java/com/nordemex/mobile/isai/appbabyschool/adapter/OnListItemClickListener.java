/*
 * Callback that hands a clicked list item's data, of type T, to a listener.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

/**
 * 統一處理列表項被點擊監聽器
 */
public interface OnListItemClickListener<T> {

    void onItemClick(T data);
}
