/*
 * Backs a ListView of unpaid bills, showing amounts, dates and remarks, plus two expandable lists
 * per bill: its bill items and its filled transfer records. The role flag and payment flags set
 * through the setters decide which controls appear, and buttons report to the Callback given at
 * construction. Check, detail and filled-info state are kept on each SimsUnPaidBillDetail rather
 * than in the views, so a recycled row is rebound from its bill each time. Checked bills must all
 * share one stud_no: canMerge refuses a check that would mix students, and getCheckedBillList and
 * getSelectedTotalAmount read the selection back.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.SimsBillItem;
import com.nordemex.mobile.isai.appbabyschool.vo.SimsTransferAccInfo;
import com.nordemex.mobile.isai.appbabyschool.vo.SimsUnPaidBillDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 未結帳單
 * <p>
 * Teachers get a notify button per bill. Parents get a check box to pay several bills of one
 * student together, and per bill the payment buttons the school enables.
 */
public class SimsUnPaidBillListAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;

    /**
     * Held by reference from setData. The check and panel flags this adapter writes land on these
     * bill objects.
     */
    private List<SimsUnPaidBillDetail> mData;

    private final Context mContext;

    private final Callback mCallback;

    /**
     * Chooses the parent layout (check box, payment buttons) or the teacher layout (created date,
     * last notify time, notify button). None of the setters refresh the list, so a change shows on
     * the next notifyDataSetChanged, for example the one setData sends.
     */
    private boolean mIsForParent;

    /**
     * When true, payment buttons appear only on bills whose show_collection_btns is set.
     */
    private boolean mEnableCollection;

    private boolean mEnableCreditCardPay;

    private boolean mEnableStorePay;

    private boolean mEnableAtmPay;


    public SimsUnPaidBillListAdapter(Context context, Callback callback) {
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
    public SimsUnPaidBillDetail getItem(int position) {
        return mData.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Row views are inflated only when none is offered. All child views are found once and
        // kept in the tagged holder.
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.list_item_sims_bill_unpaid, parent, false);

            holder = new ViewHolder();
            convertView.setTag(holder);

            holder.checkCb = (CheckBox) convertView.findViewById(R.id.bill_check_cb);
            holder.studentName = (TextView) convertView.findViewById(R.id.student_name_tv);
            holder.className = (TextView) convertView.findViewById(R.id.class_name_tv);
            holder.billState = (TextView) convertView.findViewById(R.id.bill_state_tv);
            holder.totalAmount = (TextView) convertView.findViewById(R.id.total_money_tv);
            holder.discountAmount = (TextView) convertView.findViewById(R.id.discount_amount_tv);
            holder.unpaidAmount = (TextView) convertView.findViewById(R.id.unpaid_amount_tv);
            holder.dueDate = (TextView) convertView.findViewById(R.id.bill_due_date_tv);
            holder.billCreatedDate = (TextView) convertView.findViewById(R.id.bill_created_day_tv);
            holder.lastNotifyTime = (TextView) convertView.findViewById(R.id.last_notify_time_tv);
            holder.remark = (TextView) convertView.findViewById(R.id.bill_remark_tv);
            holder.notifyBtn = (Button) convertView.findViewById(R.id.notify_btn);
            holder.creditCardBtn = (Button) convertView.findViewById(R.id.credit_card_pay_btn);
            holder.storeBtn = (Button) convertView.findViewById(R.id.store_pay_btn);
            holder.atmBtn = (Button) convertView.findViewById(R.id.atm_pay_btn);
            holder.filledBtn = (CheckBox) convertView.findViewById(R.id.transfer_acc_exists_btn);
            holder.detailBtn = (CheckBox) convertView.findViewById(R.id.bill_detail_btn);
            holder.filledLi = (LinearLayout) convertView.findViewById(R.id.filled_transfer_account_list);
            holder.itemList = (LinearLayout) convertView.findViewById(R.id.bill_item_list);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Data binding
        final SimsUnPaidBillDetail item = getItem(position);

        holder.studentName.setText(item.stud_name);
        holder.className.setText(item.class_name);
        holder.billState.setText(item.desc_bill_state);
        holder.totalAmount.setText(mContext.getString(R.string.sims_bill_total_amount_format, Tool.formatMoney(item.bill_amt)));
        // A zero discount hides its line. The text is still set so the view holds current data
        // when it is shown.
        holder.discountAmount.setVisibility(item.discount_amt == 0 ? View.GONE : View.VISIBLE);
        holder.discountAmount.setText(mContext.getString(R.string.sims_bill_discount_amount_format, Tool.formatMoney(item.discount_amt)));
        holder.unpaidAmount.setText(mContext.getString(R.string.sims_bill_unpaid_amount_format, Tool.formatMoney(item.unpay_amt)));
        holder.dueDate.setText(mContext.getString(R.string.due_date_format, item.bill_due_date));
        // The colour is set in both branches because a recycled row may still carry the overdue
        // colour. The normal case copies the student name's current colour.
        if (item.is_overdue) {
            holder.dueDate.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
        } else {
            holder.dueDate.setTextColor(holder.studentName.getCurrentTextColor());
        }

        holder.billCreatedDate.setVisibility(mIsForParent ? View.GONE : View.VISIBLE);
        holder.billCreatedDate.setText(mContext.getString(R.string.sims_bill_created_date_format, item.bill_create_date));
        // Hidden for parents and when no notify time is known; TextUtils.isEmpty treats null and
        // empty alike.
        holder.lastNotifyTime.setVisibility(mIsForParent || TextUtils.isEmpty(item.last_notify_time) ? View.GONE : View.VISIBLE);
        holder.lastNotifyTime.setText(mContext.getString(R.string.sims_bill_last_notify_time_format, item.last_notify_time));
        holder.remark.setVisibility(TextUtils.isEmpty(item.bill_remk) ? View.GONE : View.VISIBLE);
        holder.remark.setText(mContext.getString(R.string.sims_bill_remark_format, item.bill_remk));

        // Parents select bills to pay together; the server decides which bills can be selected.
        holder.checkCb.setOnCheckedChangeListener(null);
        // Teachers never see the check box, so only parents can build a selection.
        holder.checkCb.setVisibility(mIsForParent ? View.VISIBLE : View.GONE);
        // The bill's enable_check decides whether the box can be changed. isChecked comes from the
        // bill so a recycled row shows this bill's state.
        holder.checkCb.setEnabled(item.enable_check);
        holder.checkCb.setChecked(item.isChecked);
        holder.checkCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a new check is tested; unchecking always takes the else branch and clears
                // the bill. On a refused check item.isChecked stays false, and
                // notifyDataSetChanged rebinds the row, setting the box back to unchecked.
                if (isChecked && !canMerge(item)) {
                    // Bills of another student are already checked, so this one stays unchecked.
                    notifyDataSetChanged();
                    // mergeRefused is true so the callback can tell the user why nothing changed.
                    mCallback.onCheckedChange(item, true);
                } else {
                    item.isChecked = isChecked;
                    // Reported after item.isChecked is updated, so the callback can read the new
                    // selection and total straight away.
                    mCallback.onCheckedChange(item, false);
                }
            }
        });

        // Only teachers get the notify button.
        holder.notifyBtn.setVisibility(mIsForParent ? View.GONE : View.VISIBLE);

        // With collection enabled only the bills the server marks get their own payment buttons.
        boolean showPayBtns = mIsForParent && (!mEnableCollection || item.show_collection_btns);
        // Example: a parent with collection enabled sees no payment buttons on a bill whose
        // show_collection_btns is false. With collection disabled, every bill shows each payment
        // button whose flag is on.
        holder.creditCardBtn.setVisibility(showPayBtns && mEnableCreditCardPay ? View.VISIBLE : View.GONE);
        holder.storeBtn.setVisibility(showPayBtns && mEnableStorePay ? View.VISIBLE : View.GONE);
        holder.atmBtn.setVisibility(showPayBtns && mEnableAtmPay ? View.VISIBLE : View.GONE);

        // All button listeners are replaced on each bind so a recycled row reports the bill it now
        // shows.
        holder.notifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onNotifyBtnClick(item);
            }
        });
        holder.creditCardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onCreditCardBtnClick(item);
            }
        });
        holder.storeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onStoreBtnClick(item);
            }
        });
        holder.atmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onAtmBtnClick(item);
            }
        });

        // The filled transfer info is loaded and toggled by the callback, the detail here.
        holder.filledBtn.setOnCheckedChangeListener(null);
        // Hidden only when transfer_account_exists is exactly "0"; any other value, null included,
        // shows the button.
        holder.filledBtn.setVisibility("0".equals(item.transfer_account_exists) ? View.GONE : View.VISIBLE);
        // Set while the listener is detached, so restoring state does not call onFilledBtnClick.
        holder.filledBtn.setChecked(item.isShowFilledInfo);
        holder.filledBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mCallback.onFilledBtnClick(item);
            }
        });

        holder.detailBtn.setOnCheckedChangeListener(null);
        holder.detailBtn.setChecked(item.isShowDetail);
        holder.detailBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is flipped rather than copied from isChecked. Opening or closing the
                // detail also closes the filled info, and the refresh then rebinds both panels
                // from their flags.
                item.isShowDetail = !item.isShowDetail;
                item.isShowFilledInfo = false;
                notifyDataSetChanged();
            }
        });

        // 填入已交易
        holder.filledLi.setVisibility(item.isShowFilledInfo ? View.VISIBLE : View.GONE);
        // Children are cleared first because a recycled row still holds the records of its
        // previous bill. The records are inflated again on every bind, even while the panel is
        // hidden.
        holder.filledLi.removeAllViews();
        List<SimsTransferAccInfo> transferAccInfoList = item.info_list;
        // A null info_list leaves the panel empty.
        if (transferAccInfoList != null) {
            for (SimsTransferAccInfo info : transferAccInfoList) {
                View infoView = mInflater.inflate(R.layout.sims_bill_filled_transfer_account_info, holder.filledLi, false);
                ((TextView) infoView.findViewById(R.id.remit_amount_tv)).setText(TextUtils.concat(mContext.getString(R.string.sims_bill_remit_amount), "$", Tool.formatMoney(info.transfer_amt)));
                ((TextView) infoView.findViewById(R.id.remit_date_tv)).setText(TextUtils.concat(mContext.getString(R.string.sims_bill_remit_date), info.transfer_date));
                ((TextView) infoView.findViewById(R.id.last_five_digits_tv)).setText(TextUtils.concat(mContext.getString(R.string.account_last_five_digits), info.transfer_account));
                holder.filledLi.addView(infoView);
            }
        }

        // Bill items
        holder.itemList.setVisibility(item.isShowDetail ? View.VISIBLE : View.GONE);
        // Same rebuild as the transfer records: cleared, then one inflated row per bill item, even
        // when the detail is closed. A null item_list leaves it empty.
        holder.itemList.removeAllViews();
        List<SimsBillItem> itemList = item.item_list;
        if (itemList != null) {
            for (SimsBillItem billItem : itemList) {
                View listItemView = mInflater.inflate(R.layout.list_item_sims_bill_item, holder.itemList, false);
                ((TextView) listItemView.findViewById(R.id.item_name_tv)).setText(mContext.getString(R.string.sims_bill_item_name_format, billItem.item_name));
                ((TextView) listItemView.findViewById(R.id.item_lesn_date_tv)).setText(mContext.getString(R.string.sims_bill_item_lesson_date_format, billItem.lesn_date));
                ((TextView) listItemView.findViewById(R.id.item_amount_tv)).setText(mContext.getString(R.string.sims_bill_item_amount_format, Tool.formatMoney(billItem.item_amt)));
                TextView discountTv = (TextView) listItemView.findViewById(R.id.item_discount_amount_tv);
                // An item's discount and remark lines are hidden when their text is null or empty.
                discountTv.setVisibility(TextUtils.isEmpty(billItem.discount_name) ? View.GONE : View.VISIBLE);
                discountTv.setText(billItem.discount_name);
                TextView remarkTv = (TextView) listItemView.findViewById(R.id.item_remark_tv);
                remarkTv.setVisibility(TextUtils.isEmpty(billItem.item_remk) ? View.GONE : View.VISIBLE);
                remarkTv.setText(mContext.getString(R.string.sims_bill_remark_format, billItem.item_remk));
                holder.itemList.addView(listItemView);
            }
        }

        return convertView;
    }


    /**
     * A bill can join the selection when no bill of another student is checked.
     */
    private boolean canMerge(SimsUnPaidBillDetail bill) {
        // Example: with two bills of student A checked, another bill of A may join but a bill of B
        // may not; with nothing checked, every bill may join. TextUtils.equals counts two null
        // stud_no values as equal.
        for (SimsUnPaidBillDetail checked : getCheckedBillList()) {
            if (!TextUtils.equals(checked.stud_no, bill.stud_no)) {
                return false;
            }
        }
        return true;
    }


    /**
     * 設定資料來源，並且讓畫面更新
     */
    public void setData(List<SimsUnPaidBillDetail> data) {
        // Null becomes an empty list. Otherwise the caller's list is kept, so its bills carry the
        // check and panel flags this adapter sets.
        if (data == null) {
            mData = new ArrayList<>();
        } else {
            mData = data;
        }

        notifyDataSetChanged();
    }


    /**
     * Unpaid amount of the checked bills.
     */
    public int getSelectedTotalAmount() {
        // Sums unpay_amt of the checked bills in an int. For checked bills with 1200 and 800
        // unpaid it returns 2000; with nothing checked it returns 0.
        int total = 0;
        for (SimsUnPaidBillDetail bill : getCheckedBillList()) {
            total += bill.unpay_amt;
        }
        return total;
    }


    public List<SimsUnPaidBillDetail> getCheckedBillList() {
        // Built fresh on each call, in mData order. Changing the returned list does not affect the
        // adapter, though its bills are the adapter's own objects.
        List<SimsUnPaidBillDetail> result = new ArrayList<>();
        for (SimsUnPaidBillDetail bill : mData) {
            if (bill.isChecked) {
                result.add(bill);
            }
        }
        return result;
    }


    /**
     * Takes effect on the next refresh; call it before setData, or follow it with
     * notifyDataSetChanged.
     */
    public void setIsForParent(boolean isForParent) {
        mIsForParent = isForParent;
    }


    public void setEnableCollection(boolean enableCollection) {
        mEnableCollection = enableCollection;
    }


    /**
     * Each payment flag shows its button only when showPayBtns is also true in getView.
     */
    public void setEnableCreditCardPay(boolean enableCreditCardPay) {
        mEnableCreditCardPay = enableCreditCardPay;
    }


    public void setEnableStorePay(boolean enableStorePay) {
        mEnableStorePay = enableStorePay;
    }


    public void setEnableAtmPay(boolean enableAtmPay) {
        mEnableAtmPay = enableAtmPay;
    }


    /**
     * Views of one bill row, found once when the row is inflated.
     */
    static class ViewHolder {

        CheckBox checkCb;

        TextView studentName;

        TextView className;

        TextView billState;

        TextView totalAmount;

        TextView discountAmount;

        TextView unpaidAmount;

        TextView dueDate;

        TextView billCreatedDate;

        TextView lastNotifyTime;

        TextView remark;

        Button notifyBtn;

        Button creditCardBtn;

        Button storeBtn;

        Button atmBtn;

        CheckBox filledBtn;

        CheckBox detailBtn;

        LinearLayout filledLi;

        LinearLayout itemList;
    }


    /**
     * Implemented by the owning screen; the four button methods receive the bill of the pressed
     * row. The notify button exists only in the teacher layout, and the three payment buttons
     * appear only in the parent layout.
     */
    public interface Callback {
        void onNotifyBtnClick(SimsUnPaidBillDetail bill);

        void onCreditCardBtnClick(SimsUnPaidBillDetail bill);

        void onStoreBtnClick(SimsUnPaidBillDetail bill);

        void onAtmBtnClick(SimsUnPaidBillDetail bill);

        /**
         * Sent by the filled transfer info button; the receiver loads the info and toggles
         * isShowFilledInfo.
         */
        void onFilledBtnClick(SimsUnPaidBillDetail bill);

        /**
         * Sent when a parent ticks a bill's check box. mergeRefused is true when the bill was left
         * unchecked because bills of another student are already checked; otherwise the selection
         * has changed.
         */
        void onCheckedChange(SimsUnPaidBillDetail bill, boolean mergeRefused);
    }
}
