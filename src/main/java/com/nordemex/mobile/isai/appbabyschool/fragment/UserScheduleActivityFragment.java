/*
 * Lists the logged-in user's children in a spinner and shows the selected child's photo and
 * schedule list. onActivityCreated wires the header and list handlers, then fetches the children
 * and gives them to the host through Callback.onChildrenLoaded. After that it fills the spinner
 * and restores the index the activity reports. Each spinner selection loads the photo, reports the
 * position to the host, and refills the list from the child the activity then returns. The add
 * button and list taps only forward to the host callback.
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
import com.nordemex.mobile.isai.appbabyschool.activity.UserScheduleActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.UserScheduleListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.util.Arrays;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserScheduleActivityFragment extends Fragment {
    private Button mHeaderLeftBtn;
    private TextView mHeaderTv;
    private Button mHeaderRightBtn;
    private Spinner mChildrenSp;
    private ImageView mChildHeaderImg;
    private ListView mScheduleList;

    /**
     * Source of the user and token for the request, of the stored child index and of the selected
     * child.
     */
    private UserScheduleActivity mActivity;
    /**
     * Created in onActivityCreated and refilled with the selected child's schedules by
     * refreshList.
     */
    private UserScheduleListAdapter mUserScheduleListAdapter;

    private Callback mCallback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallback = (UserScheduleActivityFragment.Callback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement UserScheduleActivityFragment.Callback");
        }
    }

    public UserScheduleActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_user_schedule, container, false);

        mHeaderLeftBtn = (Button) root.findViewById(R.id.header_left_btn);
        mHeaderTv = (TextView) root.findViewById(R.id.header_title_tv);
        mHeaderRightBtn = (Button) root.findViewById(R.id.header_right_btn);
        mChildrenSp = (Spinner) root.findViewById(R.id.children_sp);
        mChildHeaderImg = (ImageView) root.findViewById(R.id.child_header_img);
        mScheduleList = (ListView) root.findViewById(R.id.user_schedule_list);

        // Shown until a child is selected and its photo loads.
        mChildHeaderImg.setImageResource(R.drawable.default_user_pic);

        return root;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = (UserScheduleActivity) getActivity();

        mHeaderLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onBackPressed();
            }
        });
        mHeaderTv.setText(R.string.title_fragment_user_schedule);
        mHeaderRightBtn.setBackgroundResource(R.drawable.common_header_right_btn_blue_bg);
        mHeaderRightBtn.setText(R.string.add);
        mHeaderRightBtn.setTextColor(getResources().getColor(R.color.common_header_right_btn_text_color_white));
        mHeaderRightBtn.setVisibility(View.VISIBLE);
        mHeaderRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onNewSchedule();
            }
        });

        mChildrenSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner items are the User objects from the children list, so the item can be
                // cast back directly.
                User selectedUser = (User) parent.getItemAtPosition(position);
                // Loads the child's picture at 300 by 300 pixels and falls back to the default
                // picture if loading fails.
                Glide.with(getContext())
                        .load(ApiHelper.getImgUrl(selectedUser.pic))
                        .error(R.drawable.default_user_pic)
                        .override(300, 300)
                        .into(mChildHeaderImg);
                // The host is told first, so that refreshList then reads the newly selected child
                // from the activity.
                mCallback.onChildSelected(position);
                refreshList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Built with the activity as its context, before any data is set.
        mUserScheduleListAdapter = new UserScheduleListAdapter(mActivity);
        mScheduleList.setAdapter(mUserScheduleListAdapter);
        mScheduleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the list position goes to the host, which must map it to a schedule itself.
                mCallback.onScheduleSelected(position);
            }
        });

        // Get children
        mActivity.showProgressDialog(R.string.loading);
        // The children request runs on the io scheduler, and its result is handled on the main
        // thread where the spinner lives.
        ApiHelper.getApiService().getChild(mActivity.getUser_2().userId,
                mActivity.getUser_2().apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<User>>(getContext(), true) {
                    @Override
                    public void onNext(List<User> children) {
                        // The host gets the list before the spinner adapter is set, so its data is
                        // ready when the selection event calls back.
                        mCallback.onChildrenLoaded(children);
                        ArrayAdapter<User> adapter = new ArrayAdapter<>(
                                mActivity, android.R.layout.simple_spinner_item, children);
                        adapter.setDropDownViewResource(
                                android.R.layout.simple_spinner_dropdown_item);
                        mChildrenSp.setAdapter(adapter);
                        // The stored index is applied only if it is below the new list size. With
                        // an index of 3 and 2 children, the spinner stays on its initial item.
                        int idx = mActivity.getSelectedChildrenIdx();
                        if (idx < children.size()) {
                            mChildrenSp.setSelection(idx);
                        }
                    }
                });
    }

    /**
     * If the activity has no selected child, the list keeps its current contents; otherwise the
     * child's schedule array is passed in as a fixed-size list.
     */
    private void refreshList() {
        User child = mActivity.getSelectedChild();
        if (child != null) {
            mUserScheduleListAdapter.setData(Arrays.asList(child.scheduleArray));
        }
    }

    /**
     * Implemented by the host activity, which holds the children and selection state that this
     * fragment reads back.
     */
    public interface Callback {
        public abstract void onChildrenLoaded(List<User> children);

        public abstract void onNewSchedule();

        public abstract void onChildSelected(int position);

        public abstract void onScheduleSelected(int position);
    }
}
