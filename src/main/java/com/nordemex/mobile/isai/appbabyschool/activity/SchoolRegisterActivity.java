/*
 * Shows one submitted course registration: the time it was applied and a name/value row for each
 * submitted field. onNewIntent serves both the first launch and later intents. It picks the school
 * the same way as the other school screens, shows a progress dialog, then fetches the ApplyCourse
 * on an IO thread and handles it on the main thread. It extends BaseActivity and offers no file
 * download.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.vo.ApplyCourse;
import com.nordemex.mobile.isai.appbabyschool.vo.ApplyCourseField;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SchoolRegisterActivity extends BaseActivity {
    /**
     * Intent extra key for the registration id, read as a long with default 0.
     */
    public static final String EXTRA_NAME_REGISTER_ID = "EXTRA_NAME_REGISTER_ID";

    private LinearLayout mLayout;
    private TextView mDateTv;

    private long mRegisterId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_register);

        initView();

        setHeaderTitle(this.getString(R.string.title_fragment_site_notify));
        hiddenHeaderRightBtn();

        // Routes the launching intent through onNewIntent, so the first start and later intents
        // load the same way.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        mRegisterId = intent.getLongExtra(EXTRA_NAME_REGISTER_ID, 0);

        int schoolId = intent.getIntExtra("EXTRA_NAME_SCHOOL_ID", 0);
        // A positive school id is passed to changeUserSchool and used for the request; zero or
        // missing falls back to the schoolId of getUser_2().
        if (schoolId > 0) {
            changeUserSchool(schoolId, 0);
        } else {
            schoolId = getUser_2().schoolId;
        }

        showProgressDialog(R.string.loading);
        // The request runs on the IO scheduler, and onNext runs on the main thread so it can add
        // rows.
        ApiHelper.getApiService().getApplyCourse(getUser_2().userId, schoolId, mRegisterId, getUser_2().apiToken.token).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<ApplyCourse>(getApplicationContext(), true) {
            @Override
            public void onNext(ApplyCourse applyCourse) {
                // A null response, or one without a field list, returns before anything is
                // written, so even the date stays as it was.
                if (applyCourse == null) return;
                if (applyCourse.fieldList == null) return;
                mDateTv.setText(applyCourse.applyTime);
                LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                for (ApplyCourseField field : applyCourse.fieldList) {
                    // Each field becomes one row, inflated without attaching, filled, then
                    // appended to mLayout in list order.
                    View v = inflater.inflate(R.layout.list_item_school_register_field, mLayout, false);
                    TextView fieldNameTv = (TextView)v.findViewById(R.id.field_name);
                    TextView fieldValueTv = (TextView)v.findViewById(R.id.field_value);
                    fieldNameTv.setText(field.name);
                    fieldValueTv.setText(field.value);
                    mLayout.addView(v);
                }
            }
        });
    }

    @Override
    public void initView() {
        super.initView();

        // Looked up before onNewIntent runs, since onNext writes into both views.
        mLayout = (LinearLayout)findViewById(R.id.school_register_layout);
        mDateTv = (TextView)findViewById(R.id.school_register_date_tv);
    }

}
