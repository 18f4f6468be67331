/*
 * Shows the logged-in user's children in a list and hands either a tapped child or a scan request
 * to the host activity. The host must implement Callback, which supplies the user id and API token
 * and shows and dismisses the progress dialog. onActivityCreated wires the header, shows the
 * progress dialog and starts the fetch, whose result fills the list's adapter; onDestroyView
 * cancels the fetch if it is still running.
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WatchSettingActivityFragment extends Fragment {

    private Button mHeaderLeftBtn;
    private TextView mHeaderTv;
    private Button mHeaderRightBtn;
    private ListView mChildrenList;
    /**
     * Kept so onDestroyView can cancel a fetch that has not finished.
     */
    private Subscription mSubscription;

    //Parameter
    private Callback mCallback;

    /**
     * Lets the fragment read credentials, control the progress dialog and report choices without
     * knowing the host's concrete type.
     */
    public interface Callback {
        String getApiToken();

        long getUserId_2();

        void showMyProgressDialog(int msg);

        void dismissMyDialog();

        void onScan();

        void onChildSelected(User child);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails for a host that does not implement Callback, and the rethrow names
            // that requirement.
            mCallback = (Callback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement WatchSettingActivityFragment.Callback");
        }
    }

    public WatchSettingActivityFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_watch_setting, container, false);
        mHeaderLeftBtn = (Button) view.findViewById(R.id.header_left_btn);
        mHeaderTv = (TextView) view.findViewById(R.id.header_title_tv);
        mHeaderRightBtn = (Button) view.findViewById(R.id.header_right_btn);
        mChildrenList = (ListView) view.findViewById(R.id.watch_setting_list);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mHeaderLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back in the header is routed through the activity's normal back handling.
                getActivity().onBackPressed();
            }
        });

        mHeaderTv.setText(R.string.select_child_fragment_activity_watch_setting);

        mHeaderRightBtn.setBackgroundResource(R.drawable.common_header_right_btn_blue_bg);
        mHeaderRightBtn.setText(R.string.button_scan_activity_bt_device_list);
        mHeaderRightBtn.setTextColor(getResources().getColor(R.color.common_header_right_btn_text_color_white));
        mHeaderRightBtn.setVisibility(View.VISIBLE);
        mHeaderRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The scan itself is left to the host; this button only forwards the request.
                mCallback.onScan();
            }
        });

        mChildrenList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item at the tapped position is the User object held by the adapter set in
                // onNext.
                mCallback.onChildSelected((User) adapterView.getItemAtPosition(i));
            }
        });

        // The dialog is opened before the request starts; the host provides both the dialog and
        // its dismissal.
        mCallback.showMyProgressDialog(R.string.loading);
        // The children are fetched for the logged-in user's id and token on the io scheduler, with
        // results delivered on the main thread so the list can be updated.
        mSubscription = ApiHelper.getApiService().getChild(mCallback.getUserId_2(), mCallback.getApiToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<User>>(getContext(), true) {
                    @Override
                    public void onNext(List<User> users) {
                        // ArrayAdapter with simple_list_item_1 shows each User through its
                        // toString.
                        mChildrenList.setAdapter(new ArrayAdapter<User>(getActivity(),
                                android.R.layout.simple_list_item_1, users));
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // Only a still-pending fetch is cut off here, and the dialog opened for it is dismissed
        // together with it.
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
            mCallback.dismissMyDialog();
        }
        super.onDestroyView();
    }
}
