/*
 * Lists user orders, both redeemed and purchased, and lets a search by user name hide rows by
 * setting each order's isHidden flag. getCount and getItem walk the list and count only visible
 * orders, so positions refer to visible rows, while getData returns every order including hidden
 * ones. getView fills each row with the owner, product image and name, a date label chosen by
 * product type, quantity, optional points and price, and a status icon with text.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.vo.Product;
import com.nordemex.mobile.isai.appbabyschool.vo.UserOrder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 訂單清單配接器
 * 顯示兌換及購買訂單
 */

public class OrderListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * No locale is given, so the device default locale applies; output is year/month/day with
     * slashes.
     */
    private SimpleDateFormat mSdf = new SimpleDateFormat("yyyy/MM/dd");
    private List<UserOrder> mData;

    public OrderListAdapter(Context context) {
        mData = new ArrayList<>();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
    }

    public void addData(List<UserOrder> availableProducts) {
        // availableProducts must be non-null; after setData this appends to the caller's own list.
        mData.addAll(availableProducts);
        notifyDataSetChanged();
    }

    public void setData(List<UserOrder> data) {
        if (data == null) {
            mData = new ArrayList<>();
        } else {
            mData = data;
        }
        notifyDataSetChanged();
    }

    public void searchOrderListByName(String keyword){
        // keyword and every userName must be non-null; both are lowercased, so "li" keeps "Lin"
        // visible, and an empty keyword shows all orders.
        keyword = keyword.toLowerCase();
        boolean isEmptyKeyword = TextUtils.isEmpty(keyword);

        for (UserOrder uo : mData){
            uo.isHidden = !isEmptyKeyword && (!uo.userName.toLowerCase().contains(keyword));
        }
        notifyDataSetChanged();
    }

    public List<UserOrder> getData() {
        // Returns the backing list itself, hidden orders included.
        return mData;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (UserOrder uo : mData){
            if (!uo.isHidden){
                count++;
            }
        }
        return count;
    }

    @Override
    public UserOrder getItem(int position) {
        // Maps a visible position to the order by counting only unhidden ones: with flags true,
        // false, false, position 0 returns the second order; past the end it returns null.
        int index = 0;
        for (UserOrder uo : mData){
            if (!uo.isHidden) {
                if (index == position){
                    return uo;
                }
                index++;
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the visible position, so it changes when a search hides rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_order,
                    parent, false);
            // Creates a ViewHolder and stores references to the child views
            vh = new ViewHolder();

            // The holder is stored as the tag so later binds of this recycled row skip
            // findViewById.
            convertView.setTag(vh);

            vh.ownerName = (TextView) convertView.findViewById(R.id.list_item_order_owner_name_tv);
            vh.pic = (ImageView) convertView.findViewById(R.id.list_item_order_pic);
            vh.nameTxt = (TextView) convertView.findViewById(R.id.list_item_order_name);
            vh.dateTxt = (TextView) convertView.findViewById(R.id.list_item_order_date);
            vh.qtyTxt = (TextView) convertView.findViewById(R.id.list_item_order_qty);
            vh.pointTxt = (TextView) convertView.findViewById(R.id.list_item_order_points);
            vh.priceTxt = (TextView) convertView.findViewById(R.id.list_item_order_price);

            vh.statusImg = (ImageView) convertView.findViewById(R.id.list_item_order_status_img);
            vh.statusTxt = (TextView) convertView.findViewById(R.id.list_item_order_status_txt);

        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        UserOrder item = getItem(position);
        vh.ownerName.setText(item.userName);

        // Glide loads the image scaled to 300 by 300 pixels and shows default_product if loading
        // fails.
        Glide.with(mContext).load(ApiHelper.getImgUrl(item.proudctPic)).override(300, 300).error(R.drawable.default_product).into(vh.pic);
        vh.nameTxt.setText(item.productName);
        // Reward-redeem orders use the redeem date format; every other product type uses the buy
        // format.
        if (item.productType == Product.PRODUCT_TYPE_REWARD_REDEEM) {
            vh.dateTxt.setText(mContext.getString(R.string.order_date_redeem_format, mSdf.format(item.orderTime)));
        } else {
            vh.dateTxt.setText(mContext.getString(R.string.order_date_buy_format, mSdf.format(item.orderTime)));
        }
        vh.qtyTxt.setText(mContext.getString(R.string.order_qty_format, item.qty));

        // Points show only when positive; both branches set visibility so recycled rows reset. The
        // formatted string is parsed as HTML so markup in the resource renders styled.
        if (item.totalPoints > 0){
            vh.pointTxt.setVisibility(View.VISIBLE);
            vh.pointTxt.setText(Html.fromHtml(mContext.getString(R.string.order_points_format, item.totalPoints)));
        } else {
            vh.pointTxt.setVisibility(View.GONE);
        }

        // Price shows only for group-buy orders with a positive total, cast to int so the fraction
        // is dropped, e.g. 99.9 shows as 99.
        if (item.productType == Product.PRODUCT_TYPE_GROUP_BUY && item.totalPrice > 0) {
            vh.priceTxt.setVisibility(View.VISIBLE);
            vh.priceTxt.setText(Html.fromHtml(mContext.getString(R.string.order_price_format, (int)item.totalPrice)));
        } else {
            vh.priceTxt.setVisibility(View.GONE);
        }

        // Each of the six status constants sets its own icon and label.
        switch (item.status) {
            case UserOrder.ORDER_STATUS_RETURN:
                vh.statusImg.setImageResource(R.drawable.ic_order_return);
                vh.statusTxt.setText(R.string.order_status_return);
                break;
            case UserOrder.ORDER_STATUS_CANCELED:
                vh.statusImg.setImageResource(R.drawable.ic_order_cancel);
                vh.statusTxt.setText(R.string.order_status_canceled);
                break;
            case UserOrder.ORDER_STATUS_PROCESSING:
                vh.statusImg.setImageResource(R.drawable.ic_order_processing);
                vh.statusTxt.setText(R.string.order_status_processing);
                break;
            case UserOrder.ORDER_STATUS_CONFIRMED:
                vh.statusImg.setImageResource(R.drawable.ic_order_confirm);
                vh.statusTxt.setText(R.string.order_status_confirmed);
                break;
            case UserOrder.ORDER_STATUS_DELIVERED:
                vh.statusImg.setImageResource(R.drawable.ic_order_delivered);
                vh.statusTxt.setText(R.string.order_status_delivered);
                break;
            case UserOrder.ORDER_STATUS_COMPLETE:
                vh.statusImg.setImageResource(R.drawable.ic_order_complete);
                vh.statusTxt.setText(R.string.order_status_complete);
                break;
        }

        return convertView;
    }

    /**
     * Holds the row's child views, found once per inflation and reused through the view tag.
     */
    class ViewHolder {
        TextView ownerName;
        ImageView pic;
        TextView nameTxt;
        TextView dateTxt;
        TextView qtyTxt;
        TextView pointTxt;
        TextView priceTxt;
        ImageView statusImg;
        TextView statusTxt;
    }
}
