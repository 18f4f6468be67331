/*
 * Lists products with a picture, name, duration and price. Pictures load through Glide from a URL
 * built by ApiHelper.getImgUrl, falling back to a default drawable on error, and the duration and
 * price texts come from Tool helpers. Rows are recycled through a ViewHolder kept in the view's
 * tag. addData appends to the list, setData replaces it, and getData exposes the live list.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.Product;

import java.util.ArrayList;
import java.util.List;

public class ProductListAdapter extends BaseAdapter {

    /**
     * Width and height in pixels that Glide resizes each product picture to, giving 300x300.
     */
    private static final int PRODUCT_PIC_SIZE = 300;
    private List<Product> mData = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mInflater;
    private int mProductType;

    public ProductListAdapter(Context context, int productType) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        mProductType = productType;
    }

    /**
     * Appends to the current list, which must be modifiable; passing null makes addAll throw
     * NullPointerException.
     */
    public void addData(List<Product> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Takes the caller's list without copying; null yields an empty list and zero rows.
     */
    public void setData(List<Product> data) {
        if (data == null) {
            mData = new ArrayList<>();
        } else {
            mData = data;
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, not a copy, so changes to it need notifyDataSetChanged
     * before the list view shows them.
     */
    public List<Product> getData() {
        return mData;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Product getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.list_item_product, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.pic = (ImageView) convertView.findViewById(R.id.list_item_product_pic);
            holder.nameTxt = (TextView) convertView.findViewById(R.id.list_item_product_name);
            holder.durationTxt = (TextView) convertView.findViewById(R.id.list_item_product_duration);
            holder.priceTxt = (TextView) convertView.findViewById(R.id.list_item_product_sales_price);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Product item = getItem(position);

        // Loading into a recycled ImageView replaces the request Glide made for the row's previous
        // product, so pictures do not mix up while scrolling.
        Glide.with(mContext)
                .load(ApiHelper.getImgUrl(item.pic))
                .override(PRODUCT_PIC_SIZE, PRODUCT_PIC_SIZE)
                .error(R.drawable.default_product)
                .into(holder.pic);

        holder.nameTxt.setText(item.name);
        // Duration and price formatting rules live in Tool and take the whole Product.
        holder.durationTxt.setText(Tool.getProductDuration(mContext, item));
        holder.priceTxt.setText(Tool.getProductPrice(mContext, item));

        return convertView;
    }

    class ViewHolder {
        ImageView pic;
        TextView nameTxt;
        TextView durationTxt;
        TextView priceTxt;

    }

}
