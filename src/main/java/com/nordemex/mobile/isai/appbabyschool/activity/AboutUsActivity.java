package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;

import java.util.Calendar;

public class AboutUsActivity extends BaseActivity {

    private View mHeader;
    private TextView mHeaderTitleTv;
    private TextView mCopyRightTv;
    private TextView mVersionTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // Views must be bound before the header and text setters below, because those setters use
        // these fields.
        initView();
        setHeaderTitle(getString(R.string.title_activity_about_us));
        hiddenHeaderRightBtn();

        mHeader.setBackgroundColor(getResources().getColor(R.color.sys_setting_header_bg_color));
        mHeaderTitleTv.setTextColor(getResources().getColor(android.R.color.white));
        mCopyRightTv.setText(getString(R.string.format_copy_right_activity_about_us, Calendar.getInstance().get(Calendar.YEAR)));

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            mVersionTv.setText(getString(R.string.format_version_activity_about_us, packageInfo.versionName, packageInfo.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initView() {
        super.initView();
        mHeader = findViewById(R.id.about_us_header);
        // header_title_tv is the shared header's id, looked up in this screen's whole layout
        // rather than under about_us_header.
        mHeaderTitleTv = (TextView) findViewById(R.id.header_title_tv);
        mCopyRightTv = (TextView) findViewById(R.id.about_us_copy_right_tv);
        mVersionTv = (TextView) findViewById(R.id.about_us_version_tv);
    }
}
