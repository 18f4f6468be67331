/*
 * Shows a list of AppPromotionBranch entries in a RecyclerView, one row per entry with its title.
 * The tapped entry goes to the OnListItemClickListener given at construction. The list passed in
 * is held as given, not copied, and is read again on each bind.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.AppPromotionBranch;

import java.util.List;

/**
 * Branch schools of one promotion, one name per row; a tap goes to the listener.
 */
public class BranchSchoolListAdapter extends RecyclerView.Adapter<BranchSchoolListAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private List<AppPromotionBranch> mData;
    private OnListItemClickListener<AppPromotionBranch> mClickListener;

    public BranchSchoolListAdapter(Context context, List<AppPromotionBranch> data,
                                   OnListItemClickListener<AppPromotionBranch> clickListener) {
        mInflater = LayoutInflater.from(context);
        // The list is kept by reference and getItemCount treats null as empty. A caller that
        // changes the list afterwards must notify the adapter itself.
        mData = data;
        mClickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.list_item_promotion_branch_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final AppPromotionBranch item = mData.get(position);
        holder.nameTv.setText(item.title);
        // A new listener is set on every bind because row views are reused for other positions. It
        // captures this row's item, so a click reports the entry last bound to the view.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed; taps are then ignored.
                if (mClickListener != null) {
                    mClickListener.onItemClick(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder is never called for it.
        return mData == null ? 0 : mData.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameTv;

        ViewHolder(View itemView) {
            super(itemView);
            nameTv = (TextView) itemView.findViewById(R.id.promotion_branch_list_name_tv);
        }
    }
}
