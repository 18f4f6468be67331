/*
 * Shows a plain, non-scrolling-load list of receiver names passed in as a string-list extra.
 * onCreate binds views through initView, then hands the launch intent to onNewIntent. As a result,
 * the first launch and any later intent both rebuild the adapter from the extra. Pull-to-refresh
 * and pull-to-load on the XListView are switched off.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;

import java.util.ArrayList;

public class AuditDetailActivity extends BaseActivity {

    public static final String EXTRA_NAME_RECEIVE_NAME_LIST = "EXTRA_NAME_RECEIVE_NAME_LIST";

    private XListView mReceiverList;

    private ListAdapter mRcvNameListAdapter;

    private ArrayList<String> mReceiveNameList ;

    private Button mHeaderRightBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audit_detail);


        initView();
        // initView must run first because onNewIntent sets the adapter on mReceiverList.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        mReceiveNameList = intent.getStringArrayListExtra(EXTRA_NAME_RECEIVE_NAME_LIST);

        mRcvNameListAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, mReceiveNameList);

        // Both pull gestures are disabled, so the list only ever shows the names from the intent.
        mReceiverList.setPullLoadEnable(false);
        mReceiverList.setPullRefreshEnable(false);
        mReceiverList.setAdapter(mRcvNameListAdapter);

        init();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初始化控件
     */
    @Override
    public void initView() {
        super.initView();

        setHeaderTitle(getString(R.string.title_activity_send_target));

        mHeaderRightBtn = (Button) findViewById(R.id.header_right_btn);
        // INVISIBLE rather than GONE keeps the header button's space in the layout.
        mHeaderRightBtn.setVisibility(View.INVISIBLE);

        mReceiverList = (XListView) findViewById(R.id.msg_review_receiver_list);
    }

    private void init() {
    }
}
