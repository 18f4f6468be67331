/*
 * Shows a parent's fee information on three tabs: a bill for a chosen period, paid receipts for a
 * chosen period, and a paged list of electronic invoices. onActivityCreated wires the tab
 * switching and starts three independent requests: the category 1 and category 2 bill-period menus
 * and the first invoice page. Each result is delivered on the main thread, where it fills the
 * views. A period menu response fills a list and a label array that share positions. Only after
 * that can refreshNotifyFrameUsingIndex or refreshReceiptFrameUsingIndex run, since both index
 * into that list and array. The notify refresh stores the chosen bill in mPayFeeNotify, which the
 * pay-directly click and the detail-row click read later, and the detail activity's result leads
 * back into onActivityResult to open the remark page.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.PayFeeDetailActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.PayFeePayDirectlyActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.PayFeeRemarkActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.PayFeeReceiptAdapter;
import com.nordemex.mobile.isai.appbabyschool.adapter.PayFeeStudentSubtotalAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.view.helper.MsgViewHelper;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.PayFeeBillMenu;
import com.nordemex.mobile.isai.appbabyschool.vo.PayFeeInvoice;
import com.nordemex.mobile.isai.appbabyschool.vo.PayFeeNotify;
import com.nordemex.mobile.isai.appbabyschool.vo.PayFeeNotifyBase;
import com.nordemex.mobile.isai.appbabyschool.vo.PayFeeNotifyDeposit;
import com.nordemex.mobile.isai.appbabyschool.vo.PayFeeReceipt;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 家長繳費
 */

