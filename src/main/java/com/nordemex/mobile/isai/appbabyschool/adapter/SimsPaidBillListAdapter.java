/*
 * Supplies the rows of a paid bill list. Each row shows the student, class, total, discount and
 * paid amounts, the payment date and method, and three collapsible sections: filled transfer
 * account records, payment remarks and bill line items. Expansion state lives on each
 * SimsPaidBillDetail as isShowFilledInfo, isShowRemark and isShowDetail. The remark and detail
 * checkboxes flip their own flag, clear the other two and call notifyDataSetChanged, so getView
 * redraws from those flags, while the filled checkbox only reports to the Callback. Teacher mode
 * switches the label texts and shows the receiver name and the bill creation date.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.SimsBillItem;
import com.nordemex.mobile.isai.appbabyschool.vo.SimsPaidBillDetail;
import com.nordemex.mobile.isai.appbabyschool.vo.SimsTransferAccInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 已結帳單
 *
 */
public class SimsPaidBillListAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;

    /**
     * Never null, because the constructor and setData both fall back to an empty ArrayList.
     */
    private List<SimsPaidBillDetail> mData;

    private final Context mContext;

    /**
     * 如果給教師, 會多顯示兩個欄位:
     * 1. 生成收費單日期
     * 2. 操作登入者名稱
     */
    private boolean mIsForTeacher;

    /**
     * May be null, in which case the filled checkbox gets no listener.
     */
    private final Callback mCallback;


    public SimsPaidBillListAdapter(Context context, Callback callback) {
        mData = new ArrayList<>();

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mContext = context;


        mCallback = callback;
    }


    @Override
    public int getCount() {
        return mData.size();
    }


    @Override
    public SimsPaidBillDetail getItem(int position) {
        return mData.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Recycled rows skip this block, so the receiver label and name keep the visibility the
        // teacher flag had when the row was first inflated.
        if (convertView == null) {

            // Inflate layout
            convertView = mInflater.inflate(R.layout.list_item_sims_bill_paid, parent, false);

            // View holder
            holder = new ViewHolder();
            convertView.setTag(holder);

            holder.studentName = (TextView) convertView.findViewById(R.id.student_name_tv);
            holder.className = (TextView) convertView.findViewById(R.id.class_name_tv);
            holder.totalAmtLabel = (TextView) convertView.findViewById(R.id.total_amount_label);
            holder.totalAmount = (TextView) convertView.findViewById(R.id.total_money_tv);
            holder.discountTv = (TextView) convertView.findViewById(R.id.discount_amount_tv);
            holder.paidAmtLabel = (TextView) convertView.findViewById(R.id.paid_amount_label);
            holder.paidAmount = (TextView) convertView.findViewById(R.id.paid_amount_tv);

            if (mIsForTeacher) {
                convertView.findViewById(R.id.receiver_name_label).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.receiver_name_label).setVisibility(View.GONE);
            }
            holder.receiverName = (TextView) convertView.findViewById(R.id.receiver_name_tv);

            if (mIsForTeacher) {
                holder.receiverName.setVisibility(View.VISIBLE);
            } else {
                holder.receiverName.setVisibility(View.GONE);
            }
            holder.paidDate = (TextView) convertView.findViewById(R.id.bill_paid_date_tv);
            holder.filledBtn = (CheckBox) convertView.findViewById(R.id.transfer_acc_exists_btn);
            holder.remarkBtn = (CheckBox) convertView.findViewById(R.id.bill_remark_btn);
            holder.detailBtn = (CheckBox) convertView.findViewById(R.id.bill_detail_btn);
            holder.filledLi = (LinearLayout) convertView.findViewById(R.id.filled_transfer_account_list);
            holder.billRemarkList = (LinearLayout) convertView.findViewById(R.id.bill_remark_list);
            // Held as a plain View because only its visibility changes.
            holder.detailView = convertView.findViewById(R.id.bill_detail_ll);
            holder.billCreatedDate = (TextView) convertView.findViewById(R.id.bill_created_day_tv);
            holder.paidMethod = (TextView) convertView.findViewById(R.id.payment_method_tv);
            holder.itemList = (LinearLayout) convertView.findViewById(R.id.bill_item_list);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Data binding
        SimsPaidBillDetail item = getItem(position);
        List<SimsTransferAccInfo> transferAccInfoList = item.info_list;
        List<String> remarkList = item.payment_remk;
        List<SimsBillItem> itemList = item.item_list;

        // Listeners are cleared before the setChecked calls below. Otherwise a recycled row's
        // listener would fire for the previous item, toggle its flags and trigger another refresh.
        // The tag points each checkbox at the current item, which the listeners read back.
        holder.filledBtn.setOnCheckedChangeListener(null);
        holder.filledBtn.setTag(item);
        holder.remarkBtn.setOnCheckedChangeListener(null);
        holder.remarkBtn.setTag(item);
        holder.detailBtn.setOnCheckedChangeListener(null);
        holder.detailBtn.setTag(item);

        holder.studentName.setText(item.stud_name);
        holder.className.setText(item.class_name);
        // Teacher mode picks different label strings for the total and paid amounts.
        holder.totalAmtLabel.setText(mIsForTeacher ? mContext.getString(R.string.school_sims_bill_total_amount) : mContext.getString(R.string.bill_record_paid_total_amount));
        // Amounts are shown as a dollar sign followed by Tool.formatMoney's text.
        holder.totalAmount.setText(TextUtils.concat("$", Tool.formatMoney(item.bill_amt)));
        holder.discountTv.setText(TextUtils.concat("$", Tool.formatMoney(item.discount_amt)));
        holder.paidAmtLabel.setText(mIsForTeacher ? mContext.getString(R.string.sims_bill_paid_amount) : mContext.getString(R.string.bill_record_paid_amount));
        holder.paidAmount.setText(TextUtils.concat("$", Tool.formatMoney(item.paid_amt)));
        holder.receiverName.setText(item.payment_entry_name);
        holder.paidDate.setText(mContext.getString(R.string.sims_bill_paid_date_format, item.payment_date));

        // Hidden when there are no remarks, or when bill_remk is non-empty and the list holds one
        // entry. In that case the remark loop starts at index 1 and draws nothing. Example:
        // bill_remk set and a remark list of size 1 give the loop range 1 to 1, so the button is
        // GONE.
        holder.remarkBtn.setVisibility(remarkList == null || remarkList.size() == 0 || (!TextUtils.isEmpty(item.bill_remk) && remarkList.size() == 1) ? View.GONE : View.VISIBLE);

        holder.remarkBtn.setChecked(item.isShowRemark);
        holder.detailBtn.setChecked(item.isShowDetail);

        holder.billRemarkList.setVisibility(item.isShowRemark ? View.VISIBLE : View.GONE);
        holder.detailView.setVisibility(item.isShowDetail ? View.VISIBLE : View.GONE);

        // Unlike the receiver fields, the creation date and its divider are updated on every bind,
        // so they follow the flag in recycled rows too.
        holder.billCreatedDate.setVisibility(mIsForTeacher ? View.VISIBLE : View.GONE);

        convertView.findViewById(R.id.bill_created_day_divider).setVisibility(mIsForTeacher ? View.VISIBLE : View.GONE);
        // The creation date text is filled even when the view is hidden.
        holder.billCreatedDate.setText(mContext.getString(R.string.sims_bill_created_date_format, item.bill_create_date));

        holder.paidMethod.setText(mContext.getString(R.string.bill_paid_method_format, item.payment_way));

        // transfer_account_exists is compared with the string "0" and must not be null; any other
        // value shows the button.
        holder.filledBtn.setVisibility(item.transfer_account_exists.equals("0") ? View.GONE : View.VISIBLE);
        holder.filledBtn.setChecked(item.isShowFilledInfo);
        holder.filledLi.setVisibility(item.isShowFilledInfo ? View.VISIBLE : View.GONE);

        // 填入已交易
        holder.filledLi.removeAllViews();

        // Each section's children are removed and rebuilt on every bind, so a recycled row never
        // keeps entries from an earlier item.
        if (transferAccInfoList != null && transferAccInfoList.size() > 0) {

            SimsTransferAccInfo info;

            for (int i = 0; i < transferAccInfoList.size(); i ++) {

                info = transferAccInfoList.get(i);

                // Inflate layout
                View infoView = LayoutInflater.from(mContext).inflate(R.layout.sims_bill_filled_transfer_account_info, null);

                TextView remitAmountTv = (TextView) infoView.findViewById(R.id.remit_amount_tv);
                TextView remitDateTv = (TextView) infoView.findViewById(R.id.remit_date_tv);
                TextView lastFiveDigitsTv = (TextView) infoView.findViewById(R.id.last_five_digits_tv);
                View divider = infoView.findViewById(R.id.sims_bill_divider);

                // Data binding
                remitAmountTv.setText(TextUtils.concat(mContext.getString(R.string.sims_bill_remit_amount), "$", Tool.formatMoney(info.transfer_amt)));
                remitDateTv.setText(TextUtils.concat(mContext.getString(R.string.sims_bill_remit_date), info.transfer_date));
                lastFiveDigitsTv.setText(TextUtils.concat(mContext.getString(R.string.account_last_five_digits), info.transfer_account));
                // The last record's divider is INVISIBLE, so it keeps its space but shows no line.
                // With three records, indexes 0 and 1 show dividers and index 2 does not.
                divider.setVisibility(i == transferAccInfoList.size() - 1 ? View.INVISIBLE : View.VISIBLE);

                // Add to list
                holder.filledLi.addView(infoView);
            }
        }

        // Payment remarks
        holder.billRemarkList.removeAllViews();

        if (remarkList != null && remarkList.size() > 0) {

            // When bill_remk is non-empty the first entry is skipped. Example: bill_remk set with
            // three remarks draws only indexes 1 and 2.
            for (int i = TextUtils.isEmpty(item.bill_remk) ? 0 : 1; i < remarkList.size(); i ++) {

                String itemRemark = remarkList.get(i);

                // Inflate layout
                View remarkItemView = LayoutInflater.from(mContext).inflate(R.layout.list_item_sims_bill_payment_remark, null);

                // Wire widgets
                TextView remarkTv = (TextView) remarkItemView.findViewById(R.id.bill_remark_tv);
                View divider = remarkItemView.findViewById(R.id.sims_bill_divider);

                // Data binding
                remarkTv.setText(mContext.getString(R.string.sims_bill_paid_remark_format, itemRemark));
                // The last remark's divider is GONE and takes no space, unlike the INVISIBLE
                // dividers in the other two sections.
                divider.setVisibility(i == remarkList.size() - 1 ? View.GONE : View.VISIBLE);


                holder.billRemarkList.addView(remarkItemView);
            }
        }

        // Bill items
        holder.itemList.removeAllViews();

        if (itemList != null && itemList.size() > 0) {

            // Counts for-each positions so the last item can hide its divider.
            int index = 0;

            for (SimsBillItem billItem : itemList) {

                // Inflate layout
                View listItemView = LayoutInflater.from(mContext).inflate(R.layout.list_item_sims_bill_item, null);

                // Wire widgets
                TextView itemNameTv = (TextView) listItemView.findViewById(R.id.item_name_tv);
                TextView lesnDateTv = (TextView) listItemView.findViewById(R.id.item_lesn_date_tv);
                TextView amountTv = (TextView) listItemView.findViewById(R.id.item_amount_tv);
                TextView discountAmountTv = (TextView) listItemView.findViewById(R.id.item_discount_amount_tv);
                TextView remarkTv = (TextView) listItemView.findViewById(R.id.item_remark_tv);
                View divider = listItemView.findViewById(R.id.sims_bill_divider);

                // Data binding
                itemNameTv.setText(mContext.getString(R.string.sims_bill_item_name_format, billItem.item_name));
                lesnDateTv.setText(mContext.getString(R.string.sims_bill_item_lesson_date_format, billItem.lesn_date));
                amountTv.setText(mContext.getString(R.string.sims_bill_item_amount_format, Tool.formatMoney(billItem.item_amt)));
                // Shown when discount_name is non-empty or cr_discount_tamt is non-zero. With an
                // empty name and 0 the line is GONE. A non-zero amount with an empty name shows an
                // empty line, because only the name is set as its text.
                discountAmountTv.setVisibility(TextUtils.isEmpty(billItem.discount_name) && billItem.cr_discount_tamt == 0 ? View.GONE : View.VISIBLE);
                discountAmountTv.setText(billItem.discount_name);

                remarkTv.setVisibility(TextUtils.isEmpty(billItem.item_remk) ? View.GONE : View.VISIBLE);
                // The text is set even for an empty remark, but the view stays hidden in that
                // case.
                remarkTv.setText(mContext.getString(R.string.sims_bill_remark_format, billItem.item_remk));
                divider.setVisibility(index == itemList.size() - 1 ? View.INVISIBLE : View.VISIBLE);

                index ++;

                // Add to list view
                holder.itemList.addView(listItemView);
            }
        }


        // Handle events

        if (mCallback != null) {

            // This listener changes no flag and does not refresh the list. It only passes the
            // tagged item to the callback, on both checking and unchecking.
            holder.filledBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SimsPaidBillDetail obj = (SimsPaidBillDetail) buttonView.getTag();
                    mCallback.onFilledBtnClick(obj);
                }
            });
        }

        // isChecked is ignored and the item's own flag is toggled instead. The other two flags are
        // cleared so that only one section stays open through these buttons. notifyDataSetChanged
        // then rebinds the row, which sets the checkbox again from the flag.
        holder.remarkBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SimsPaidBillDetail obj = (SimsPaidBillDetail) buttonView.getTag();
                obj.isShowRemark = !obj.isShowRemark;
                obj.isShowFilledInfo = false;
                obj.isShowDetail = false;
                notifyDataSetChanged();
            }
        });

        // Works like the remark listener but toggles isShowDetail and collapses the other two
        // sections.
        holder.detailBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SimsPaidBillDetail obj = (SimsPaidBillDetail) buttonView.getTag();
                obj.isShowDetail = !obj.isShowDetail;
                obj.isShowFilledInfo = false;
                obj.isShowRemark = false;
                notifyDataSetChanged();
            }
        });

        return convertView;
    }


    /**
     * 設定資料來源，並且讓畫面更新
     */
    public void setData(List<SimsPaidBillDetail> data) {
        if (data == null) {
            mData = new ArrayList<>();
        } else {
            // The list is stored without copying, so rows bind to the caller's objects and the
            // listeners toggle flags on those same objects.
            mData = data;
        }

        notifyDataSetChanged();
    }


    /**
     * 設定是否給教師使用者檢視, 因為教師會多顯示"生成收費單日期"和"操作登入者名稱"兩個欄位
     */
    public void setIsForTeacher(boolean isForTeacher) {
        // Does not refresh the list. It must be called before rows are inflated, because receiver
        // visibility is fixed at inflation.
        mIsForTeacher = isForTeacher;
    }


    /**
     * Stored in each row's tag so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {

        TextView studentName;

        TextView className;

        TextView totalAmtLabel;

        TextView totalAmount;

        TextView discountTv;

        TextView paidAmtLabel;

        TextView paidAmount;

        TextView receiverName;

        TextView paidDate;

        CheckBox filledBtn;

        CheckBox remarkBtn;

        CheckBox detailBtn;

        LinearLayout filledLi;

        LinearLayout billRemarkList;

        View detailView;

        TextView billCreatedDate;

        TextView paidMethod;

        LinearLayout itemList;
    }


    /**
     * Receives the bill whose filled transfer account checkbox changed state.
     */
    public interface Callback {
        void onFilledBtnClick(SimsPaidBillDetail bill);
    }
}
