/*
 * Shows one class's voice-quiz days as a three-column grid, split into tabs of itemDay days each.
 * onNewIntent reads the class id, name and day count and builds the tabs. onResume and
 * pull-to-refresh fetch the selected tab's page, and tab changes refetch once the first load has
 * run. Tapping a day stores its id in Application and opens DigitalVoiceDayListActivity for that
 * day.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.Intent;
import android.widget.GridView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.nordemex.mobile.isai.appbabyschool.Application;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.DigitalVoiceDayGridAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.GridViewLayout;
import com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching.ClassDayScoreModel;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 *数位教学语音小考--某班幼儿语音成绩表
 */

public class DigitalVoiceClassDayActivity extends DigitalBaseActivity implements TabLayout.OnTabSelectedListener{
    private int classDay;
    private String mClassId, mClassName;

    private TabLayout tabLayout;
    private GridView mGridView;
    private GridViewLayout mGridViewLayout;
    private DigitalVoiceDayGridAdapter mVoiceDayGridAdapter;
    /**
     * Selected tab position. refreshData multiplies it by itemDay to get the request offset.
     */
    private int currentTab = 1;
    /**
     * Number of days per tab and per page request.
     */
    private static final int itemDay = 21;
    /**
     * True until the first refreshData, so tab selections fired while the tabs are being added
     * don't trigger extra requests.
     */
    private boolean firshLoad;

    @Override
    public void createContentView() {
        firshLoad = true;
        setContentView(R.layout.activity_digital_voice_class_day);
        super.createContentView();
    }

    @Override
    public void initView() {
        super.initView();
        hiddenHeaderRightBtn();
        tabLayout = findViewById(R.id.digital_voice_classday_tab);
        mSwipeRefreshLayout = findViewById(R.id.digital_voice_classday_refreshlayout);
        mGridViewLayout = findViewById(R.id.digital_voice_classday_gridview_layout);
        mGridView = mGridViewLayout.getGridView();
        mGridView.setNumColumns(3);
        mGridView.setHorizontalSpacing(Tool.transDP2PX(DigitalVoiceClassDayActivity.this,10));
        mGridView.setVerticalSpacing(Tool.transDP2PX(DigitalVoiceClassDayActivity.this,10));
        tabLayout.setOnTabSelectedListener(this);
        mVoiceDayGridAdapter = new DigitalVoiceDayGridAdapter(this, this.getUser_2().userLevel);
        mGridView.setAdapter(mVoiceDayGridAdapter);
        mGridView.setOnItemClickListener((parent, view, position, id) -> onGridItemClick(position));
        mSwipeRefreshLayout.setOnRefreshListener(this::refreshData);
    }

    private void onGridItemClick(int pos){
        ClassDayScoreModel model = mVoiceDayGridAdapter.getListData().get(pos);
        // Records the chosen day globally as well as passing it in the intent.
        Application.currentSelectGradeDayId = model.item_id;
        Intent intent = new Intent(this, DigitalVoiceDayListActivity.class);
        intent.putExtra("gradeday_id", model.item_id);
        intent.putExtra("name", mClassName + " - DAY " + model.item_name);
        startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mClassId = intent.getStringExtra("class_id");
        mClassName = intent.getStringExtra("class_name");
        classDay = intent.getIntExtra("class_day", 0);
        setHeaderTitle(mClassName);

        // 每 itemDay 天一个分页标签
        int _start = 1, _end = 1;
        // Closes a tab at every multiple of itemDay and at the last day, e.g. classDay 45 gives
        // "DAY 1~21", "DAY 22~42" and "DAY 43~45". classDay 0 adds no tabs.
        for (int index = 1; index <= classDay; index++) {
            String mTitle;
            if (index % itemDay == 0 || index == classDay) {
                _end = index;
                mTitle = "DAY " + _start + "~" + _end;
                TabLayout.Tab tab = tabLayout.newTab();
                tab.setText(mTitle);
                tabLayout.addTab(tab);
                _start = _end + 1;
            }
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        currentTab = tab.getPosition();
        if(!firshLoad) {
            refreshData();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    public void refreshData(){
        firshLoad = false;
        showProgressDialog(R.string.loading);
        mGridViewLayout.resetView();
        ApiHelper.getApiService()
                .getClassDayInfo(getUser_2().userLevel,  Application.currentSelectUserId, getUser_2().schoolId, Long.parseLong(mClassId), currentTab * itemDay, itemDay, getUser_2().apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<ClassDayScoreModel>>(this, true) {

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(List<ClassDayScoreModel> list) {
                        // Both null and empty results show the empty view. Only a non-null list
                        // replaces the adapter data.
                        if (list == null) {
                            mGridViewLayout.setEmptyView();
                            return;
                        }
                        if(list.size() == 0)
                            mGridViewLayout.setEmptyView();
                        mVoiceDayGridAdapter.setListData(list);
                    }
                });
    }

    @Override
    protected void onResume() {
        // Reloads every time the screen returns, e.g. after coming back from a day's list.
        refreshData();
        super.onResume();
    }
}
