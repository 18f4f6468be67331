/*
 * Shows one row per class of ordered meals, with the class name, one text line per ordered food
 * and quantity, the order count, the total amount and the claim status. The owner supplies the
 * rows and the meal type through setData, which also triggers a redraw. getView then binds each
 * recycled row through a ViewHolder. Two buttons per row pass taps to the Callback with the row's
 * current position and item, and all_claim decides which of the two can be used.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.ClassMealsOverview;
import com.nordemex.mobile.isai.appbabyschool.vo.StoreFood;

import java.util.ArrayList;
import java.util.List;

public class OrderMealOverviewAdapter extends BaseAdapter{
    private final Context mContext;
    private final LayoutInflater mInflater;
    private List<ClassMealsOverview> mData;
    private final Callback mCallback;
    /**
     * Meal type code given to setData. getView compares it with "M02" on every row without a null
     * check, so setData must run before the list draws any row.
     */
    private String mMealType;
    /**
     * Holds the food list of the row bound last. getView replaces it on each call, so it carries
     * nothing from one row to the next.
     */
    private List<StoreFood> foodList;

    public OrderMealOverviewAdapter(Context context, Callback callback){
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mData = new ArrayList<>();
        mContext = context;
        mCallback = callback;
        foodList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public ClassMealsOverview getItem(int i) {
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
            view = mInflater.inflate(R.layout.list_item_order_meal_class_overview,viewGroup,false);
            viewHolder = new ViewHolder();
            view.setTag(viewHolder);
            viewHolder.itemBg = (LinearLayout)view.findViewById(R.id.item_bg);
            viewHolder.className = (TextView)view.findViewById(R.id.class_name_tv);
            viewHolder.foodListLl = (LinearLayout)view.findViewById(R.id.food_list);
            viewHolder.receiveStatus = (Button)view.findViewById(R.id.received_type_btn);
            viewHolder.studCount = (TextView)view.findViewById(R.id.order_student_count_tv);
            viewHolder.totalAmt = (TextView)view.findViewById(R.id.order_total_amount_tv);
            viewHolder.receivedBtn = (Button)view.findViewById(R.id.received_btn);
            // Listeners are attached once, when the row is inflated. They read the item from the
            // button tag and the position from the holder, and both are refreshed on every bind,
            // so a recycled row reports the item it shows now. With a null Callback the buttons
            // get no listeners.
            if(mCallback != null) {
                viewHolder.receivedBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final ClassMealsOverview item = (ClassMealsOverview)view.getTag();
                        mCallback.onReceiveBtnClick(viewHolder.position, item);
                    }
                });

                viewHolder.receiveStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final ClassMealsOverview item = (ClassMealsOverview) view.getTag();
                        mCallback.showOrderDetail(viewHolder.position, item);
                    }
                });
            }
        }else{
            viewHolder = (ViewHolder)view.getTag();
        }
        viewHolder.position = i;
        final ClassMealsOverview item = getItem(i);
        foodList = item.foodlist;
        // "M02" is the lunch meal type
        viewHolder.itemBg.setBackgroundColor(mMealType.equals("M02") ? mContext.getResources().getColor(R.color.order_meal_lunch_type_bg):mContext.getResources().getColor(R.color.order_meal_dinner_type_bg));
        viewHolder.className.setText(item.class_name);
        // Food lines are rebuilt on each bind. Without this clearing, a recycled row would keep
        // the lines of the class it showed before.
        viewHolder.foodListLl.removeAllViews();
        if(foodList != null && foodList.size() > 0) {
            for(StoreFood storeFood : foodList) {

                final TextView textView = new TextView(mContext);
                // The left padding is converted from 10 dp to pixels, while the right padding is a
                // raw 10 pixels.
                textView.setPadding(Tool.transDP2PX(mContext, 10), 0, 10, 0);
                textView.setTextColor(Color.BLACK);
                textView.setTextSize(18);
                textView.setText(storeFood.food_name + "：" + storeFood.qty + " 個");
                viewHolder.foodListLl.addView(textView);
            }
        }
        // The status button is enabled only when every meal is claimed, so showOrderDetail fires
        // only for fully claimed classes. The receive button below is hidden in that same case, so
        // exactly one of the two actions is usable per row.
        viewHolder.receiveStatus.setEnabled(item.all_claim);
        viewHolder.receiveStatus.setText(item.all_claim ? mContext.getString(R.string.order_meal_class_all_received) : mContext.getString(R.string.order_meal_class_unreceived));
        viewHolder.receiveStatus.setBackground(item.all_claim ? mContext.getResources().getDrawable(R.drawable.order_meal_class_received_bg) : mContext.getResources().getDrawable(R.drawable.order_meal_class_unreceived));
        viewHolder.studCount.setText(mContext.getString(R.string.order_meal_class_overview_order_count,item.people_count));
        viewHolder.totalAmt.setText(mContext.getString(R.string.order_meal_class_total_amount,item.total_amt));
        viewHolder.receivedBtn.setVisibility( item.all_claim ? View.GONE : View.VISIBLE);
        viewHolder.receivedBtn.setTag(item);
        viewHolder.receiveStatus.setTag(item);
        return view;
    }

    static class ViewHolder{
        int position;
        LinearLayout itemBg;
        TextView className;
        LinearLayout foodListLl;
        Button receiveStatus;
        TextView studCount;
        TextView totalAmt;
        Button receivedBtn;
    }

    /**
     * Keeps the caller's list itself, not a copy, and treats null as an empty list. The type is
     * stored as given.
     */
    public void setData(List<ClassMealsOverview> data,String type){
        if(data == null){
            mData = new ArrayList<>();
        }else{
            mData = data;
        }
        mMealType = type;
        notifyDataSetChanged();
    }

    public interface Callback{
        void onReceiveBtnClick(int position, ClassMealsOverview item);
        void showOrderDetail(int position, ClassMealsOverview item);
    }
}
