/*
 * Lists the frequently asked questions for the signed-in user's level, as loaded from the server.
 * Tapping a question opens the web page for its answer. The list stays empty until the request
 * succeeds, and a click is only possible once rows exist.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.vo.QAItem;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 系統設定 > 常見問題列表
 *
 */
public class QAActivity extends BaseActivity{

    //ui
    private View mHeader;
    private TextView mHeaderTitleTv;
    private ListView mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qa);
        initView();

        setHeaderTitle(getString(R.string.title_activity_qa));
        hiddenHeaderRightBtn();

        // The shared header is recoloured for the settings section, a white title on the settings
        // background.
        mHeader.setBackgroundColor(getResources().getColor(R.color.sys_setting_header_bg_color));
        mHeaderTitleTv.setTextColor(getResources().getColor(android.R.color.white));


        //api
        showProgressDialog(R.string.loading);

        // The user level picks which question set the server returns. The token authenticates the
        // call, and the literal 1 is passed through unchanged.
        ApiHelper.getApiService().getQA(getUser_2().userLevel,1,getUser_2().apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<QAItem>>(getApplicationContext(),true){
                    @Override
                    public void onNext(List<QAItem> qaItems) {
                        // ArrayAdapter writes each item's toString() into qa_item_name_tv, so the
                        // row text depends on how QAItem renders itself.
                        mList.setAdapter(new ArrayAdapter<QAItem>(QAActivity.this, R.layout.list_item_qa, R.id.qa_item_name_tv, qaItems));
                    }
                });



        // The listener can be attached before data arrives, because rows exist only after the
        // adapter is set in onNext.
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                QAItem qaItem = (QAItem) parent.getItemAtPosition(position);

                // The title and URL are sent under literal key strings, so these must match the
                // keys the web view screen reads.
                Intent intent = new Intent(QAActivity.this,WebViewActivity.class);
                intent.putExtra("EXTRA_NAME_TITLE",qaItem.question);
                intent.putExtra("EXTRA_NAME_URL",qaItem.answerUrl);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initView() {
        super.initView();
        mHeader = findViewById(R.id.qa_header);
        mHeaderTitleTv = (TextView) findViewById(R.id.header_title_tv);
        mList = (ListView) findViewById(R.id.qa_list);
    }
}
