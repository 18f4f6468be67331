/*
 * Fetches a URL for the logged-in user's school and opens it in an external app, then leaves this
 * screen once the user comes back. onActivityCreated starts the request; onNext shows a no-data
 * toast for an empty result, otherwise launches an ACTION_VIEW intent if some activity can handle
 * it. onStop sets mNeedInit, and the next onResume then calls back on the activity. onDetach
 * cancels a request still in flight.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class YkceUrlFragment extends BaseFragment {

    private BaseActivity mBaseActivity;
    /**
     * False until the first onStop; after that any resume of this fragment closes the screen.
     */
    private boolean mNeedInit;
    /**
     * Kept so onDetach can cancel a request that has not returned.
     */
    private Subscription mSubscription;

    public static YkceUrlFragment newInstance() {
        YkceUrlFragment fragment = new YkceUrlFragment();
        return fragment;
    }

    public YkceUrlFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ykce_url, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBaseActivity = (BaseActivity) getActivity();

        setHeaderTitle(getString(R.string.title_fragment_yukuang_url));

        // The logged-in user's id, school id and API token are the three inputs of the request.
        long user_id = mBaseActivity.getUser_2().userId;
        int schoolId = mBaseActivity.getUser_2().schoolId;
        String api_token = mBaseActivity.getUser_2().apiToken.token;
        mSubscription = ApiHelper.getApiService().getYkceUrl(schoolId, user_id, api_token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<String>(mBaseActivity, true) {
                    @Override
                    public void onNext(String s) {
                        // An empty or null result shows a toast and opens nothing.
                        if (TextUtils.isEmpty(s)) {
                            Tool.toastMsg(mBaseActivity, R.string.no_data);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
                            // NEW_TASK starts the viewer in its own task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The intent is launched only when at least one activity resolves it;
                            // with none, nothing is opened and no message is shown.
                            List<ResolveInfo> resInfo = mBaseActivity.getPackageManager().queryIntentActivities(intent, 0);
                            if (resInfo.size() > 0) {
                                startActivity(intent);
                            }
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning after the external page was opened closes this screen
        if (mNeedInit) {
            mBaseActivity.onBackPressed();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Set on any stop, including the one caused by the external page opening, so the following
        // resume goes back.
        mNeedInit = true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        // Unsubscribing stops a pending request from delivering onNext after the fragment is
        // detached.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        super.onDetach();
    }
}
