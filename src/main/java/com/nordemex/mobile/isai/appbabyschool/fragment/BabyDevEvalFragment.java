/*
 * Shows a menu of five development-evaluation buttons and routes each tap to a screen chosen by
 * the signed-in user's level. onClick stores the target in toFragment, and goNextFragment swaps it
 * into the content frame. For parents, the trait and intelligent buttons first fetch the child
 * list. With exactly one child, an activity is started directly; otherwise the list fragment is
 * set in onNext and committed from onCompleted. The user id, school id and token cached in
 * onActivityCreated must be set before any click, because onClick and getChildrenList read them.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BabyIntelligentDevDtlActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.BabyTraitDevDtlActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.BabyTraitDevResultActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.vo.BabyStudent;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.io.Serializable;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BabyDevEvalFragment extends BaseFragment implements View.OnClickListener{

    public static BabyDevEvalFragment newInstance() {
        BabyDevEvalFragment fragment = new BabyDevEvalFragment();
        return fragment;
    }

    public BabyDevEvalFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_baby_dev_eval, container, false);

        //绑定内容区域UI事件
        view.findViewById(R.id.btn_baby_daily_record).setOnClickListener(this);
        view.findViewById(R.id.btn_baby_growth_check).setOnClickListener(this);
        view.findViewById(R.id.btn_baby_trait_development).setOnClickListener(this);
        view.findViewById(R.id.btn_baby_intelligent_development).setOnClickListener(this);
        view.findViewById(R.id.btn_baby_learning_assessment).setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host activity's user is read once here; later clicks reuse these cached values
        // instead of reading them again.
        mHeaderLeftBtn.setBackgroundResource(R.drawable.btn_header_menu_baby_bg);

        mBaseActivity = getBaseActivity();
        mUserId = mBaseActivity.getUser_2().userId;
        mSchoolId = mBaseActivity.getUser_2().schoolId;
        mApiToken = mBaseActivity.getUser_2().apiToken.token;

        setHeaderTitle(getString(R.string.title_fragment_baby_dev_eval));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Clears any secondary-menu callback on the host, which this code casts to MainActivity,
        // so menu picks no longer reach a paused screen.
        if (getActivity() != null) ((MainActivity) getActivity()).removeSecondaryMenuCallback();
    }


    private BaseActivity mBaseActivity;
    private long mUserId;
    private int mSchoolId;
    private String mApiToken;
    private Subscription mSubscription;

    @Override
    public void onClick(View view) {
        int resId = view.getId();
        int userLevel = mBaseActivity.getUser_2().userLevel;

        // Resets the target so an earlier click's fragment is never reopened. On the parent trait
        // and intelligent paths it stays null, so the goNextFragment call at the end does nothing
        // and navigation waits for the child list.
        toFragment = null;
        switch (resId) {
            case R.id.btn_baby_daily_record:
                // Directors and teachers get the management view and parents the parent view. Any
                // other level leaves the target null, so the tap does nothing.
                if (userLevel == User.LEVEL_DIRECTOR
                        || userLevel == User.LEVEL_TEACHER) {
                    toFragment = HealthMgrFragment.newInstance(true);
                } else if (userLevel == User.LEVEL_PARENT) {
                    toFragment = ParentHealthFragment.newInstance(true);
                }

                break;
            case R.id.btn_baby_growth_check:
                // True only for LEVEL_PARENT. The variable is scoped to the whole switch, so the
                // learning-assessment case assigns it again rather than declaring it.
                boolean forParent = userLevel == User.LEVEL_PARENT;
                toFragment = BabyGrowthCheckFragment.newInstance(forParent);

                break;
            case R.id.btn_baby_trait_development:
                if (userLevel == User.LEVEL_PARENT) {
                    getChildrenList(0);
                } else {
                    toFragment = BabyTraitDevFragment.newInstance(false);
                }

                break;
            case R.id.btn_baby_intelligent_development:
                if (userLevel == User.LEVEL_PARENT) {
                    getChildrenList(1);
                } else {
                    toFragment = BabyIntelligentDevFragment.newInstance(false);
                }

                break;
            case R.id.btn_baby_learning_assessment:
                forParent = userLevel == User.LEVEL_PARENT;
                toFragment = BabyLearningAssessmentFragment.newInstance(forParent);

                break;
        }

        goNextFragment();
    }

    private Fragment toFragment;

    /**
     * dataType is both sent to getBabyList and used in onNext to pick the branch: 0 for trait
     * development, 1 for intelligent development. The subscription is kept so onDestroyView can
     * cancel it.
     */
    private void getChildrenList(final int dataType) {
        mSubscription = ApiHelper.getApiService().getBabyList(mSchoolId, mUserId, dataType, mApiToken, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<BabyStudent>>(getContext(), true) {

                    @Override
                    public void onCompleted() {
                        super.onCompleted();

                        // Runs after onNext, so a list fragment set there is committed now. When
                        // an activity was started instead, toFragment is still null from onClick
                        // and nothing happens.
                        goNextFragment();
                    }

                    @Override
                    public void onNext(List<BabyStudent> babyStudents) {
                        // A null list leaves toFragment null, so onCompleted navigates nowhere.
                        if (babyStudents == null) return;

                        switch (dataType) {
                            case 0:
                                // Only exactly one child skips the list screen. Zero or several
                                // children, for example size 0 or 3, open the parent-mode list
                                // fragment instead.
                                if (babyStudents.size() == 1) {
                                    BabyStudent babyStudent = babyStudents.get(0);
                                    Intent intent;
                                    // A finished questionnaire (isAnswerFinish above 0) opens the
                                    // result screen with the single student. Otherwise the detail
                                    // screen gets the whole one-element list.
                                    if (babyStudent.isAnswerFinish > 0) {
                                        intent = new Intent(mBaseActivity, BabyTraitDevResultActivity.class);
                                        intent.putExtra("EXTRA_NAME_BABY_STUDENT", babyStudent);
                                    } else {
                                        intent = new Intent(mBaseActivity, BabyTraitDevDtlActivity.class);
                                        // Intent extras need a Serializable, so this cast relies
                                        // on the returned list's runtime class implementing it.
                                        intent.putExtra("EXTRA_NAME_BABY_STUDENT_LIST", (Serializable) babyStudents);
                                    }
                                    startActivity(intent);
                                } else {
                                    toFragment = BabyTraitDevFragment.newInstance(true);
                                }

                                break;
                            case 1:
                                if (babyStudents.size() == 1) {
                                    Intent intent = new Intent(mBaseActivity, BabyIntelligentDevDtlActivity.class);
                                    intent.putExtra("EXTRA_NAME_BABY_STUDENT_LIST", (Serializable) babyStudents);
                                    startActivity(intent);
                                } else {
                                    toFragment = BabyIntelligentDevFragment.newInstance(true);
                                }

                                break;
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // A child list still on its way must not navigate from a screen that is gone.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    /**
     * Replaces the content frame and adds the change to the back stack so Back returns here; a
     * null target is a no-op. The child list can arrive after the app went to the background, so
     * the change may be committed after the state was saved.
     */
    public void goNextFragment() {
        if (toFragment != null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.frame_container, toFragment);
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
        }
    }
}
