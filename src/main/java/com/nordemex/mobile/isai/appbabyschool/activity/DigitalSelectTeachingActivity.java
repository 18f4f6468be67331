/*
 * Shows the teacher-selection screen. It inflates the layout and hands its ll_parent view, with an
 * empty string, to a DigitalSelectTeaching object that builds the screen.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.os.Bundle;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.fragment.DigitalSelectTeaching;

/**
 * 数位教学-选择老师
 */

public class DigitalSelectTeachingActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_digital_select_teaching);
        new DigitalSelectTeaching(this, findViewById(R.id.ll_parent), "");
    }

    @Override
    public void initView() {
        super.initView();
    }

}
