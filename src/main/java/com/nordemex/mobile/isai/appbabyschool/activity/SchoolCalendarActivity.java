/*
 * Shows a school calendar: its title, a header button that downloads the calendar file, and one
 * row per named item with its date range, its title, optional content and an optional icon that
 * downloads that item's file. onNewIntent handles both the first launch and later intents: it
 * picks the school, shows a progress dialog and fetches the calendar on an IO thread, handling the
 * result on the main thread. The response is kept in mCalendar. mFileUrl is shared by the header
 * button and the item icons, and each click writes its own path into it just before calling
 * downloadFile, so getFileUrl resolves the file that was clicked last.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolCalendar;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolCalendarItem;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SchoolCalendarActivity extends DownloadActivity {
    /**
     * Intent extra key for the calendar file id, read as a long with default 0.
     */
    public static final String EXTRA_NAME_FILE_ID = "EXTRA_NAME_FILE_ID";

    private long mFileId;

    private TextView mTitleTv;
    private LinearLayout mLayout;

    /**
     * Latest response; the header button's listener reads its filePath at click time, not at setup
     * time.
     */
    private SchoolCalendar mCalendar;

    private String mFileUrl;

    @Override
    protected String getFileUrl() {
        // Resolves whichever path the last click stored in mFileUrl.
        return ApiHelper.getImgUrl(mFileUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_calendar);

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

        mFileId = intent.getLongExtra(EXTRA_NAME_FILE_ID, 0);

        // A positive school id is passed to changeUserSchool and used for the request; otherwise
        // the schoolId of getUser_2() is used.
        int schoolId = intent.getIntExtra("EXTRA_NAME_SCHOOL_ID", 0);
        if (schoolId > 0) {
            changeUserSchool(schoolId, 0);
        } else {
            schoolId = getUser_2().schoolId;
        }

        showProgressDialog(R.string.loading);
        // The request runs on the IO scheduler, and onNext runs on the main thread, where it may
        // touch views.
        ApiHelper.getApiService().getSchoolCalendar(getUser_2().userId, schoolId, mFileId, getUser_2().apiToken.token).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<SchoolCalendar>(getApplicationContext(), true) {
            @Override
            public void onNext(SchoolCalendar calendar) {
                mCalendar = calendar;
                if (TextUtils.isEmpty(mCalendar.filePath)) {
                    hiddenHeaderRightBtn();
                } else {
                    setHeaderRightBtnTitle(R.string.download);
                    setHeaderRightBtnOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Copies the calendar path into the shared mFileUrl just before
                            // downloadFile, overriding any path stored by an item icon.
                            mFileUrl = mCalendar.filePath;
                            downloadFile();
                        }
                    });
                    showHeaderRightBtn();
                }
                mTitleTv.setText(mCalendar.name);
                // mLayout is cleared first, so a new intent replaces the rows already shown.
                mLayout.removeAllViews();
                if (mCalendar.itemList != null) {
                    LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    for (SchoolCalendarItem item : mCalendar.itemList) {
                        // An item with an empty name gets no row at all, even if it has dates or a
                        // file.
                        if (TextUtils.isEmpty(item.name)) continue;
                        // The row is inflated against mLayout for layout params but not attached;
                        // it is added only after it has been filled.
                        View v = inflater.inflate(R.layout.list_item_school_daily_schedule, mLayout, false);
                        TextView dateTv = (TextView)v.findViewById(R.id.date_tv);
                        TextView titleTv = (TextView)v.findViewById(R.id.title_tv);
                        TextView contentTv = (TextView)v.findViewById(R.id.content_tv);
                        ImageView imgIv = (ImageView)v.findViewById(R.id.img_iv);
                        dateTv.setText(item.startDate);
                        // item.startDate is dereferenced here, so it must be non-null. For start A
                        // and end B that differ, the text reads "A" and then "~B" on a second
                        // line; when they are equal, only "A" is shown.
                        if (!item.startDate.equals(item.endDate)) {
                            dateTv.append("\n~");
                            dateTv.append(item.endDate);
                        }
                        titleTv.setText(item.name);
                        // Each row is freshly inflated, so hiding a view with GONE affects only
                        // this row and never needs to be undone.
                        if (TextUtils.isEmpty(item.content)) {
                            contentTv.setVisibility(View.GONE);
                        } else {
                            contentTv.setText(item.content);
                        }
                        if (TextUtils.isEmpty(item.filePath)) {
                            imgIv.setVisibility(View.GONE);
                        } else {
                            // The tag carries the item, so the listener reads the file path from
                            // the clicked view itself.
                            imgIv.setTag(item);
                            imgIv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    SchoolCalendarItem item = (SchoolCalendarItem)view.getTag();
                                    mFileUrl = item.filePath;
                                    downloadFile();
                                }
                            });
                        }
                        mLayout.addView(v);
                    }
                }
            }
        });
    }

    @Override
    public void initView() {
        super.initView();

        mTitleTv = (TextView) findViewById(R.id.school_calendar_title_tv);
        // Looked up before onNewIntent runs, since onNext writes the title and rows into these
        // views.
        mLayout = (LinearLayout) findViewById(R.id.school_calendar_layout);
    }

}
