/*
 * Pages through a fixed list of prebuilt views, adding each view to the pager container when its
 * page is created and removing it when the page is destroyed. The view itself serves as the page
 * key, which is why isViewFromObject compares by identity.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class PayFeeBarcodeListAdapter extends PagerAdapter {


    private List<View> mListViews;

    public PayFeeBarcodeListAdapter(List<View> mListViews) {
        this.mListViews = mListViews;
    }

    @Override
    public int getCount() {
        return mListViews.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mListViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
