/*
 * Shows one submitted contact/feedback record whose id arrives as an intent extra. onCreate binds
 * the views and then sends the launch intent through onNewIntent. onNewIntent fetches the record
 * with the current user's id, school and API token. On success the apply time fills the date view,
 * and each field is added as a name/value row.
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
import com.nordemex.mobile.isai.appbabyschool.vo.ContactMe;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ContactMeActivity extends BaseActivity {

    public static final String EXTRA_NAME_CONTACT_ID = "EXTRA_NAME_CONTACT_ID";

    private TextView mDateTv;
    private LinearLayout mList;

    private long mContactId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_me);

        initView();
        setHeaderTitle(getString(R.string.bulletin_type_contact));
        hiddenHeaderRightBtn();

        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing extra gives id 0, which is still sent to the server.
        mContactId = intent.getLongExtra(EXTRA_NAME_CONTACT_ID, 0);
        User u = getUser_2();
        long userId = u.userId;
        int schoolId = u.schoolId;
        String apiToken = u.apiToken.token;

        showProgressDialog(R.string.loading);
        ApiHelper.getApiService().getUserFeedback(userId, schoolId, mContactId, apiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<ContactMe> (this, true) {
                    @Override
                    public void onNext(ContactMe dm) {

                        // A null record leaves the date and rows as they were.
                        if(dm==null){
                            return;
                        }

                        mDateTv.setText(dm.applyTime);

                        List<ContactMe.Field> fields = dm.fieldList;
                        if(fields!=null && fields.size()>0) {
                            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            for(ContactMe.Field field : fields) {
                                // Inflating against mList supplies the row's layout params, but
                                // attachToRoot is false, so the row is attached only by the
                                // addView below.
                                View v = inflater.inflate(R.layout.list_item_school_register_field, mList, false);

                                TextView tvName = (TextView) v.findViewById(R.id.field_name);
                                TextView tvValue = (TextView) v.findViewById(R.id.field_value);
                                tvName.setText(field.name);
                                tvValue.setText(field.value);

                                // Rows are appended, never cleared; a second onNewIntent adds its
                                // fields after the existing ones.
                                mList.addView(v);
                            }
                        }
                    }
                });
    }

    @Override
    public void initView() {
        super.initView();
        mList = (LinearLayout) findViewById(R.id.contact_me_field_list);
        mDateTv = (TextView) findViewById(R.id.contact_me_date_tv);
    }
}
