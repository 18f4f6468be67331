/*
 * Shows a grid of video content for one teaching id and opens the video screen when a cell is
 * tapped. newInstance stores the id in the arguments, onCreate reads it into mParam1, onCreateView
 * inflates the grid, and onActivityCreated attaches the adapter and click handler. refreshData, an
 * override from DigitalBaseFragment, fetches the content list and fills the adapter. It relies on
 * mBaseActivity and mContentVideoAdapter, so it must run after onActivityCreated. The request's
 * Subscription is kept so onDestroy can cancel it.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.Nullable;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.DigitalContentVideoActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.DigitalContentVideoAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching.TeachingContentModel;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Use the {@link DigitalVideoListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DigitalVideoListFragment extends DigitalBaseFragment {
    /**
     * Key for the teaching id in the arguments Bundle; newInstance writes it and onCreate reads
     * it.
     */
    private static final String ARG_PARAM1 = "param1";

    private GridView mGridView;
    /**
     * Teaching id used for the request and passed to the video screen; null when the fragment is
     * built without arguments.
     */
    private String mParam1;

    private BaseActivity mBaseActivity;

    private  DigitalContentVideoAdapter mContentVideoAdapter;
    private Subscription mSubscription;
    public DigitalVideoListFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @return A new instance of fragment DigitalVideoListFragment.
     */
    public static DigitalVideoListFragment newInstance(String param1) {
        DigitalVideoListFragment fragment = new DigitalVideoListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        // Arguments survive the system recreating the fragment, unlike constructor parameters.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mParam1 stays null and is sent as it is to the request.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_digital_video_list, container, false);
        mGridView = (GridView) rootView.findViewById(R.id.digital_video_gridview);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be a BaseActivity, or this cast throws ClassCastException.
        mBaseActivity = (BaseActivity) getActivity();
        mContentVideoAdapter = new DigitalContentVideoAdapter(mBaseActivity, true);
        mGridView.setAdapter(mContentVideoAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mBaseActivity, DigitalContentVideoActivity.class);
                Bundle bundle = new Bundle();
                // The grid has no header, so position indexes the adapter's list directly; each
                // item must be Parcelable for this cast to succeed.
                bundle.putParcelable("model", (Parcelable) mContentVideoAdapter.getListData().get(position));
                bundle.putString("teaching_id",mParam1);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    public void refreshData(boolean isShowProgress) {
        super.refreshData(isShowProgress);

        if (isShowProgress) {
            mBaseActivity.showProgressDialog(R.string.loading);
        }
        // Each call stores its new Subscription, which onDestroy cancels.
        mSubscription = ApiHelper.getApiService().getTeachingContentInfo(
                mParam1,
                "V",
                mBaseActivity.getUser_2().apiToken.token
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<TeachingContentModel>>(getContext(), true) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onNext(List<TeachingContentModel> contentModels) {
                        // A null reply leaves the grid unchanged; an empty one shows the no-data
                        // toast, and the adapter still receives the empty list.
                        if(contentModels == null) return;
                        if(contentModels.size() == 0){
                            Tool.toastMsg(mBaseActivity,getString(R.string.digital_not_data_msg_string));
                        }
                        mContentVideoAdapter.setListData(contentModels);
                    }
                });
    }


    @Override
    public void onDestroy() {
        // A reply still on its way must not reach a fragment that is gone.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
