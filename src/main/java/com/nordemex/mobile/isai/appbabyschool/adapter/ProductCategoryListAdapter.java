/*
 * Binds product categories to RecyclerView rows shown as check boxes and reports the tapped
 * category to a listener. The easyRegularAdapter base inflates rows from the layout given by
 * getNormalLayoutResId and builds holders through newViewHolder. It then calls withBindHolder for
 * each item, which hands the data to the holder's onBindView.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.quickAdapter.easyRegularAdapter;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.ProductCategory;

public class ProductCategoryListAdapter extends easyRegularAdapter<ProductCategory, ProductCategoryListAdapter.ViewHolder> {


    private OnListItemClickListener<ProductCategory> mClickListener;

    public ProductCategoryListAdapter(final OnListItemClickListener<ProductCategory> mClickListener) {
        // Starts with no items; data is added later through the base adapter.
        super(new ProductCategory[0]);
        this.mClickListener = mClickListener;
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
    protected void withBindHolder(ViewHolder viewHolder, ProductCategory data, int position) {
        viewHolder.onBindView(data);
    }

    public static class ViewHolder extends UltimateRecyclerviewViewHolder<ProductCategory>
            implements View.OnClickListener {


        /**
         * Row layout returned by getNormalLayoutResId.
         */
        public static int layout = R.layout.list_item_product_category;

        OnListItemClickListener mClickListener;

        CheckBox nameTv;

        ViewHolder(View view, OnListItemClickListener mClickListener) {
            super(view);
            this.mClickListener = mClickListener;
            nameTv = (CheckBox) view.findViewById(R.id.list_item_product_category_name);
            // The whole row view is the click target.
            view.setOnClickListener(this);
        }

        @Override
        protected void updateView(Context context, ProductCategory data) {
            super.updateView(context, data);
            nameTv.setText(data.name);
            // Shows the category's checked flag on the check box.
            nameTv.setChecked(data.checked);
        }

        @Override
        public void onClick(View v) {

            if (mClickListener != null) {
                // Passes the object held by the holder from its last bind; with no listener a tap
                // reports nothing.
                mClickListener.onItemClick(getObject());
            }
        }
    }
}