public class ParentPayFeeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Key of an int extra read from the host activity's intent at the end of onActivityCreated. A
     * value of 2 selects the receipts tab, 3 selects the invoice tab, and any other value,
     * including an absent extra (read as 0), shows the notify panel.
     */
    public static final String EXTRA_NAME_FEE_PUSH_TYPE = "EXTRA_NAME_FEE_PUSH_TYPE";

    /**
     * Set in onActivityCreated before any request is built, because every request below takes the
     * user id, school id and token from its getUser_2().
     */
    private BaseActivity mBaseActivity;

    private Button mHeaderRightBtn;
    private RadioGroup mTabRg;
    private Button mNotifyTabBtn, mReceiptTabBtn, mInvoiceTabBtn;
    private LinearLayout mNotifyFrame;
    private LinearLayout mBillMonthBtn;
    private TextView mBillMonthTv;
    private TextView mBillTotalMoneyTv, mBillDateTv;
    private Button mPayDirectlyBtn;
    private TextView mMoneyStatusTv;
    private TextView mRemainDepositMoneyTv;
    private TextView mBillDetailTv;
    private XListView mPayDetailList;
    private LinearLayout mRecordPaidFrame;
    private LinearLayout mReceiptBillPeriodBtn;
    private TextView mReceiptBillPeriodTv;
    private XListView mRecordPaidList;
    private XListView mInvoiceList;

    /**
     * Bill periods for category 1. Position i here matches mNotifyBillMenuArr[i], so a position
     * picked in the dialog maps directly to the entry whose bill_mstr_id is queried. Replaced,
     * possibly with null, whenever the menu response arrives.
     */
    private List<PayFeeBillMenu> mPayFeeNotifyBillMenuList;
    private String[] mNotifyBillMenuArr;
    /**
     * Position of the selected notify period, written by refreshNotifyFrameUsingIndex and read by
     * onActivityResult to find the bill id for the remark page.
     */
    private int mCurrentNotifyBillIndex;
    private PayFeeStudentSubtotalAdapter mStudentSubtotalAdapter;
    /**
     * Bill periods for category 2 receipts, aligned by position with mReceiptBillMenuArr in the
     * same way as the notify list.
     */
    private List<PayFeeBillMenu> mPayFeeReceiptBillMenuList;
    private String[] mReceiptBillMenuArr;
    private int mCurrentReceiptBillIndex;
    /**
     * Last receipt response for the selected period, stored as returned, so it may be null or
     * empty.
     */
    private List<PayFeeReceipt> mPayFeeReceiptList;
    private PayFeeReceiptAdapter mReceiptAdapter;
    /**
     * Also a PayFeeReceiptAdapter, because invoices are likewise shown as one preformatted string
     * per row passed through setData and addData.
     */
    private PayFeeReceiptAdapter mInvoiceAdapter;
    /**
     * Epoch milliseconds at which the last pull refresh was started; 0 means no pull refresh yet,
     * which the touch listener treats as "just now".
     */
    private long mInvoiceLastRefreshTime;
    /**
     * Offset sent as the start of the next invoice page. It is reset to 0 on refresh and advanced
     * by the size of each non-empty page.
     */
    private int mInvoiceListStartIndex;

    /**
     * First notify of the most recently loaded non-empty period; null until such a response
     * arrives. Read by onClick for the pay-directly screen and by the detail row click.
     */
    private PayFeeNotify mPayFeeNotify;

    public static ParentPayFeeFragment newInstance() {
        return new ParentPayFeeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Only inflates the layout and looks up views; listeners and requests are set up in
     * onActivityCreated, once the host activity is available.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_parent_pay_fee, container, false);
        mHeaderRightBtn = (Button) root.findViewById(R.id.header_right_btn);
        mTabRg = (RadioGroup) root.findViewById(R.id.parent_pay_fee_input_type_rg);
        mNotifyTabBtn = (Button) root.findViewById(R.id.parent_pay_fee_notify_rb);
        mReceiptTabBtn = (Button) root.findViewById(R.id.parent_pay_fee_receipt_rb);
        mInvoiceTabBtn = (Button) root.findViewById(R.id.parent_pay_fee_invoice_rb);
        mNotifyFrame = (LinearLayout) root.findViewById(R.id.parent_pay_fee_notify_frame);
        mBillMonthBtn = (LinearLayout) root.findViewById(R.id.parent_pay_fee_bill_month_ll);
        mBillMonthTv = (TextView) root.findViewById(R.id.parent_pay_fee_bill_month_tv);
        mBillTotalMoneyTv = (TextView) root.findViewById(R.id.parent_pay_fee_bill_total_money_tv);
        mBillDateTv = (TextView) root.findViewById(R.id.parent_pay_fee_bill_date_tv);
        mPayDirectlyBtn = (Button) root.findViewById(R.id.parent_pay_fee_pay_directly_btn);
        mMoneyStatusTv = (TextView) root.findViewById(R.id.parent_pay_fee_money_status_tv);
        mRemainDepositMoneyTv = (TextView) root.findViewById(R.id.parent_pay_fee_remain_deposit_money_tv);
        mBillDetailTv = (TextView) root.findViewById(R.id.parent_pay_fee_bill_detail_tv);
        mPayDetailList = (XListView) root.findViewById(R.id.parent_pay_fee_pay_detail_list);
        mRecordPaidFrame = (LinearLayout) root.findViewById(R.id.parent_pay_fee_record_paid_frame);
        mReceiptBillPeriodBtn = (LinearLayout) root.findViewById(R.id.parent_pay_fee_receipt_bill_period_ll);
        mReceiptBillPeriodTv = (TextView) root.findViewById(R.id.parent_pay_fee_receipt_bill_period_tv);
        mRecordPaidList = (XListView) root.findViewById(R.id.parent_pay_fee_record_paid_list);
        mInvoiceList = (XListView) root.findViewById(R.id.parent_pay_fee_invoice_list);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBaseActivity = getBaseActivity();
        setHeaderTitle(getString(R.string.title_fragment_pay_fee_notify));
        // The shared header's right button has no use on this screen, so it is hidden but still
        // keeps its space.
        mHeaderRightBtn.setVisibility(View.INVISIBLE);

        // Each known tab id makes exactly one of the three panels visible and hides the other two;
        // any other id leaves visibility unchanged.
        mTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.parent_pay_fee_notify_rb:
                        mNotifyFrame.setVisibility(View.VISIBLE);
                        mRecordPaidFrame.setVisibility(View.GONE);
                        mInvoiceList.setVisibility(View.GONE);
                        break;
                    case R.id.parent_pay_fee_receipt_rb:
                        mNotifyFrame.setVisibility(View.GONE);
                        mRecordPaidFrame.setVisibility(View.VISIBLE);
                        mInvoiceList.setVisibility(View.GONE);
                        break;
                    case R.id.parent_pay_fee_invoice_rb:
                        mNotifyFrame.setVisibility(View.GONE);
                        mRecordPaidFrame.setVisibility(View.GONE);
                        mInvoiceList.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        // 以下建立代收繳費帳單月份按鈕

        Observable<List<PayFeeBillMenu>> getPayFeeBillMenuListObservable = ApiHelper.getApiService()
                .getPayFeeBillMenuList(
                        mBaseActivity.getUser_2().userId,
                        mBaseActivity.getUser_2().schoolId,
                        1, // 類別 1 代收繳費
                        mBaseActivity.getUser_2().apiToken.token);

        // The request runs on the io scheduler and onNext runs on the main thread, so the callback
        // may touch views directly.
        getPayFeeBillMenuListObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<PayFeeBillMenu>>(getContext(), true) {
                    @Override
                    public void onNext(List<PayFeeBillMenu> payFeeBillMenuList) {
                        // 有資料才建立底下依帳單月份顯示的繳費通知元件
                        mCurrentNotifyBillIndex = 0;
                        // The response is stored even when it is null or empty; the check below
                        // decides between the period menu and the deposit fallback.
                        mPayFeeNotifyBillMenuList = payFeeBillMenuList;
                        if (mPayFeeNotifyBillMenuList != null && mPayFeeNotifyBillMenuList.size() != 0) {
                            /* 以字串陣列裝帳單月份用來顯示在選單 */
                            mNotifyBillMenuArr = new String[mPayFeeNotifyBillMenuList.size()];
                            // Copies each entry's bill_range into the label at the same position,
                            // keeping the array and list aligned for the dialog.
                            for (int i = 0; i < mPayFeeNotifyBillMenuList.size(); i++) {
                                PayFeeBillMenu billMenu = mPayFeeNotifyBillMenuList.get(i);
                                mNotifyBillMenuArr[i] = billMenu.bill_range;
                            }
                            // 點選帳單月份按鈕時顯示帳單月份選單
                            mBillMonthBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The dialog lists the labels, and tapping position which
                                    // reloads the notify panel for that period through
                                    // refreshNotifyFrameUsingIndex.
                                    mBaseActivity.showAlertDialog(
                                            new AlertDialog.Builder(mBaseActivity)
                                                    .setTitle(R.string.pay_fee_pick_bill_period)
                                                    .setAdapter(
                                                            new ArrayAdapter<>(
                                                                    mBaseActivity,
                                                                    R.layout.list_item_pay_fee_bill_period,
                                                                    mNotifyBillMenuArr),
                                                            new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    refreshNotifyFrameUsingIndex(which);
                                                                }
                                                            })
                                    );
                                }
                            });
                            // 依下標 0 的帳單月份更新代收繳費的帳單月份相關資訊
                            refreshNotifyFrameUsingIndex(0);
                        }
                        // 如果沒有代收繳費帳單月份資料就去抓取儲值金狀態來呈現
                        else {
                            // On this path the month button gets no click listener, so it only
                            // shows the no-data text. The remaining deposit is then fetched on its
                            // own, without a bill period.
                            mBillMonthTv.setText(R.string.pay_fee_msg_no_notify_data);
                            Observable<PayFeeNotifyDeposit> getPayFeeNotifyDepositObservable = ApiHelper.getApiService()
                                    .getPayFeeNotifyDeposit(
                                            mBaseActivity.getUser_2().userId,
                                            mBaseActivity.getUser_2().schoolId,
                                            mBaseActivity.getUser_2().apiToken.token);
                            getPayFeeNotifyDepositObservable
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new BaseSubscriber<PayFeeNotifyDeposit>(ParentPayFeeFragment.this.getContext(), true) {
                                        @Override
                                        public void onNext(PayFeeNotifyDeposit payFeeNotifyDeposit) {
                                            // A null response still fills the deposit line,
                                            // passing "0" through the same format string instead
                                            // of a formatted amount.
                                            if (payFeeNotifyDeposit != null) {
                                                mRemainDepositMoneyTv.setText(getString(R.string.pay_fee_tv_remain_deposit_money_format, Tool.formatMoney(payFeeNotifyDeposit.deposit_money)));
                                            } else {
                                                // 沒有儲值金資料時仍明確顯示剩餘金額為 0
                                                mRemainDepositMoneyTv.setText(getString(R.string.pay_fee_tv_remain_deposit_money_format, "0"));
                                            }
                                        }
                                    });
                        }
                    }
                });

        // Created once and reused for every period; each notify refresh only replaces its data. It
        // is assigned here, before the delayed notify response can use it.
        mStudentSubtotalAdapter = new PayFeeStudentSubtotalAdapter(mBaseActivity);
        // The fragment's own onClick handles this button. The listener is attached before any bill
        // is loaded, while the button's visibility is controlled by the notify refresh.
        mPayDirectlyBtn.setOnClickListener(this);


        // 以下建立代收繳費收據帳單月份按鈕

        Observable<List<PayFeeBillMenu>> getPayFeeReceiptBillMenuListObservable = ApiHelper.getApiService()
                .getPayFeeBillMenuList(
                        mBaseActivity.getUser_2().userId,
                        mBaseActivity.getUser_2().schoolId,
                        2, // 類別 2 代收收據
                        mBaseActivity.getUser_2().apiToken.token);

        // Same flow as the notify menu above, but for category 2. Its labels feed the receipt
        // period dialog, and position 0 is loaded first.
        getPayFeeReceiptBillMenuListObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<PayFeeBillMenu>>(getContext(), true) {
                    @Override
                    public void onNext(List<PayFeeBillMenu> payFeeBillMenuList) {
                        // 有資料才建立底下依帳單月份顯示的繳費收據元件
                        mCurrentReceiptBillIndex = 0;
                        mPayFeeReceiptBillMenuList = payFeeBillMenuList;
                        if (mPayFeeReceiptBillMenuList != null && mPayFeeReceiptBillMenuList.size() != 0) {
                            /* 以字串陣列裝帳單月份用來顯示在選單 */
                            mReceiptBillMenuArr = new String[mPayFeeReceiptBillMenuList.size()];
                            for (int i = 0; i < mPayFeeReceiptBillMenuList.size(); i++) {
                                PayFeeBillMenu billMenu = mPayFeeReceiptBillMenuList.get(i);
                                mReceiptBillMenuArr[i] = billMenu.bill_range;
                            }
                            // 點選帳單月份按鈕時顯示帳單月份選單
                            mReceiptBillPeriodBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mBaseActivity.showAlertDialog(
                                            new AlertDialog.Builder(mBaseActivity)
                                                    .setTitle(R.string.pay_fee_pick_bill_period)
                                                    .setAdapter(
                                                            new ArrayAdapter<>(
                                                                    mBaseActivity,
                                                                    R.layout.list_item_pay_fee_bill_period,
                                                                    mReceiptBillMenuArr),
                                                            new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    refreshReceiptFrameUsingIndex(which);
                                                                }
                                                            })
                                    );
                                }
                            });
                            // 依下標 0 的帳單月份更新繳費收據的帳單月份相關資訊
                            refreshReceiptFrameUsingIndex(0);
                        } else {
                            // With no receipt periods, only the label changes. The receipt period
                            // button gets no listener, and the list keeps no adapter.
                            mReceiptBillPeriodTv.setText(R.string.pay_fee_msg_no_receipt_data);
                        }

                    }
                });

        // 以下建立電子發票

        // 沿用繳費收據的 adapter
        mInvoiceAdapter = new PayFeeReceiptAdapter(mBaseActivity);
        // Load-more starts off. The invoice response turns it on only after a full page arrives
        // and the cap has not been reached.
        mInvoiceList.setPullLoadEnable(false);
        // On press, updates the pull header's time text so it is ready before a pull starts; on
        // release, interrupts MsgViewHelper's long-press detection. Returning false lets the list
        // still handle scrolling and pulling.
        mInvoiceList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    long nowTime = System.currentTimeMillis();
                    // For example, a last refresh 150000 ms ago gives 150000 / 60000 = 2 by
                    // integer division, so the header shows two minutes; 40000 ms ago, or no
                    // refresh at all, shows "just now".
                    if (mInvoiceLastRefreshTime == 0 || nowTime - mInvoiceLastRefreshTime < 1000 * 60) { // 如果還沒更新過 或是最近一分鐘更新過 就顯示「剛剛」
                        mInvoiceList.setRefreshTime(getString(R.string.xlistview_header_just_now));
                    } else { // 否則顯示幾分鐘前
                        mInvoiceList.setRefreshTime(getString(R.string.xlistview_header_before_minutes_ago_format, (nowTime - mInvoiceLastRefreshTime) / (1000 * 60)));
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) { // 放開時中斷長按偵測
                    MsgViewHelper.interruptLongPress();
                }
                return false;
            }
        });

        // Pull-to-refresh restarts paging at offset 0 and records when it started; load-more
        // fetches the next page from the current offset.
        mInvoiceList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshInvoiceList(true);
                mInvoiceLastRefreshTime = System.currentTimeMillis();
            }

            @Override
            public void onLoadMore() {
                refreshInvoiceList(false);
            }
        });

        mInvoiceList.setAdapter(mInvoiceAdapter);
        // The first fetch runs as a refresh, so it shows the progress dialog and also decides
        // whether the invoice tab is visible.
        refreshInvoiceList(true);

        // 依推播類型切換到對應分頁
        int type = mBaseActivity.getIntent().getIntExtra(EXTRA_NAME_FEE_PUSH_TYPE, 0);
        // Cases 2 and 3 check a radio button, which fires the change listener above and sets all
        // three panels. The default case only makes the notify panel visible and leaves the other
        // panels as the layout defines them.
        switch (type) {
            case 2:
                mTabRg.check(R.id.parent_pay_fee_receipt_rb);
                break;
            case 3:
                mTabRg.check(R.id.parent_pay_fee_invoice_rb);
                break;
            default:
                mNotifyFrame.setVisibility(View.VISIBLE);// 預設顯示繳費通知
                break;
        }
    }

    /**
     * Precondition: index must be valid for both mNotifyBillMenuArr and mPayFeeNotifyBillMenuList,
     * which are only filled together in the menu response. Updates the period label, then requests
     * the notify list for that period's bill_mstr_id and fills the notify panel from the first
     * element returned.
     */
    public void refreshNotifyFrameUsingIndex(int index) {
        mCurrentNotifyBillIndex = index;
        // The label is the period prefix string followed by the range, for example the prefix plus
        // the range text at that position.
        mBillMonthTv.setText(getString(R.string.pay_fee_btn_bill_period) + mNotifyBillMenuArr[index]);
        //建立繳費通知的資料物件
        long bill_mstr_id = mPayFeeNotifyBillMenuList.get(mCurrentNotifyBillIndex).bill_mstr_id;
        // Both zero arguments are passed as is; the whole result is handled in one response, with
        // no paging.
        final Observable<List<PayFeeNotify>> getPayFeeNotifyListObservable = ApiHelper.getApiService()
                .getPayFeeNotifyList(
                        mBaseActivity.getUser_2().userId,
                        mBaseActivity.getUser_2().schoolId,
                        bill_mstr_id,
                        0,
                        0,
                        mBaseActivity.getUser_2().apiToken.token);

        getPayFeeNotifyListObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<PayFeeNotify>>(getContext(), true) {
                    @Override
                    public void onNext(List<PayFeeNotify> payFeeNotifyList) {
                        //有資料才更新 adapter
                        if (payFeeNotifyList != null && payFeeNotifyList.size() != 0) {
                            // Only the first notify in the response is used; any further elements
                            // are ignored.
                            mBillDetailTv.setText(R.string.pay_fee_tv_bill_detail);
                            mPayDirectlyBtn.setVisibility(View.VISIBLE);
                            // 儲存代收繳費資料物件
                            mPayFeeNotify = payFeeNotifyList.get(0);
                            // 自動隱藏無法使用的繳費功能按鈕
                            if ((mPayFeeNotify.enableBank == 1 && (mPayFeeNotify.enableBankAtm == 1 || mPayFeeNotify.enableBankAccountTitle == 1)) ||
                                    mPayFeeNotify.enableAppMarket == 1) {
                                // For example, enableBank=1, enableBankAtm=0 and
                                // enableBankAccountTitle=1 keep the button visible. enableBank=0
                                // with enableAppMarket=0 hides it, overriding the VISIBLE set just
                                // above.
                                mPayDirectlyBtn.setVisibility(View.VISIBLE);
                            } else {
                                mPayDirectlyBtn.setVisibility(View.GONE);
                            }

                            // 有未繳交費用才進行【學生名字】【收費科目】【金額】【繳費期間】等文字組裝
                            if (mPayFeeNotify.unPayStudentList != null) {
                                // Builds one text block: each student's name on its own line, then
                                // one formatted line per fee detail, then a blank line. Two
                                // students with one detail each give
                                // "name\nline\n\nname\nline\n\n". Any detail with a non-empty remk
                                // sets hasRemark.
                                StringBuilder studentDetailBuilder = new StringBuilder();
                                boolean hasRemark = false;
                                for (int i = 0; i < mPayFeeNotify.unPayStudentList.size(); i++) {
                                    PayFeeNotifyBase.BillStudentList student = mPayFeeNotify.unPayStudentList.get(i);
                                    studentDetailBuilder.append(student.student_name).append("\n");
                                    if (student.detail != null) {
                                        for (int j = 0; j < student.detail.size(); j++) {
                                            PayFeeNotifyBase.PayFeeBillDetail detail = student.detail.get(j);
                                            studentDetailBuilder.append(getString(R.string.pay_fee_btn_unpay_student_detail_format,
                                                    detail.period,
                                                    detail.code_fee_name,
                                                    Tool.formatMoney(detail.original_amount),
                                                    Tool.formatDate(detail.start_date) + "~" + Tool.formatDate(detail.end_date)))
                                                    .append("\n");
                                            // 有備註才需要開啟備註詳情頁
                                            if (detail.remk != null && detail.remk.length() > 0) {
                                                hasRemark = true;
                                            }
                                        }
                                    }
                                    studentDetailBuilder.append("\n");
                                }
                                // These are only written when unPayStudentList is non-null;
                                // otherwise the two fields keep whatever the response object
                                // already holds.
                                mPayFeeNotify.isFeeRemarkEnable = hasRemark;
                                mPayFeeNotify.feeDetailDataFormatted = studentDetailBuilder.toString();
                            }

                            mBillTotalMoneyTv.setText(getString(R.string.pay_fee_tv_bill_total_money) + Tool.formatMoney(mPayFeeNotify.billTotalMoney));
                            mBillDateTv.setText(getString(R.string.pay_fee_tv_bill_date) + Tool.formatCnDate(mPayFeeNotify.bill_due_date));
                            // The format string receives the previous month's remaining money and
                            // the current month's added money, in that order, each formatted by
                            // Tool.formatMoney.
                            mMoneyStatusTv.setText(getString(R.string.pay_fee_tv_money_status_format,
                                    Tool.formatMoney(mPayFeeNotify.prevMonthRemainMoney),
                                    Tool.formatMoney(mPayFeeNotify.currMonthAddMoney)
                            ));
                            mRemainDepositMoneyTv.setText(getString(R.string.pay_fee_tv_remain_deposit_money_format,
                                    Tool.formatMoney(mPayFeeNotify.remainDepositMoney))
                            );

                            // 更新繳費詳情資料列表
                            mStudentSubtotalAdapter.setData(mPayFeeNotify.unPayStudentList);
                            // The whole student list arrives in one response, so pull refresh and
                            // load-more are turned off on this list.
                            mPayDetailList.setAdapter(mStudentSubtotalAdapter);
                            mPayDetailList.setPullRefreshEnable(false);
                            mPayDetailList.setPullLoadEnable(false);
                            // Every row opens the same bill-level text and remark flag, whatever
                            // position was tapped. It is started for a result, so returning with
                            // RESULT_OK reaches onActivityResult.
                            mPayDetailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // 點選代收繳費詳情就去查詳情
                                    Intent intent = new Intent(getActivity(), PayFeeDetailActivity.class);
                                    intent.putExtra("EXTRA_NAME_FEE_DETAIL_DATA", mPayFeeNotify.feeDetailDataFormatted);
                                    intent.putExtra("EXTRA_NAME_IS_FEE_REMARK_ENABLED", mPayFeeNotify.isFeeRemarkEnable);
                                    startActivityForResult(intent, BaseActivity.REQUEST_PAY_FEE_DETAIL);
                                }
                            });
                        } else {
                            // An empty response hides the pay button, clears the detail heading
                            // and shows a toast. The totals, the adapter data and mPayFeeNotify
                            // keep the values of the previous period.
                            mPayDirectlyBtn.setVisibility(View.GONE);
                            mBillDetailTv.setText("");
                            Tool.toastMsg(mBaseActivity, R.string.pay_fee_msg_no_notify_data);
                        }
                    }
                });
    }

    /**
     * Same precondition as the notify refresh, using the receipt list and array. A fresh adapter
     * is built on every call, so the old rows are dropped when the new adapter is attached in the
     * response.
     */
    public void refreshReceiptFrameUsingIndex(int index) {
        mCurrentReceiptBillIndex = index;
        mReceiptBillPeriodTv.setText(getString(R.string.pay_fee_btn_bill_period) + mReceiptBillMenuArr[index]);

        //建立收據的資料物件
        long bill_mstr_id = mPayFeeReceiptBillMenuList.get(mCurrentReceiptBillIndex).bill_mstr_id;

        mReceiptAdapter = new PayFeeReceiptAdapter(mBaseActivity);
        mRecordPaidList.setPullRefreshEnable(false);
        mRecordPaidList.setPullLoadEnable(false);

        // As with the notify request, both zeros are passed unchanged, and all receipts of the
        // period come back in one list.
        final Observable<List<PayFeeReceipt>> getPayFeeReceiptListObsevable = ApiHelper.getApiService().getPayFeeReceiptList(
                mBaseActivity.getUser_2().userId,
                mBaseActivity.getUser_2().schoolId,
                bill_mstr_id,
                0,
                0,
                mBaseActivity.getUser_2().apiToken.token);

        getPayFeeReceiptListObsevable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<PayFeeReceipt>>(getContext(), true) {
                    @Override
                    public void onNext(List<PayFeeReceipt> payFeeReceiptList) {
                        mPayFeeReceiptList = payFeeReceiptList;
                        //有資料才更新 adapter
                        if (mPayFeeReceiptList != null && mPayFeeReceiptList.size() != 0) {
                            // Each receipt becomes one string. It holds the student name, then per
                            // detail the fee name with its date range and the original, due, paid
                            // and remark lines plus a blank line. Totals due and paid follow, and
                            // the entry date last when present.
                            List<String> receiptDetailFormattedList = new ArrayList<>();
                            for (int i = 0; i < mPayFeeReceiptList.size(); i++) {
                                PayFeeReceipt receipt = mPayFeeReceiptList.get(i);
                                String receiptDetailFormatted;
                                StringBuilder detailFormattedBuilder = new StringBuilder();
                                detailFormattedBuilder
                                        .append(receipt.student_name);
                                // 逐筆列出收據明細
                                for (int j = 0; j < receipt.detail.size(); j++) {
                                    PayFeeNotifyBase.PayFeeBillDetail detail = receipt.detail.get(j);
                                    detailFormattedBuilder.append("\n" + detail.code_fee_name
                                                    + "(" + Tool.formatDate(detail.start_date) + "~" + Tool.formatDate(detail.end_date) + ")"
                                    );
                                    detailFormattedBuilder.append("\n" + getString(R.string.pay_fee_tv_paid_original_money_format, Tool.formatMoney(detail.org_money)));
                                    detailFormattedBuilder.append("\n" + getString(R.string.pay_fee_tv_due_amount_format, Tool.formatMoney(detail.original_amount)));
                                    detailFormattedBuilder.append("\n" + getString(R.string.pay_fee_tv_paid_amount_format, Tool.formatMoney(detail.receive_amount)));
                                    detailFormattedBuilder.append("\n" + getString(R.string.paa_fee_tv_remark) + detail.remk);
                                    detailFormattedBuilder.append("\n");
                                }
                                detailFormattedBuilder
                                        .append("\n" + getString(R.string.pay_fee_msg_due_total_format, Tool.formatMoney(receipt.total_original_amount)))
                                        .append("\n" + getString(R.string.pay_fee_msg_paid_total_format, Tool.formatMoney(receipt.total_receive_amount)))
                                ;
                                // 有繳費日期欄位才需要顯示
                                if (receipt.entry_date != null) {
                                    detailFormattedBuilder
                                            .append("\n")
                                            .append("\n" + getString(R.string.pay_fee_tv_entry_date) + receipt.entry_date);
                                }
                                receiptDetailFormatted = detailFormattedBuilder.toString();
                                receiptDetailFormattedList.add(receiptDetailFormatted);
                            }
                            // setAdapter runs after setData, so the list shows the new adapter's
                            // rows rather than the previous period's.
                            mReceiptAdapter.setData(receiptDetailFormattedList);
                            mRecordPaidList.setAdapter(mReceiptAdapter);
                        } else {
                            // Attaching the fresh, empty adapter clears the rows left from the
                            // previous period before the toast.
                            mRecordPaidList.setAdapter(mReceiptAdapter);
                            Tool.toastMsg(mBaseActivity, R.string.pay_fee_msg_no_receipt_data);
                        }
                    }
                });
    }

    /**
     * With forRefresh true, paging restarts at offset 0, a progress dialog is shown, and the
     * result replaces the list and decides the invoice tab's visibility. With false, the next page
     * is fetched at mInvoiceListStartIndex and appended.
     */
    public void refreshInvoiceList(final boolean forRefresh) {
        if (forRefresh) {
            mInvoiceListStartIndex = 0;
            mBaseActivity.showProgressDialog(R.string.loading);
        }
        // Page size and the overall cap on loaded rows both come from the host activity.
        final int pageItemCount = mBaseActivity.getListPageCount();
        final int maxItemCount = mBaseActivity.getListMaxCount();

        //取得電子發票列表
        Observable<List<PayFeeInvoice>> getPayFeeInvoiceListObservable = ApiHelper.getApiService()
                .getPayFeeInvoiceList(
                        mBaseActivity.getUser_2().userId,
                        mBaseActivity.getUser_2().schoolId,
                        mInvoiceListStartIndex,
                        pageItemCount,
                        mBaseActivity.getUser_2().apiToken.token);

        getPayFeeInvoiceListObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<PayFeeInvoice>>(getContext(), true) {
                    // Stops the list's refresh and load-more indicators once the stream completes,
                    // after onNext has been handled.
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        onLoad();
                    }

                    @Override
                    public void onNext(List<PayFeeInvoice> payFeeInvoiceList) {
                        //有資料才更新 adapter
                        if (payFeeInvoiceList != null && payFeeInvoiceList.size() != 0) {
                            // The tab is shown or hidden only on a refresh. A non-empty first page
                            // shows the third tab with weight sum 3; an empty one hides it and
                            // uses 2, so the remaining two tabs fill the row.
                            if (forRefresh) {
                                mInvoiceTabBtn.setVisibility(View.VISIBLE);
                                mTabRg.setWeightSum(3f);
                            }
                            List<String> invoiceDetailFormattedList = new ArrayList<>();
                            for (int i = 0; i < payFeeInvoiceList.size(); i++) {
                                PayFeeInvoice invoice = payFeeInvoiceList.get(i);
                                String invoiceDetailFormatted;
                                StringBuilder detailFormattedBuilder = new StringBuilder();
                                String invoiceTypeFormatted = "";
                                // Type 0 and type 1 each add their own label line; any other value
                                // adds nothing.
                                if (invoice.invoice_type == 0) {
                                    invoiceTypeFormatted = getString(R.string.pay_fee_msg_duty_free) + "\n";
                                } else if (invoice.invoice_type == 1) {
                                    invoiceTypeFormatted = getString(R.string.pay_fee_msg_tex) + "\n";
                                }
                                detailFormattedBuilder.append(invoiceTypeFormatted);
                                detailFormattedBuilder
                                        .append(invoice.student_name + "\n")
                                        .append(getString(R.string.pay_fee_msg_invoice_date) + Tool.formatCnDate(invoice.invoice_date) + "\n")
                                        .append(getString(R.string.pay_fee_msg_invoice_no) + invoice.invoice_no + "\n" +
                                                getString(R.string.pay_fee_msg_total_amount) + Tool.formatMoney(invoice.total_amount) + "\n" +
                                                getString(R.string.pay_fee_msg_invoice_detail) + "\n");
                                // Item lines are joined by newlines with none after the last. Two
                                // items give "name amount\nname amount".
                                for (int j = 0; j < invoice.detail.size(); j++) {
                                    PayFeeInvoice.PayFeeInvoiceDetail detail = invoice.detail.get(j);
                                    detailFormattedBuilder.append(detail.invoiceItem_name + " " + Tool.formatMoney(detail.invoiceItem_amount));
                                    if (j < invoice.detail.size() - 1) {
                                        detailFormattedBuilder.append("\n");
                                    }
                                }
                                invoiceDetailFormatted = detailFormattedBuilder.toString();
                                invoiceDetailFormattedList.add(invoiceDetailFormatted);
                            }
                            // A refresh replaces the adapter's rows, and load-more appends to
                            // them, so offsets and rows stay in step.
                            if (forRefresh) {
                                mInvoiceAdapter.setData(invoiceDetailFormattedList);
                            } else {
                                mInvoiceAdapter.addData(invoiceDetailFormattedList);
                            }
                            int itemCount = payFeeInvoiceList.size();
                            if (itemCount == 0) {
                                mInvoiceList.setSelectionAfterHeaderView();
                            }
                            // For example, pages of 10 and then 4 items move the offset 0 → 10 →
                            // 14.
                            mInvoiceListStartIndex += itemCount; // 下次從這個位置繼續抓
                            // 如果沒到底還可以載入，就提供加載功能
                            if (itemCount >= pageItemCount && mInvoiceAdapter.getCount() < maxItemCount) {
                                mInvoiceList.setPullLoadEnable(true);
                            } else {
                                mInvoiceList.setPullLoadEnable(false);
                            }
                        } else {
                            // An empty load-more page changes nothing here, so load-more stays
                            // enabled and the indicator is only stopped by onCompleted.
                            if (forRefresh) {
                                mInvoiceTabBtn.setVisibility(View.GONE);
                                mTabRg.setWeightSum(2f);
                            }
                        }
                    }
                });
    }

    private void onLoad() {
        mInvoiceList.stopRefresh();
        mInvoiceList.stopLoadMore();
    }

    /**
     * Registers a secondary-menu callback with an empty done body while the fragment is resumed;
     * onPause removes it. The cast assumes the host is MainActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            MainActivity activity = (MainActivity) getActivity();
            activity.setSecondaryMenuCallback(new MainActivity.SecondaryMenuCallback() {
                @Override
                public void done(MsgTarget target) {
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null) {
            ((MainActivity) getActivity()).removeSecondaryMenuCallback();
        }
    }

    /**
     * Hides the keyboard for any click. Only the pay-directly id is handled; it reads
     * mPayFeeNotify, the bill of the last period that returned data.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        Tool.hideKeyboard(getActivity());
        switch (id) {
            case R.id.parent_pay_fee_pay_directly_btn:
                // The ATM account string is the two barcode parts joined by string concatenation,
                // with no separator.
                String atmAccount = mPayFeeNotify.bank_barcode1 + mPayFeeNotify.bank_barcode2;
                List<PayFeeNotifyBase.MarketBarCode> marketBarCodeList = mPayFeeNotify.marketAppList;
                PayFeeNotifyBase.MarketBarCode[] marketBarCodeArr;
                // A null or empty market list becomes a zero-length array, so the extra is always
                // an array.
                if (marketBarCodeList != null && marketBarCodeList.size() > 0) {
                    marketBarCodeArr = new PayFeeNotifyBase.MarketBarCode[marketBarCodeList.size()];
                    marketBarCodeArr = marketBarCodeList.toArray(marketBarCodeArr);
                } else {
                    marketBarCodeArr = new PayFeeNotifyBase.MarketBarCode[0];
                }
                Intent directlyPayIntent = new Intent(getActivity(), PayFeePayDirectlyActivity.class);
                directlyPayIntent.putExtra("EXTRA_NAME_ATM_ACCOUNT", atmAccount);
                // Total and due date are sent already formatted. The whole notify is also sent,
                // and each flag is sent separately, so the pay screen can read either.
                directlyPayIntent.putExtra("EXTRA_NAME_BILL_TOTAL_MONEY", Tool.formatMoney(mPayFeeNotify.billTotalMoney));
                directlyPayIntent.putExtra("EXTRA_NAME_BILL_DUE_DATE", Tool.formatCnDate(mPayFeeNotify.bill_due_date));
                directlyPayIntent.putExtra("EXTRA_NAME_BANK_REMK", mPayFeeNotify.bank_remk);
                directlyPayIntent.putExtra("EXTRA_NAME_MARKET_LIST", marketBarCodeArr);
                directlyPayIntent.putExtra("EXTRA_NAME_PAY_FEE_NOTIFY", mPayFeeNotify);
                directlyPayIntent.putExtra("EXTRA_NAME_BANK_ID", mPayFeeNotify.bankId);
                directlyPayIntent.putExtra("EXTRA_NAME_BANK_NAME", mPayFeeNotify.bankName);
                directlyPayIntent.putExtra("EXTRA_NAME_BANK_ACCOUNT", mPayFeeNotify.bankAccount);
                directlyPayIntent.putExtra("EXTRA_NAME_SCHOOL_BANK_TITLE", mPayFeeNotify.schoolBankTitle);
                directlyPayIntent.putExtra("EXTRA_NAME_ENABLE_BANK_ATM", mPayFeeNotify.enableBankAtm);
                directlyPayIntent.putExtra("EXTRA_NAME_ENABLE_BANK_ACCOUNT_TITLE", mPayFeeNotify.enableBankAccountTitle);
                directlyPayIntent.putExtra("EXTRA_NAME_BANK_COUNTER_REMK", mPayFeeNotify.bankCounter_remk);
                directlyPayIntent.putExtra("EXTRA_NAME_ENABLE_BANK", mPayFeeNotify.enableBank);
                directlyPayIntent.putExtra("EXTRA_NAME_ENABLE_MARKET", mPayFeeNotify.enableAppMarket);
                startActivity(directlyPayIntent);
                break;
        }
    }

    /**
     * Acts on resultCode alone. Any RESULT_OK result opens the remark page for the bill of the
     * currently selected notify period, found through mCurrentNotifyBillIndex.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            long bill_mstr_id = mPayFeeNotifyBillMenuList.get(mCurrentNotifyBillIndex).bill_mstr_id;
            // 開啟目前帳單的備註頁
            Intent intent = new Intent(getActivity(), PayFeeRemarkActivity.class);
            intent.putExtra("EXTRA_NAME_BILL_MSTR_ID", bill_mstr_id);
            startActivity(intent);
        }
    }
}
