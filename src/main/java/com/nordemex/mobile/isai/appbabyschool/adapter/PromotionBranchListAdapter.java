/*
 * Shows promotion branches as fixed-width button rows in an UltimateRecyclerView adapter and
 * reports the tapped branch to a listener. Every holder, header holders included, gets its width
 * set to the value passed at construction. removeAll keeps any header when the list is emptied.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.quickAdapter.easyRegularAdapter;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.AppPromotionBranch;

public class PromotionBranchListAdapter extends easyRegularAdapter<AppPromotionBranch, PromotionBranchListAdapter.ViewHolder> {

    private OnListItemClickListener<AppPromotionBranch> mClickListener;
    /**
     * Pixel width forced onto every row and header view.
     */
    private int mItemWidth;

    public PromotionBranchListAdapter(int itemWidth, final OnListItemClickListener<AppPromotionBranch> mClickListener) {
        super(new AppPromotionBranch[0]);
        this.mClickListener = mClickListener;
        mItemWidth = itemWidth;
    }

    @Override
    protected int getNormalLayoutResId() {
        return ViewHolder.layout;
    }

    @Override
    protected ViewHolder newViewHolder(View view) {
        return new ViewHolder(mItemWidth, view, mClickListener);
    }


    @Override
    protected void withBindHolder(final ViewHolder viewHolder, final AppPromotionBranch data, int position) {
        viewHolder.onBindView(data);
    }

    /**
     * Headers get no listener, so a tap on a header button reports nothing.
     */
    @Override
    public ViewHolder newHeaderHolder(View view) {
        return new ViewHolder(mItemWidth, view, null);
    }

    @Override
    public void removeAll() {
        // The policy is set before super.removeAll so the base adapter keeps the header while
        // clearing the items.
        mEmptyViewPolicy = UltimateRecyclerView.EMPTY_KEEP_HEADER;
        super.removeAll();
    }

    public static class ViewHolder extends UltimateRecyclerviewViewHolder<AppPromotionBranch>
            implements View.OnClickListener {


        public static int layout = R.layout.list_item_promotion_branch;


        OnListItemClickListener mClickListener;
        Button branchBtn;

        ViewHolder(int itemWidth, View view, final OnListItemClickListener mClickListener) {
            super(view);
            this.mClickListener = mClickListener;

            // The view must already carry layout params, as views inflated against a parent do;
            // the new width takes effect at the next layout.
            view.getLayoutParams().width = itemWidth;

            branchBtn = (Button) view.findViewById(R.id.list_item_promotion_branch_btn);

            // Views without this button still get a holder; they simply have no click handling.
            if (branchBtn != null) {
                branchBtn.setOnClickListener(this);
            }
        }


        @Override
        protected void updateView(Context context, AppPromotionBranch data) {
            super.updateView(context, data);

            // Null data leaves the button text unchanged.
            if (data == null) return;

            branchBtn.setText(data.title);

        }

        @Override
        public void onClick(View v) {

            if (mClickListener != null) {
                // Reports the branch held by the holder from its last bind.
                mClickListener.onItemClick(getObject());
            }
        }
    }
}
