/*
 * Acts as a menu of four tappable views, each opening one activity: parent-child messages, alarms,
 * schedule or settings. The views are looked up in onCreateView and given this fragment as their
 * shared click listener in onActivityCreated. onClick then maps the tapped view's id to the
 * activity to start.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.ParentChildMsgActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.UserAlarmActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.UserScheduleActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.WatchSettingActivity;

/**
 * smart watch portal
 */
public class SmartWatchFragment extends BaseFragment implements View.OnClickListener {

    /**
     * These are filled in onCreateView and used only to register click listeners; the ids they
     * carry decide the branch taken in onClick.
     */
    private View mMsgView, mAlramView, mScheduleView, mSettingView;

    public SmartWatchFragment() {
        // Required empty public constructor
    }

    public static SmartWatchFragment newInstance() {
        SmartWatchFragment fragment = new SmartWatchFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_smart_watch, container, false);

        mMsgView = view.findViewById(R.id.smart_watch_msg_view);
        mAlramView = view.findViewById(R.id.smart_watch_set_alram_view);
        mScheduleView = view.findViewById(R.id.smart_watch_set_schedule_view);
        mSettingView = view.findViewById(R.id.smart_watch_set_sys_view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHeaderTitle(getString(R.string.title_fragment_smart_watch));
        // All four views share this fragment as their listener, so onClick tells them apart by
        // view id.
        mMsgView.setOnClickListener(this);
        mAlramView.setOnClickListener(this);
        mScheduleView.setOnClickListener(this);
        mSettingView.setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Without a host activity there is no context for the Intent, so a click that arrives
        // while detached is ignored.
        final FragmentActivity ba = getActivity();
        if (ba == null) {
            return;
        }
        // An id outside the four cases matches no branch and starts nothing.
        switch (id) {
            case R.id.smart_watch_msg_view:
                startActivity(new Intent(ba, ParentChildMsgActivity.class));
                break;
            case R.id.smart_watch_set_alram_view:
                startActivity(new Intent(ba, UserAlarmActivity.class));
                break;
            case R.id.smart_watch_set_schedule_view:
                startActivity(new Intent(ba, UserScheduleActivity.class));
                break;
            case R.id.smart_watch_set_sys_view:
                startActivity(new Intent(ba, WatchSettingActivity.class));
                break;
        }
    }
}
