/*
 * Pages the user's push records into an XListView, opens a record on tap, and deletes the checked
 * records through the header button. The user id, school id and token are copied once in
 * onActivityCreated and reused by every request. Opening a record first writes it into the local
 * push store under its log id. When the record's readTime is negative, it also asks the server to
 * update the status, and it then starts the detail screen. Deleting sends the checked log ids as
 * one comma-joined string and replaces the list with the records the server returns.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.PushRecordDetailActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.PushRecordListAdapter;
import com.nordemex.mobile.isai.appbabyschool.domain.repository.impl.PushDataRepositoryImpl;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgPushRecord;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 推播記錄: the user's past pushes, a page at a time. A tapped record is marked read and opened
 * in PushRecordDetailActivity; the ticked records are deleted with the header button.
 */
public class PushRecordFragment extends BaseFragment implements View.OnClickListener {

    private BaseActivity mBaseActivity;
    private XListView mList;
    private Button mHeaderRightBtn;
    private PushRecordListAdapter mPushRecordListAdapter;

    /**
     * Offset of the next page. A refresh sets it to 0 and each received page advances it by its
     * size. After a delete it is set to the number of records returned.
     */
    private int mListStartIndex;
    /**
     * These three values are copied from getUser_2 once, so later callbacks and dialogs do not
     * look the user up again.
     */
    private long mUserId;
    private int mSchoolId;
    private String mApiToken;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_push_record, container, false);
        mList = (XListView) view.findViewById(R.id.push_record_list);
        mHeaderRightBtn = (Button) view.findViewById(R.id.header_right_btn);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBaseActivity = getBaseActivity();
        User user = mBaseActivity.getUser_2();
        mUserId = user.userId;
        mSchoolId = user.schoolId;
        mApiToken = user.apiToken.token;

        setHeaderTitle(getString(R.string.title_fragment_push_record));
        mHeaderRightBtn.setText(R.string.delete);
        mHeaderRightBtn.setVisibility(View.VISIBLE);
        mHeaderRightBtn.setOnClickListener(this);

        mPushRecordListAdapter = new PushRecordListAdapter(mBaseActivity);
        mPushRecordListAdapter.setLayoutType(1);
        mList.setAdapter(mPushRecordListAdapter);
        mList.setPullLoadEnable(false);
        mList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshList(true);
            }

            @Override
            public void onLoadMore() {
                refreshList(false);
            }
        });
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openRecord((MsgPushRecord) parent.getItemAtPosition(position));
            }
        });

        // The first page is requested right away, with the progress dialog.
        refreshList(true);
    }

    private void refreshList(final boolean isRefresh) {
        // Only a refresh resets the offset and shows the dialog; load-more continues from the
        // current offset.
        if (isRefresh) {
            mListStartIndex = 0;
            mBaseActivity.showProgressDialog(R.string.loading);
        }
        final int pageItemCount = mBaseActivity.getListPageCount();
        ApiHelper.getApiService().getMsgPushRecord(mUserId, mSchoolId, mListStartIndex, pageItemCount, mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<MsgPushRecord>>(getContext(), true) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // Both indicators are stopped because this same callback serves refresh
                        // and load-more.
                        mList.stopRefresh();
                        mList.stopLoadMore();
                    }

                    @Override
                    public void onNext(List<MsgPushRecord> records) {
                        if (records == null) return;
                        if (isRefresh) {
                            mPushRecordListAdapter.setData(records);
                        } else {
                            mPushRecordListAdapter.addData(records);
                        }
                        // The offset advances by the rows received, so a short page still gives
                        // the correct next start.
                        mListStartIndex += records.size();
                        // Example with a page size of 20 and a maximum of 100: a page of 20 that
                        // brings the total to 60 keeps load-more on. A page of 12 disables it, and
                        // so does a total of 100.
                        mList.setPullLoadEnable(records.size() >= pageItemCount
                                && mPushRecordListAdapter.getCount() < mBaseActivity.getListMaxCount());
                        // The toast appears only when the whole adapter is empty, not for an empty
                        // load-more page.
                        if (mPushRecordListAdapter.getCount() == 0) {
                            Tool.toastMsg(getActivity(), R.string.no_data);
                        }
                    }
                });
    }

    /**
     * PushRecordDetailActivity reads the record from the local push store by message id, so the
     * record is stored there under its log id first.
     */
    private void openRecord(final MsgPushRecord record) {
        // If record.logTime cannot be parsed, the exception is printed and logTime stays 0. The
        // record is still stored and opened.
        long logTime = 0;
        try {
            // The pattern expects a slash-separated date and a 24-hour time; any other shape ends
            // up in the catch.
            Date date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(record.logTime);
            logTime = date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The log id serves as the message id for both the local store and the intent extra, so
        // both must use this same string.
        String msgId = String.valueOf(record.log_id);
        new PushDataRepositoryImpl().setPushDataViaOrmlite(mBaseActivity, msgId, record.alert, record.targetId,
                record.targetType, mUserId, mSchoolId, logTime);

        // Only a negative readTime triggers the status request. On success readTime becomes the
        // current time, so later taps on the same record skip the call.
        if (record.readTime.getTime() < 0) {
            BodyParam.MsgPushRecord param = new BodyParam.MsgPushRecord();
            param.userId = mUserId;
            param.schoolId = mSchoolId;
            param.logId = record.log_id;
            param.apiToken = mApiToken;
            ApiHelper.getApiService().updatePushRecordStatus(param)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<RequestResult<String>>(getContext(), false) {
                        @Override
                        public void onNext(RequestResult<String> result) {
                            // The local record changes only on a positive result code. Otherwise
                            // it stays as it was, and the next tap sends the request again.
                            if (result != null && result.code > 0) {
                                record.readTime = new Date();
                                mPushRecordListAdapter.notifyDataSetChanged();
                            }
                        }
                    });
        }

        // The detail screen opens without waiting for the status request; the row is redrawn later
        // through notifyDataSetChanged.
        Intent intent = new Intent(getActivity(), PushRecordDetailActivity.class);
        intent.putExtra(PushRecordDetailActivity.EXTRA_NAME_PUSH_RECORD_MSG_ID, msgId);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // Only the header button is handled here.
        if (view.getId() != R.id.header_right_btn) return;

        final List<Long> logIdList = mPushRecordListAdapter.getCheckedMsgIdList();
        // An empty selection produces a toast, and no dialog is shown.
        if (logIdList.size() == 0) {
            Tool.toastMsg(getContext(), R.string.please_select_fragment_push_record);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setMessage(R.string.sure_to_delete_fragment_push_record)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Example: checked ids 5, 9 and 12 are sent as the single string "5,9,12".
                        ApiHelper.getApiService().delMsgPushRecord(mUserId, mSchoolId, TextUtils.join(",", logIdList), mApiToken)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new BaseSubscriber<List<MsgPushRecord>>(getContext(), true) {
                                    @Override
                                    public void onNext(List<MsgPushRecord> records) {
                                        if (records == null) return;
                                        // The server's reply replaces the whole list, and the
                                        // offset becomes its size so that load-more continues
                                        // after those rows.
                                        mPushRecordListAdapter.setData(records);
                                        mListStartIndex = records.size();
                                    }
                                });
                        // The dialog is shown right after subscribing. The reply is delivered on
                        // the main thread, so it cannot arrive before this line runs.
                        mBaseActivity.showProgressDialog(R.string.processing);
                    }
                })
                .setNegativeButton(R.string.no, null);
        mBaseActivity.showAlertDialog(builder);
    }
}
