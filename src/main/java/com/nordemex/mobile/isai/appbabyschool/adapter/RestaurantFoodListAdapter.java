/*
 * Lists foods with a picture, name, price, optional remark and a quantity between minus and plus
 * buttons. The adapter is its own click listener: each button carries its StoreFood in the tag,
 * and a click changes that item's food_qty, redraws the list and calls the Callback.
 * getOrderAmount totals price times quantity over the current list, getData returns a reduced copy
 * of every row, and clearData sets each quantity back to zero.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.StoreFood;

import java.util.ArrayList;
import java.util.List;

public class RestaurantFoodListAdapter extends BaseAdapter implements View.OnClickListener {
    private final LayoutInflater mInflater;
    private final Context mContext;
    /**
     * Replaced by reference in setData; quantities live on these StoreFood objects, so the
     * caller's list sees the same counts.
     */
    private List<StoreFood> mData;
    private final Callback mCallback;

    public RestaurantFoodListAdapter(Context context, Callback callback) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mData = new ArrayList<>();
        this.mContext = context;
        mCallback = callback;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public StoreFood getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<StoreFood> getData() {
        // New objects carry only food_no, food_qty and food_price, so the result is a snapshot
        // that later clicks do not change; rows with zero quantity are included.
        List<StoreFood> values = new ArrayList<>();

        for (StoreFood srcRow : mData) {
            StoreFood targetRow = new StoreFood();
            targetRow.food_no = srcRow.food_no;
            targetRow.food_qty = srcRow.food_qty;
            targetRow.food_price = srcRow.food_price;

            values.add(targetRow);
        }

        return values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final StoreFood food = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_restaurant_food, parent, false);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);

            viewHolder.name = (TextView) convertView.findViewById(R.id.food_name_tv);
            viewHolder.price = (TextView) convertView.findViewById(R.id.food_price_tv);
            viewHolder.food = (ImageView) convertView.findViewById(R.id.food_iv);
            viewHolder.decreaseBtn = (Button) convertView.findViewById(R.id.decrease_btn);
            viewHolder.quantity = (TextView) convertView.findViewById(R.id.quantity_tv);
            viewHolder.increaseBtn = (Button) convertView.findViewById(R.id.increase_btn);
            viewHolder.remarkTv = (TextView) convertView.findViewById(R.id.food_remark_tv);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Loaded on every bind, resized to 600 by 600 pixels, so a recycled row gets the current
        // item's picture.
        Glide.with(mContext).load(ApiHelper.getImgUrl(food.food_img)).override(600, 600).into(viewHolder.food);

        viewHolder.name.setText(food.food_name);
        viewHolder.price.setText(new StringBuilder().append("$").append(Tool.formatMoney(food.food_price)));
        viewHolder.quantity.setText(String.valueOf(food.food_qty));
        // Listeners and tags are set on every bind, so onClick always changes the food this row
        // shows now.
        viewHolder.decreaseBtn.setOnClickListener(this);
        viewHolder.increaseBtn.setOnClickListener(this);
        viewHolder.decreaseBtn.setTag(food);
        viewHolder.increaseBtn.setTag(food);

        // 备注
        viewHolder.remarkTv.setVisibility(TextUtils.isEmpty(food.food_remk) ? View.GONE : View.VISIBLE);
        // The text is set even when the view is hidden, so a recycled row carries no stale remark.
        viewHolder.remarkTv.setText(mContext.getString(R.string.sims_bill_remark_format, food.food_remk));

        return convertView;
    }

    public void addData(List<StoreFood> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void setData(List<StoreFood> data) {
        if (data == null) {
            mData = new ArrayList<>();
        } else {
            mData = data;
        }
        notifyDataSetChanged();
    }

    public void clearData() {
        // Only quantities change here and the list is not redrawn, so the caller must call
        // notifyDataSetChanged for the zeros to show.
        if (mData == null) {
            return;
        }
        for (StoreFood row : mData) {
            row.food_qty = 0;
        }
    }

    public int getOrderAmount() {
        if (mData == null)
            return 0;

        // Sums price times quantity as int: prices 120 and 50 with quantities 3 and 2 give 360 +
        // 100 = 460.
        int amount = 0;

        for (StoreFood row : mData) {
            int price = row.food_price;
            int qty = row.food_qty;
            int total = price * qty;
            amount += total;
        }

        return amount;
    }

    @Override
    public void onClick(View v) {
        StoreFood food = (StoreFood) v.getTag();

        switch (v.getId()) {
            case R.id.decrease_btn:
                // The minus button never takes a quantity below zero; a click at zero changes
                // nothing and skips the callback.
                if (food.food_qty > 0) {
                    --food.food_qty;
                    notifyDataSetChanged();
                    if (mCallback != null) {
                        mCallback.showAmount();
                    }
                }
                break;

            case R.id.increase_btn:
                // The plus button has no upper limit.
                ++food.food_qty;
                notifyDataSetChanged();
                if (mCallback != null) {
                    mCallback.showAmount();
                }
                break;
        }
    }

    /**
     * showAmount is called after each accepted quantity change, once the list has been told to
     * redraw.
     */
    public interface Callback {
        void showAmount();
    }

    /**
     * Static, so a holder keeps no reference to the adapter instance.
     */
    static class ViewHolder {
        TextView name;
        TextView price;
        ImageView food;
        Button decreaseBtn;
        TextView quantity;
        Button increaseBtn;
        TextView remarkTv;
    }
}
