/*
 * Drives the alarm list screen hosted by UserAlarmActivity. The host must implement Callback, and
 * "add" taps, child selections and alarm taps are forwarded to it. onActivityCreated fetches the
 * user's children from the API off the main thread and fills a spinner, restoring the selection
 * index kept by the activity. Selecting a child loads its picture, informs the host, then reloads
 * the alarm list from the activity's selected child.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.UserAlarmActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.UserAlarmListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.util.Arrays;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserAlarmActivityFragment extends Fragment {

    /**
     * Indices passed here are positions in the children spinner or in the alarm list as currently
     * shown.
     */
    public interface Callback {
        void onNewAlarm();
        void onChildSelected(int idx);
        void onAlarmSelected(int idx);
        void onChildrenLoaded(List<User> list);
    }

    /**
     * mCallback and mActivity point at the same host. mCallback is set in onAttach and mActivity
     * in onActivityCreated.
     */
    private Callback mCallback;
    private UserAlarmActivity mActivity;

    private Button mHeaderLeftBtn;
    private TextView mHeaderTv;
    private Button mHeaderRightBtn;

    private Spinner mChildrenSp;
    private ListView mAlarmList;

    private ImageView mChildHeaderImg;

    private UserAlarmListAdapter mUserAlarmListAdapter;

    public UserAlarmActivityFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement Callback fails at attach time with a message naming the
        // interface, instead of failing later on the first callback.
        try {
            mCallback = (Callback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement UserAlarmActivityFragment.Callback");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_alarm, container, false);
        mHeaderLeftBtn = (Button) view.findViewById(R.id.header_left_btn);
        mHeaderTv = (TextView) view.findViewById(R.id.header_title_tv);
        mHeaderRightBtn = (Button) view.findViewById(R.id.header_right_btn);
        mChildrenSp = (Spinner) view.findViewById(R.id.children_sp);
        mChildHeaderImg = (ImageView) view.findViewById(R.id.child_header_img);
        mAlarmList = (ListView) view.findViewById(R.id.user_alarm_list);
        // Placeholder shown until a child is selected and Glide replaces it.
        mChildHeaderImg.setImageResource(R.drawable.default_user_pic);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle inState) {
        super.onActivityCreated(inState);

        // The cast requires the host to be a UserAlarmActivity, not merely a Callback implementer.
        mActivity = (UserAlarmActivity) getActivity();

        mHeaderLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.onBackPressed();
            }
        });
        mHeaderTv.setText(R.string.title_fragment_user_alarm);
        mHeaderRightBtn.setBackgroundResource(R.drawable.common_header_right_btn_blue_bg);
        mHeaderRightBtn.setText(R.string.add);
        mHeaderRightBtn.setTextColor(getResources().getColor(R.color.common_header_right_btn_text_color_white));
        mHeaderRightBtn.setVisibility(View.VISIBLE);
        mHeaderRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallback.onNewAlarm();
            }
        });

        mChildrenSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                User child = (User) adapterView.getItemAtPosition(i);
                // The image is requested at 300x300. If loading fails, the default picture is
                // shown.
                Glide.with(getContext())
                        .load(ApiHelper.getImgUrl(child.pic))
                        .error(R.drawable.default_user_pic)
                        .override(300, 300)
                        .into(mChildHeaderImg)
                ;
                mCallback.onChildSelected(i);
                // Runs after onChildSelected(i), so the host has been given the new index before
                // refreshList reads getSelectedChild.
                refreshList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        mUserAlarmListAdapter = new UserAlarmListAdapter(mActivity);
        mAlarmList.setAdapter(mUserAlarmListAdapter);
        mAlarmList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                mCallback.onAlarmSelected(i);
            }
        });

        // The children request uses the stored user's id and API token. Work runs on the io
        // scheduler and results are observed on the main thread, so onNext can touch views
        // directly.
        mActivity.showProgressDialog(R.string.loading);
        ApiHelper.getApiService()
                .getChild(mActivity.getUser_2().userId, mActivity.getUser_2().apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<User>>(getContext(), true) {
                    @Override
                    public void onNext(List<User> children) {
                        // The host receives the list before the spinner adapter is set, so it can
                        // hold the children before a selection arrives.
                        mCallback.onChildrenLoaded(children);
                        ArrayAdapter<User> adapter = new ArrayAdapter<User>(
                                mActivity, android.R.layout.simple_spinner_item, children);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        mChildrenSp.setAdapter(adapter);

                        // The saved index is applied only if it is below the list size. For
                        // example, index 2 with two children is skipped and the spinner keeps its
                        // default position.
                        int selectedIdx = mActivity.getSelectedChildrenIdx();
                        if(selectedIdx < children.size()) {
                            mChildrenSp.setSelection(selectedIdx);
                        }
                    }
                })
        ;
    }

    /**
     * A null selected child leaves the adapter's current data unchanged. Otherwise the child's
     * alarm array is wrapped as a fixed-size list and handed to the adapter.
     */
    private void refreshList() {
        User child = mActivity.getSelectedChild();
        if(child != null) {
            mUserAlarmListAdapter.setData(Arrays.asList(child.alarmArray));
        }
    }
}
