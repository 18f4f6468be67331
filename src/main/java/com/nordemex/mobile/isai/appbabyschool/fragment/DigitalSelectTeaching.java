/*
 * Lists a student's teaching items and lets the user narrow them by class and by name, then opens
 * the content screen for a tapped item. The constructor finds the views and hooks the name box,
 * then calls initView and onNewIntent. onNewIntent wires the class spinner, the list's touch,
 * click and pull-refresh handlers, requests the class list and starts the first load. Each
 * teaching reply lands in listData, and selectDataAdapter rebuilds the shown list from it whenever
 * the reply, the chosen class or the name text changes. listData, mSelectClassId and student_id
 * are shared by all these callbacks, which run on the main thread.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.DigitalContentActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.DigitalSelectTeachingActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.DigitalSelectListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.SearchableSpinner;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching.DigitalBaseModel;
import com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching.TeachingModel;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;

import java.util.List;

import org.apache.calcite.linq4j.Grouping;
import org.apache.calcite.linq4j.Linq4j;
import org.apache.calcite.linq4j.function.Function1;
import org.apache.calcite.linq4j.function.Predicate1;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DigitalSelectTeaching {

    private BaseActivity mActivity;
    private SearchableSpinner mClassSp;
    private EditText mEditTeachingName;
    private XListView mTeachingListView;
    /**
     * Class chosen in the spinner; 0 is the synthetic all-classes entry and turns off class
     * filtering.
     */
    private long mSelectClassId;
    /**
     * Unfiltered last reply from getTeachingInfo; null until the first reply arrives, and
     * filtering never changes it.
     */
    private List<TeachingModel> listData;
    private String student_id;
    private DigitalSelectListAdapter teachingListAdapter;
    /**
     * Start time of the last pull-to-refresh in milliseconds; 0 means no pull refresh has happened
     * yet.
     */
    private long mLastRefreshTime;
    public DigitalSelectTeaching(BaseActivity activity, View v, String student_id)
    {
        // student_id must not be null here, since onNewIntent calls equals on it; an empty string
        // makes onNewIntent read it from the intent instead.
        this.student_id = student_id;
        mActivity = activity;
        mClassSp = (SearchableSpinner) v.findViewById(R.id.digital_select_class);
        mEditTeachingName = (EditText) v.findViewById(R.id.digital_text_teachingname);
        mTeachingListView = (XListView) v.findViewById(R.id.digital_select_teaching_listview);
        mEditTeachingName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every keystroke re-filters the already loaded listData locally; no request is
                // made.
                selectDataAdapter();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        initView();
        // Runs after initView, so the header and spinner are set up before the listeners are wired
        // and the first load starts.
        onNewIntent(activity.getIntent());
    }

    /**
     * Loads the classes for the spinner; the reply is shown as it arrives, after one extra entry
     * is put in front.
     */
    private void refreshClass(String student_id) {
        ApiHelper.getApiService().getMsgTarget(mActivity.getUser_2().userId,
                mActivity.getUser_2().schoolId, 1, "", "", student_id,
                mActivity.getUser_2().apiToken.token)

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<MsgTarget>>(mActivity, true) {
                    @Override
                    public void onNext(List<MsgTarget> targets) {
                        // A synthetic entry with targetId 0 goes to position 0, so picking it
                        // clears the class filter in selectDataAdapter; its label is the all-class
                        // string, the same text used as the spinner title.
                        MsgTarget msgTarget = new MsgTarget();
                        msgTarget.targetId = 0;
                        msgTarget.targetName = mActivity.getString(R.string.all_class);
                        targets.add(0, msgTarget);
                        // ArrayAdapter shows each MsgTarget through its toString.
                        ArrayAdapter<MsgTarget> adapter = new ArrayAdapter<MsgTarget>(
                                mActivity,
                                android.R.layout.simple_spinner_item,
                                targets
                        );
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        mClassSp.setAdapter(adapter);
                    }
                });
    }
    public void initView() {


        // The activity's own initView runs first only when the host is
        // DigitalSelectTeachingActivity; other BaseActivity hosts get just the settings below.
        if (mActivity instanceof DigitalSelectTeachingActivity) {
            ((DigitalSelectTeachingActivity) mActivity).initView();
        }
        mClassSp.setTitle(mActivity.getString(R.string.all_class));
        mClassSp.setPositiveButton(mActivity.getString(R.string.cancel));
        mActivity.setHeaderTitle(mActivity.getString(R.string.digital_head_title_string));

        mActivity.hiddenHeaderRightBtn();
    }

    protected void onNewIntent(Intent intent) {

        // With an empty id the intent extra is used, which gives null when the extra is absent.
        if(student_id.equals(""))
        {
            student_id = intent.getStringExtra("student_id");
        }
        // Selecting an entry records its targetId and re-filters; position 0 gives 0, the
        // all-classes case.
        mClassSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                MsgTarget msgTarget =  (MsgTarget)parent.getItemAtPosition(position);
                mSelectClassId = msgTarget.targetId;
                selectDataAdapter();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The class request gets student_id as it stands now, before the null fallback below; only
        // the teaching request sees the user-id fallback.
        refreshClass(student_id);
        if(student_id == null)
        {
            student_id = String.valueOf(mActivity.getUser_2().userId);
        }
        teachingListAdapter = new DigitalSelectListAdapter(mActivity);
        // Load-more is turned off; only pull-to-refresh and the initial load fetch data.
        mTeachingListView.setPullLoadEnable(false);
        // 设置适配器
        mTeachingListView.setAdapter(teachingListAdapter);
        mTeachingListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On each touch-down, before the user can pull, the header's refresh text is set
                // from mLastRefreshTime: 0 or under 60000 ms shows just now, otherwise whole
                // minutes, e.g. 150000 ms gives 150000/1000/60 = 2.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    long currTime = System.currentTimeMillis();
                    if (mLastRefreshTime == 0 || (currTime - mLastRefreshTime) < 1000 * 60) {
                        mTeachingListView.setRefreshTime(mActivity.getString(R.string.xlistview_header_just_now));
                    } else {
                        mTeachingListView.setRefreshTime(mActivity.getString(R.string.xlistview_header_before_minutes_ago_format, ((currTime - mLastRefreshTime) / 1000 / 60)));
                    }
                }
                // Returning false leaves the event to XListView, so pulling and item clicks still
                // work.
                return false;
            }
        });


        mTeachingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the list header takes position 0
                selectTeachingToContentActivity(position - 1);
            }
        });
        mTeachingListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                //刷新
                refreshData(false);
                // Stamped when the refresh starts, not when its reply arrives.
                mLastRefreshTime = System.currentTimeMillis();
            }

            @Override
            public void onLoadMore() {

            }
        });
        // Only this first load shows the progress dialog.
        refreshData(true);

    }

    private void selectTeachingToContentActivity(int position) {
        Intent intent = new Intent(mActivity, DigitalContentActivity.class);
        // position indexes the adapter's filtered, de-duplicated list, so it matches the row shown
        // rather than listData; its item_id goes out as teaching_id.
        intent.putExtra("teaching_id", teachingListAdapter.getListData().get(position).item_id);
        mActivity.startActivity(intent);
    }



    /**
     * Fetches all teaching items for student_id and the user's school; showProgress decides
     * whether the progress dialog is shown first.
     */
    private void refreshData(boolean showProgress) {
        if (showProgress) {
            mActivity.showProgressDialog(R.string.loading);
        }
        ApiHelper.getApiService().getTeachingInfo(student_id,mActivity.getUser_2().schoolId, mActivity.getUser_2().apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<TeachingModel>>(mActivity, true) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // onLoad ends the list's refresh and load-more states once the stream
                        // completes.
                        onLoad();

                    }

                    @Override
                    public void onNext(List<TeachingModel> teachingModels) {
                        // The reply replaces listData wholesale, then the current class and text
                        // filters are applied to it.
                        listData = teachingModels;
                        selectDataAdapter();
                    }
                });
    }



   /**
    * Rebuilds the shown list from listData using the current spinner class and name text; it is
    * called on each text change, class selection and reply.
    */
   public void selectDataAdapter(){
        // A null list means no reply yet, so text or class changes before the first load do
        // nothing.
        if(listData == null) return;
        if(listData.size() == 0){
            Tool.toastMsg(mActivity.getBaseContext(),mActivity.getString(R.string.digital_not_data_msg_string));
        }
        // Lower-cased once so the name match below is case-insensitive.
        String teachingName = mEditTeachingName.getText().toString().toLowerCase();
        // filter by class and name, keep one entry per item, then sort
        List<DigitalBaseModel> item_data =  Linq4j.asEnumerable(listData)
                .where(new Predicate1<TeachingModel>(){
                    @Override
                    public boolean apply(TeachingModel model) {

                        // Name matches by substring and class by string equality of
                        // schoolcourse_id with mSelectClassId; e.g. class 12 and text "ma" keep an
                        // item named Math with schoolcourse_id "12" and drop one with "13". Empty
                        // text or class 0 drops that test, and both together keep everything.
                        if(mSelectClassId != 0&&!teachingName.equals("")){
                            return ((model.item_name.toLowerCase().indexOf(teachingName) >-1) && (model.schoolcourse_id.equals(String.valueOf(mSelectClassId))));
                        }else if(mSelectClassId != 0){
                            return (model.schoolcourse_id.equals(String.valueOf(mSelectClassId)));
                        }else if(!teachingName.equals("")){
                            return (model.item_name.toLowerCase().indexOf(teachingName) >-1);

                        }else{
                            return true;
                        }
                    }
                })
                .groupBy(new Function1<TeachingModel, String>() {
                    @Override
                    public String apply(TeachingModel model) {
                        // Items sharing an item_id collapse to one, keeping the first element of
                        // each group, so an item listed under several classes shows once.
                        return model.item_id;
                    }
                })
                .select(new Function1<Grouping<String, TeachingModel>, TeachingModel>() {
                    @Override
                    public TeachingModel apply(Grouping<String, TeachingModel> grouping) {
                        return grouping.first();
                    }
                })
                .orderByDescending(new Function1<TeachingModel, Comparable>() {
                    @Override
                    public Comparable apply(TeachingModel model) {
                        return model.grade_name;
                    }
                })
                .orderBy(new Function1<TeachingModel, Comparable>() {
                    @Override
                    public Comparable apply(TeachingModel model) {
                        return model.teaching_no;
                    }
                })
                .select(new Function1<TeachingModel, DigitalBaseModel>(){

                    @Override
                    public DigitalBaseModel apply(TeachingModel model) {
                        // Only item_id and item_name are copied into the model the adapter shows.
                        DigitalBaseModel _model = new DigitalBaseModel();
                        _model.item_id = model.item_id;
                        _model.item_name = model.item_name;
                        return _model;
                    }
                })
                .toList();
        teachingListAdapter.setListData(item_data);
        // When nothing matches, the list is emptied and the no-data toast is shown.
        if(item_data.size() == 0){
            Tool.toastMsg(mActivity.getBaseContext(),mActivity.getString(R.string.digital_not_data_msg_string));
        }

    }
    /**
     * Called from onCompleted; stops both the refresh and the load-more indicators.
     */
    private void onLoad() {
        mTeachingListView.stopRefresh();
        mTeachingListView.stopLoadMore();
    }
}
