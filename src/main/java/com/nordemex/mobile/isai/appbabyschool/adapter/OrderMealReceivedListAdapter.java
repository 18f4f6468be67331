/*
 * Lists single meal orders with the meal name, food, quantity and amount, plus a button to mark
 * each order as received. setData swaps in the rows and redraws. getView binds recycled rows
 * through a ViewHolder and passes button taps to the Callback.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.OrderMeal;

import java.util.ArrayList;
import java.util.List;

public class OrderMealReceivedListAdapter extends BaseAdapter{
    private List<OrderMeal> mData;
    private Context mContext;
    private LayoutInflater mInflater;
    private Callback mCallback;

    public OrderMealReceivedListAdapter(Context context, Callback callback){
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mData = new ArrayList<>();
        mContext = context;
        mCallback = callback;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public OrderMeal getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        if(view == null){
            view = mInflater.inflate(R.layout.list_item_order_meal_received,viewGroup,false);
            viewHolder = new ViewHolder();
            view.setTag(viewHolder);

            viewHolder.name = (TextView)view.findViewById(R.id.name_tv);
            viewHolder.item = (TextView)view.findViewById(R.id.item_tv);
            viewHolder.quantity = (TextView)view.findViewById(R.id.quantity_tv);
            viewHolder.amount = (TextView)view.findViewById(R.id.amount_tv);
            viewHolder.receivedBtn = (Button) view.findViewById(R.id.received_btn);

            // The listener is set once per inflated row. It takes the item from the button tag and
            // the position from the holder, both updated on every bind below, so a recycled row
            // reports the row it shows now. No listener is set when the Callback is null.
            if(mCallback != null) {
                viewHolder.receivedBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final OrderMeal item = (OrderMeal) view.getTag();
                        mCallback.onReceivedBtnClick(viewHolder.position, item);
                    }
                });
            }
        }else{
            viewHolder = (ViewHolder)view.getTag();
        }
        viewHolder.position = i;
        final OrderMeal item = getItem(i);
        viewHolder.name.setText(item.meals_name);
        viewHolder.item.setText(item.food_name);
        viewHolder.quantity.setText(String.valueOf(item.qty));
        // The amount gets a leading dollar sign and no other formatting, so a food_amt of 120
        // displays as "$120".
        viewHolder.amount.setText("$" + item.food_amt);
        viewHolder.receivedBtn.setBackground(item.is_claim ? mContext.getResources().getDrawable(R.drawable.order_meal_received_btn) : mContext.getResources().getDrawable(R.drawable.order_meal_unreceived_btn));
        viewHolder.receivedBtn.setText(item.is_claim ? mContext.getString(R.string.order_meal_received_receive_btn) : mContext.getString(R.string.order_meal_received_unreceive_btn));

        // Once an order is claimed its button is disabled, so onReceivedBtnClick fires only for
        // unclaimed orders. The background and text above switch on the same flag.
        viewHolder.receivedBtn.setEnabled(!item.is_claim);
        viewHolder.receivedBtn.setTag(item);
        return view;
    }

    /**
     * This is a non-static inner class, so each holder keeps a reference to its adapter. position
     * is rewritten on every bind.
     */
    class ViewHolder{
        int position;
        TextView name;
        TextView item;
        TextView quantity;
        TextView amount;
        Button receivedBtn;
    }

    /**
     * Stores the caller's list by reference and replaces null with an empty list before redrawing.
     */
    public void setData(List<OrderMeal> data){
        if(data == null){
            mData = new ArrayList<>();
        }else{
            mData = data;
        }
        notifyDataSetChanged();
    }

    public interface Callback{
        void onReceivedBtnClick(int position, OrderMeal item);
    }
}
