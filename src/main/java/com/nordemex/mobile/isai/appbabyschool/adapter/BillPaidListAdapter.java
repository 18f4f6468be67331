/*
 * Lists paid receipts. Each row shows receipt number, student, total amount and received time,
 * followed by one block per bill item of that receipt. getView binds the fixed fields through a
 * view holder, then rebuilds the item blocks inside the row's detail layout on every bind. setData
 * replaces the receipts and redraws.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.BillDetail;
import com.nordemex.mobile.isai.appbabyschool.vo.BillReceipt;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Paid bills of the parent's children: each receipt with its bill items.
 */
public class BillPaidListAdapter extends BaseAdapter {

    /**
     * One formatter per adapter, using the device locale. The time shows as year/month/day then
     * 24-hour hour and minute.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
    private LayoutInflater mInflater;
    private List<BillReceipt> mData;
    private Context mContext;

    public BillPaidListAdapter(Context c) {
        super();
        mData = new ArrayList<>();
        mInflater = (LayoutInflater) c
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = c;
    }

    /**
     * Null becomes an empty list, and a non-null list is kept as given.
     */
    public void setData(List<BillReceipt> datas) {
        if (datas == null) {
            mData = new ArrayList<>();
        } else {
            mData = datas;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public BillReceipt getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View v, ViewGroup viewGroup) {
        ViewHolder holder;
        if (v == null) {
            v = mInflater.inflate(R.layout.list_item_bill_paid, viewGroup, false);
            holder = new ViewHolder();
            v.setTag(holder);

            holder.receiptNoTv = (TextView) v.findViewById(R.id.bill_paid_no_tv);
            holder.studentNameTv = (TextView) v.findViewById(R.id.bill_paid_student_name_tv);
            holder.moneyTv = (TextView) v.findViewById(R.id.bill_paid_money_tv);
            holder.receivedTimeTv = (TextView) v.findViewById(R.id.bill_paid_received_time_tv);
            holder.detailLl = (LinearLayout) v.findViewById(R.id.bill_paid_detail_ll);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // The detail layout is emptied before it is refilled, because a recycled row still holds
        // the item blocks of the receipt it showed last. Without that, items of different receipts
        // would pile up in one row.
        BillReceipt item = getItem(i);
        holder.receiptNoTv.setText(item.receiptNo);
        holder.studentNameTv.setText(item.studentName);
        holder.moneyTv.setText(mContext.getString(R.string.total_money_format, Tool.formatMoney(item.totalMoney)));
        // receivedTime is formatted with this adapter's date pattern and then placed into the
        // string resource's format.
        holder.receivedTimeTv.setText(mContext.getString(R.string.bill_receipt_received_time_format, sdf.format(item.receivedTime)));

        // Bill items are laid out the same way as on the bill notify detail screen.
        holder.detailLl.removeAllViews();
        // A receipt with null detail shows the fixed fields and an empty detail section.
        if (item.detail != null) {
            for (BillDetail bd : item.detail) {
                // Each item block is inflated against the detail layout without attaching, so its
                // layout parameters fit that layout. It is added only once its texts are set.
                View root = mInflater.inflate(R.layout.inc_bill_item, holder.detailLl, false);
                ((TextView) root.findViewById(R.id.inc_bill_item_name)).setText(bd.billName);
                ((TextView) root.findViewById(R.id.inc_bill_item_money)).setText(mContext.getString(R.string.bill_money_format, Tool.formatMoney(bd.money)));
                ((TextView) root.findViewById(R.id.inc_bill_item_duraction)).setText(mContext.getString(R.string.bill_duration_format, Tool.formatDuration(bd.startDate, bd.endDate)));
                ((TextView) root.findViewById(R.id.inc_bill_item_note)).setText(mContext.getString(R.string.bill_note_format, bd.note));
                // Blocks are added in the order of item.detail, so bill items appear as the
                // receipt lists them.
                holder.detailLl.addView(root);
            }
        }

        return v;
    }

    class ViewHolder {
        TextView receiptNoTv;
        TextView studentNameTv;
        TextView moneyTv;
        TextView receivedTimeTv;
        LinearLayout detailLl;
    }
}
