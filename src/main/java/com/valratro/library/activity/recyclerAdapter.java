/*
 * Adapts a list of MusicModel items into rows that show each item's name and, once it arrives
 * through a callback, its duration text. setListData swaps in a list and redraws every row. Row
 * clicks and long clicks go to an optional listener with the row's position at the moment of the
 * tap.
 */
package com.valratro.library.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valratro.library.R;
import com.valratro.library.xinterface.CompliateFinishCallBack;

import java.util.List;

public class recyclerAdapter extends RecyclerView.Adapter<recyclerAdapter.VH> {

    protected Context mContext;
    public List<MusicModel> listData;

    public List<MusicModel> getListData() {
        return listData;
    }

    public recyclerAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Replaces the whole list and redraws all rows; getItemCount calls size() on this list, so a
     * list must be set before the RecyclerView asks for a count.
     */
    public void setListData(List<MusicModel> listData) {
        this.listData = listData;
        notifyDataSetChanged();
    }


    @Override
    public VH onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_item_layout, viewGroup, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(final VH holder, final int position) {
        MusicModel bannerModel = listData.get(position);
        holder.titleView.setText(bannerModel.musicName);
        // The duration arrives later through the callback, which writes it into this holder's time
        // view.
        bannerModel.getContentUrlTime(mContext, new CompliateFinishCallBack<String>() {
            @Override
            public void compliateFinish(String duration) {
                holder.txtTime.setText(duration);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    // Reading the layout position at tap time reports the row's current index even
                    // if items moved after binding.
                    int position = holder.getLayoutPosition();
                    onItemClickListener.onItemClick(holder.itemView, position);
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemClickListener != null) {
                    int position = holder.getLayoutPosition();
                    onItemClickListener.onItemLongClick(holder.itemView, position);
                }
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });

    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    /**
     * Looks up the two text views once per inflated row so that binding reuses them.
     */
    public class VH extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView txtTime;

        public VH(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.txt_title_view);
            txtTime = (TextView) itemView.findViewById(R.id.txt_time);
        }
    }

    // recyclerView item click interface
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    /**
     * May stay null; both row handlers check it before forwarding.
     */
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
