/*
 * Backs a RecyclerView of news categories drawn as check boxes, built on the library's
 * easyRegularAdapter, which inflates ViewHolder.layout and calls withBindHolder for each position.
 * It starts with no items. A click on a row passes that row's SchoolNewsCategory to the listener
 * given at construction. The box's checked state and text colour come only from the category's
 * checked flag.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.quickAdapter.easyRegularAdapter;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolNewsCategory;

public class SchoolNewsCategoryListAdapter extends easyRegularAdapter<SchoolNewsCategory, SchoolNewsCategoryListAdapter.ViewHolder> {

    private OnListItemClickListener<SchoolNewsCategory> mClickListener;


    public SchoolNewsCategoryListAdapter(OnListItemClickListener<SchoolNewsCategory> clickListener) {
        // Begins with an empty array, so the list shows nothing until categories are supplied.
        super(new SchoolNewsCategory[]{});

        mClickListener = clickListener;
    }


    @Override
    protected int getNormalLayoutResId() {
        return ViewHolder.layout;
    }

    @Override
    protected ViewHolder newViewHolder(View view) {
        return new ViewHolder(view, mClickListener);
    }

    @Override
    protected void withBindHolder(ViewHolder holder, SchoolNewsCategory data, int position) {
        holder.onBindView(data);
    }

    public static class ViewHolder extends UltimateRecyclerviewViewHolder<SchoolNewsCategory> implements View.OnClickListener{
        public static int layout = R.layout.list_item_school_news_category;
        /**
         * Raw listener type; onClick passes it the holder's bound object.
         */
        OnListItemClickListener mClickListener;

        CheckBox nameTv;
        ViewHolder(View view, OnListItemClickListener clickListener) {
            super(view);
            mClickListener = clickListener;

            nameTv = (CheckBox) view.findViewById(R.id.cb_school_news_category_name);
            view.setOnClickListener(this);
        }

        @Override
        protected void updateView(Context context, SchoolNewsCategory data) {
            super.updateView(context, data);

            nameTv.setText(data.category_name);
            // Shows the checked flag on the box itself instead of reacting to touch; checked
            // categories get yellow text and the rest white.
            nameTv.setChecked(data.checked);//模拟点击效果
            if (data.checked) {
                nameTv.setTextColor(Color.rgb(255, 255, 0));
            } else {
                nameTv.setTextColor(Color.rgb(255, 255, 255));
            }
        }

        @Override
        public void onClick(View v) {
            // Without a listener a click does nothing; this handler itself never changes the
            // checked flag that drives the look.
            if (mClickListener != null) {
                mClickListener.onItemClick(getObject());
            }
        }
    }
}
