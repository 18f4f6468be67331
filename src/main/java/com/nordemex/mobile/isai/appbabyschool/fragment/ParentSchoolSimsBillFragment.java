/*
 * Shows a parent the school's unpaid bills and sends them to pay by credit card, convenience store
 * or ATM/transfer. onActivityCreated reads the user id, school id and token, wires the buttons and
 * builds the list adapter; onResume and pull-to-refresh call refreshList, which loads the
 * unpaid-bill summary, shows or hides each payment method and hands the bills to the adapter. A
 * parent pays either one bill through the adapter callback or several checked bills through the
 * bottom buttons in onClick. Both paths meet in getCreditCardPaidUri, goStorePayIntent and
 * goAtmPayIntent, which read the summary cached in mUnPaidBill.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.SimsAtmBankAccPayActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.SimsAtmVirtualAccPayActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.SimsBillRecordActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.SimsStorePayActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.SimsUnPaidBillListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.SimsBillCreditCard;
import com.nordemex.mobile.isai.appbabyschool.vo.SimsParentUnPaidBill;
import com.nordemex.mobile.isai.appbabyschool.vo.SimsTransferAcc;
import com.nordemex.mobile.isai.appbabyschool.vo.SimsUnPaidBillDetail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ParentSchoolSimsBillFragment extends BaseFragment implements View.OnClickListener {
    private BaseActivity mBaseActivity;
    private Button mHeaderRightBtn;
    private XListView mList;
    private long mUserId;
    private int mSchoolId;
    private String mApiToken;
    private SimsParentUnPaidBill mUnPaidBill;
    private TextView mTotalAmtTv;
    private SimsUnPaidBillListAdapter mSimsUnPaidBillListAdapter;
    private TextView mSelTotalAmtTv;
    private Button mCreditCardPayBtn;
    private Button mStorePayBtn;
    private Button mAtmPayBtn;
    /**
     * Time of the last pull-to-refresh in epoch milliseconds; 0 means no pull has happened yet,
     * and the touch listener then shows the "just now" label.
     */
    private long mLastRefreshTime;
    private View mSelPaidMethodView;
    private View mCreditCardPayView;
    private View mStorePayView;
    private View mAtmPayView;

    /**
     * Handles the per-bill buttons and check boxes in the list; each payment button pays only that
     * one bill, using its own bill and student numbers.
     */
    private SimsUnPaidBillListAdapter.Callback mSimsUnPaidBillListAdapterCallback = new SimsUnPaidBillListAdapter.Callback() {
        @Override
        public void onNotifyBtnClick(SimsUnPaidBillDetail simsUnPaidBillDetail) {
        }

        @Override
        public void onCreditCardBtnClick(SimsUnPaidBillDetail result) {
            getCreditCardPaidUri(result.bill_no, result.stud_no);
        }

        @Override
        public void onStoreBtnClick(SimsUnPaidBillDetail result) {
            goStorePayIntent(result.bill_no, result.stud_no);
        }

        @Override
        public void onAtmBtnClick(SimsUnPaidBillDetail result) {
            // The bank-account ATM screen expects a list of bill numbers plus an amount, so a
            // single bill goes in as a one-item list with that bill's own amount.
            List<String> billNoList = new ArrayList<>();
            billNoList.add(result.bill_no);
            goAtmPayIntent(result.bill_no, result.stud_no, billNoList, result.bill_amt);
        }

        @Override
        public void onFilledBtnClick(final SimsUnPaidBillDetail unPaidBill) {
            // Transfer account info is fetched only the first time; the result is stored on the
            // bill item, so later clicks only toggle the panel without a request.
            if (unPaidBill.info_list == null || unPaidBill.info_list.size() == 0) {
                ApiHelper.getApiService().getSimsTransferAcc(mUserId, mSchoolId, unPaidBill.bill_no, mApiToken)
                         .subscribeOn(Schedulers.io())
                         .observeOn(AndroidSchedulers.mainThread())
                         .subscribe(new BaseSubscriber<RequestResult<SimsTransferAcc>>(mBaseActivity, true) {
                             @Override
                             public void onNext(RequestResult<SimsTransferAcc> result) {
                                 if (result == null) {
                                     return;
                                 }

                                 // Opening the filled-info panel also closes the detail panel, so
                                 // at most one of the two is expanded per item.
                                 unPaidBill.info_list = result.content.info_list;
                                 unPaidBill.isShowFilledInfo = !unPaidBill.isShowFilledInfo;
                                 unPaidBill.isShowDetail = false;
                                 mSimsUnPaidBillListAdapter.notifyDataSetChanged();
                             }
                         });
            } else {
                unPaidBill.isShowFilledInfo = !unPaidBill.isShowFilledInfo;
                unPaidBill.isShowDetail = false;
                mSimsUnPaidBillListAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onCheckedChange(SimsUnPaidBillDetail result, boolean checked) {
            // Checking a box only shows the merge warning and changes no totals; the selected
            // total and payment panel are recomputed only when a box is unchecked.
            if (checked) {
                new AlertDialog.Builder(mBaseActivity)
                        .setMessage(R.string.different_student_can_not_merge_bill)
                        .setPositiveButton(R.string.confirm, null)
                        .show();
            } else {
                int selectedTotalAmount = mSimsUnPaidBillListAdapter.getSelectedTotalAmount();

                // The payment-method panel stays visible while any checked bill adds up to more
                // than 0; for example, unchecking the last bill gives 0 and hides it.
                mSelPaidMethodView.setVisibility(selectedTotalAmount > 0 ? View.VISIBLE : View.GONE);
                mSelTotalAmtTv.setText(TextUtils.concat("$", Tool.formatMoney(selectedTotalAmount)));
                mSimsUnPaidBillListAdapter.notifyDataSetChanged();
            }
        }
    };

    public static ParentSchoolSimsBillFragment newInstance() {
        return new ParentSchoolSimsBillFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_parent_school_sims_bill, container, false);

        mHeaderRightBtn = view.findViewById(R.id.header_right_btn);
        mTotalAmtTv = view.findViewById(R.id.school_sims_un_paid_total_amount_tv);
        mList = view.findViewById(R.id.school_sims_un_paid_list);
        mSelTotalAmtTv = view.findViewById(R.id.selected_bill_total_amount_tv);
        mCreditCardPayBtn = view.findViewById(R.id.credit_card_pay_btn);
        mStorePayBtn = view.findViewById(R.id.store_pay_btn);
        mAtmPayBtn = view.findViewById(R.id.atm_pay_btn);
        mSelPaidMethodView = view.findViewById(R.id.selected_paid_method_ll);
        mCreditCardPayView = view.findViewById(R.id.credit_card_pay_ll);
        mStorePayView = view.findViewById(R.id.store_pay_ll);
        mAtmPayView = view.findViewById(R.id.atm_pay_ll);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The user id, school id and token are read here, before onResume's first refreshList,
        // because every request in this class sends them.
        mBaseActivity = getBaseActivity();
        mUserId = mBaseActivity.getUser_2().userId;
        mSchoolId = mBaseActivity.getUser_2().schoolId;
        mApiToken = mBaseActivity.getUser_2().apiToken.token;

        setHeaderTitle(getString(R.string.title_fragment_school_sims_bill));
        mHeaderLeftBtn.setBackgroundResource(R.drawable.btn_header_menu_white_bg);

        mHeaderRightBtn.setText(R.string.sims_bill_record_btn);
        mHeaderRightBtn.setVisibility(View.VISIBLE);
        mHeaderRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mBaseActivity, SimsBillRecordActivity.class);
                startActivity(i);
            }
        });

        mCreditCardPayBtn.setOnClickListener(this);
        mStorePayBtn.setOnClickListener(this);
        mAtmPayBtn.setOnClickListener(this);

        mSimsUnPaidBillListAdapter = new SimsUnPaidBillListAdapter(mBaseActivity, mSimsUnPaidBillListAdapterCallback);
        mList.setAdapter(mSimsUnPaidBillListAdapter);
        mList.setPullLoadEnable(false);
        // Updates the list header's "last refreshed" text when the finger goes down, so the label
        // is current before a pull starts.
        mList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        long currentTime = System.currentTimeMillis();
                        // Elapsed minutes use integer division: a refresh 150000 ms ago shows 2
                        // minutes. Under one minute, or before any pull has happened, the label
                        // reads "just now".
                        if (mLastRefreshTime != 0 && currentTime - mLastRefreshTime >= 60000L) {
                            mList.setRefreshTime
                                    (
                                            getString
                                                    (
                                                            R.string.xlistview_header_before_minutes_ago_format,
                                                            (currentTime - mLastRefreshTime)/60000L
                                                    )
                                    );
                        } else {
                            mList.setRefreshTime(getString(R.string.xlistview_header_just_now));
                        }
                        break;
                }
                // Returning false leaves the touch event to the list, so scrolling and
                // pull-to-refresh still work.
                return false;
            }
        });
        mList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshList();
                // The time is stored when the request starts, not when it finishes.
                mLastRefreshTime = System.currentTimeMillis();
            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the list is fetched again after coming back from a payment
        // or record screen.
        refreshList();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void refreshList() {
        // The adapter's data is about to be replaced, so the selected-bill payment panel is hidden
        // until the user checks bills again.
        mSelPaidMethodView.setVisibility(View.GONE);
        mBaseActivity.showProgressDialog(R.string.loading);
        ApiHelper.getApiService().getParentUnPayList(mUserId, mSchoolId, mApiToken)
                 .subscribeOn(Schedulers.io())
                 .observeOn(AndroidSchedulers.mainThread())
                 .subscribe(new BaseSubscriber<RequestResult<SimsParentUnPaidBill>>(getContext(), true) {
                     @Override
                     public void onCompleted() {
                         super.onCompleted();
                         // Ends the pull-to-refresh and load-more animations once the request
                         // stream completes.
                         onLoad();
                     }

                     @Override
                     public void onNext(RequestResult<SimsParentUnPaidBill> result) {
                         if (result == null) {
                             return;
                         }

                         // The summary is cached because goAtmPayIntent later reads
                         // enable_collection from it; until this first response arrives,
                         // mUnPaidBill is null.
                         mUnPaidBill = result.content;
                         mTotalAmtTv.setText(Html.fromHtml(getString(R.string.to_pay_total_format, Tool.formatMoney(mUnPaidBill.unpay_amt))));

                         // INVISIBLE rather than GONE keeps each payment option's space in the
                         // layout. The ATM option counts as enabled if either ATM or bank transfer
                         // is allowed.
                         mCreditCardPayView.setVisibility(mUnPaidBill.enable_credit_card ? View.VISIBLE : View.INVISIBLE);
                         mStorePayView.setVisibility(mUnPaidBill.enable_conv_store ? View.VISIBLE : View.INVISIBLE);
                         mAtmPayView.setVisibility((mUnPaidBill.enable_atm || mUnPaidBill.enable_transfer) ? View.VISIBLE : View.INVISIBLE);

                         // The same enable flags are passed to the adapter, so the per-bill
                         // buttons match the bottom payment options.
                         mSimsUnPaidBillListAdapter.setData(mUnPaidBill.bill_list);
                         mSimsUnPaidBillListAdapter.setIsForParent(true);
                         mSimsUnPaidBillListAdapter.setEnableCollection(mUnPaidBill.enable_collection);
                         mSimsUnPaidBillListAdapter.setEnableCreditCardPay(mUnPaidBill.enable_credit_card);
                         mSimsUnPaidBillListAdapter.setEnableStorePay(mUnPaidBill.enable_conv_store);
                         mSimsUnPaidBillListAdapter.setEnableAtmPay(mUnPaidBill.enable_atm || mUnPaidBill.enable_transfer);

                         // An empty or missing bill list still goes to the adapter; the toast only
                         // tells the user there is nothing to pay.
                         if (mUnPaidBill.bill_list == null || mUnPaidBill.bill_list.size() == 0) {
                             Tool.toastMsg(mBaseActivity, R.string.no_bill_receipt);
                         }
                     }
                 });
    }

    private void onLoad() {
        mList.stopRefresh();
        mList.stopLoadMore();
    }

    /**
     * Asks the server for a card payment page for one or more comma-joined bill numbers. The
     * returned path is appended to the api_host string resource and opened with ACTION_VIEW, so an
     * outside app such as the browser handles the payment.
     */
    private void getCreditCardPaidUri(String billNo, String studentNo) {
        mBaseActivity.showProgressDialog(R.string.loading);
        ApiHelper.getApiService().getSimsBillCreditCard(mUserId, mSchoolId, billNo, studentNo, mApiToken)
                 .subscribeOn(Schedulers.io())
                 .observeOn(AndroidSchedulers.mainThread())
                 .subscribe(new BaseSubscriber<RequestResult<SimsBillCreditCard>>(mBaseActivity, true) {
                     @Override
                     public void onNext(RequestResult<SimsBillCreditCard> result) {
                         if (result == null) {
                             return;
                         }

                         if (result.success) {
                             Uri uri = Uri.parse(mBaseActivity.getString(R.string.api_host) + result.content.payment_url);
                             Intent i = new Intent(Intent.ACTION_VIEW, uri);
                             startActivity(i);
                         } else {
                             // On a failed result the server's message is shown as a toast and no
                             // page is opened.
                             Tool.toastMsg(mBaseActivity, result.message);
                         }
                     }
                 });
    }

    /**
     * The store payment screen gets only the bill number string, which may hold several
     * comma-joined numbers, and the student number.
     */
    private void goStorePayIntent(String billNo, String studentNo) {
        Intent i = new Intent(mBaseActivity, SimsStorePayActivity.class);
        i.putExtra("EXTRA_NAME_SIMS_BILL_BILL_NO", billNo);
        i.putExtra("EXTRA_NAME_SIMS_BILL_STUDENT_NO", studentNo);
        startActivity(i);
    }

    /**
     * Chooses the ATM screen from the cached summary: with collection enabled, the virtual-account
     * screen gets just the bill and student numbers; otherwise the bank-account screen also gets
     * the separate bill number list and the total amount.
     */
    private void goAtmPayIntent(String billNo, String studentNo, List<String> billNoList, int totalBillAmount) {
        if (mUnPaidBill.enable_collection) {
            Intent i = new Intent(mBaseActivity, SimsAtmVirtualAccPayActivity.class);
            i.putExtra("EXTRA_NAME_SIMS_BILL_BILL_NO", billNo);
            i.putExtra("EXTRA_NAME_SIMS_BILL_STUDENT_NO", studentNo);
            startActivity(i);
        } else {
            Intent i = new Intent(mBaseActivity, SimsAtmBankAccPayActivity.class);
            i.putExtra("EXTRA_NAME_SIMS_BILL_BILL_NO", billNo);
            i.putExtra("EXTRA_NAME_SIMS_BILL_STUDENT_NO", studentNo);
            // The cast picks the Serializable overload of putExtra; both callers pass an
            // ArrayList, which implements Serializable.
            i.putExtra("EXTRA_NAME_SIMS_BILL_BILL_NO_LIST", (Serializable) billNoList);
            i.putExtra("EXTRA_NAME_SIMS_BILL_AMOUNT", totalBillAmount);
            startActivity(i);
        }
    }

    /**
     * Pays all checked bills at once with the bottom buttons. The student number comes from the
     * first checked bill, so at least one bill must be checked; get(0) on an empty list throws
     * IndexOutOfBoundsException.
     */
    @Override
    public void onClick(View v) {
        List<SimsUnPaidBillDetail> selected = mSimsUnPaidBillListAdapter.getCheckedBillList();
        String billNo = "";
        String studentNo = selected.get(0).stud_no;
        // Joins the bill numbers with commas and no trailing separator; for example, checked bills
        // A1 and A2 give "A1,A2".
        for (int index = 0; index < selected.size(); index++) {
            billNo += index == 0 ? "" : ",";
            billNo += selected.get(index).bill_no;
        }

        switch (v.getId()) {
            case R.id.credit_card_pay_btn:
                getCreditCardPaidUri(billNo, studentNo);
                break;
            case R.id.store_pay_btn:
                goStorePayIntent(billNo, studentNo);
                break;
            case R.id.atm_pay_btn:
                // The ATM path needs the bill numbers as separate list items as well as the joined
                // string, and it uses the adapter's checked total as the amount.
                List<String> billNoList = new ArrayList<>();
                for (SimsUnPaidBillDetail detail : selected) {
                    billNoList.add(detail.bill_no);
                }

                goAtmPayIntent(billNo, studentNo, billNoList, mSimsUnPaidBillListAdapter.getSelectedTotalAmount());

                break;
            default:
                break;
        }
    }
}
