/*
 * Shows three sections of content for one selected student: a class-day list, a video grid and an
 * audio list. onResume clears the shared class and grade-day ids and calls chooseSudentData. For a
 * parent, that method fetches the student list and picks a student; for any other user, it builds
 * a model from the user itself. Either path ends in refreshData, which stores the chosen student
 * in static fields of Application and sends three requests whose results fill the three adapters.
 * Four load flags decide when CloseDialog may hide the progress dialog and stop the swipe refresh,
 * while taps on items and the more icons launch other activities.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valratro.library.ui.BaseProgressDialog;
import com.nordemex.mobile.isai.appbabyschool.Application;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.DigitalVoiceClassDayActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.DigitalVoiceOpenListActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.DigitalVoicePreviewActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.DigitalVoiceVideoDubActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.DigitalVoiceWorkActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.DigitalSelectListAdapter;
import com.nordemex.mobile.isai.appbabyschool.adapter.DigitalVoiceClassDayListAdapter;
import com.nordemex.mobile.isai.appbabyschool.adapter.DigitalVoiceDubAdapter;
import com.nordemex.mobile.isai.appbabyschool.adapter.DigitalVoiceVideoGridAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.CListView;
import com.nordemex.mobile.isai.appbabyschool.view.DigitalListView;
import com.nordemex.mobile.isai.appbabyschool.view.GridViewLayout;
import com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching.ClassGradeDayModel;
import com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching.DigitalBaseModel;
import com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching.StudentVoiceModel;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.util.List;

import org.apache.calcite.linq4j.Linq4j;
import org.apache.calcite.linq4j.function.Predicate1;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The fragment is its own OnTouchListener, so a single onTouch serves the class list and both more
 * icons, branching on the view id.
 */
public class DigitalVoiceFragment extends BaseFragment implements View.OnTouchListener {

    private ScrollView mScrollView;
    private ImageView mVideoMore;
    private ImageView mAudioMore;
    private BaseActivity mBaseActivity;
    private PopupWindow popupWindow;
    private GridView mGridViewVideo;
    private DigitalListView listViewClass;
    private DigitalListView listViewAudio;
    private CListView mClistViewClass;
    private CListView mClistViewAudio;
    private GridViewLayout mGridViewLayout;
    private DigitalVoiceClassDayListAdapter voiceClassDayListAdapter;
    private DigitalVoiceVideoGridAdapter mVoiceVideoGridAdapter;
    private DigitalVoiceDubAdapter mVoiceAudioListAdapter;
    private DigitalSelectListAdapter studentListAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Holds the student list from the last parent fetch; showPopview hands it to a fresh picker
     * adapter, and it stays null until a fetch delivers a list.
     */
    private List<DigitalBaseModel> listStudent;
    /**
     * Each flag is set false when its load starts and true in that request's onCompleted;
     * CloseDialog acts only when all four are true.
     */
    private boolean isLoadStudent;
    private boolean isLoadClass;
    private boolean isLoadV;
    private boolean isLoadA;
    protected RelativeLayout mHeaderLayout;

    public static DigitalVoiceFragment newInstance() {

        return new DigitalVoiceFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These selection fields are static on Application and outlive this fragment, so resetting
        // the id to 0 makes chooseSudentData pick the first student instead of one chosen by an
        // earlier instance.
        Application.currentSelectUserId = Long.valueOf(0);
        Application.currentSelectUserName = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_digital_voice, container, false);
        mScrollView = ((ScrollView) view.findViewById(R.id.digital_voice_main_scrollview));
        mVideoMore = ((ImageView) view.findViewById(R.id.digital_voice_main_videomore));
        mAudioMore = ((ImageView) view.findViewById(R.id.digital_voice_main_audiomore));
        mClistViewClass = ((CListView) view.findViewById(R.id.digital_voice_class_clist));
        mClistViewAudio = ((CListView) view.findViewById(R.id.digital_voice_main_audio_clistview));
        mGridViewLayout = ((GridViewLayout) view.findViewById(R.id.digital_voice_video_gridview_layout));
        // Adapters and click listeners are attached to these inner list and grid views, not to
        // their CListView and GridViewLayout wrappers, in onActivityCreated.
        listViewClass = mClistViewClass.getListView();
        listViewAudio = mClistViewAudio.getListView();
        listViewClass.setDividerHeight(0);
        mGridViewVideo = mGridViewLayout.getGridView();
        mSwipeRefreshLayout = view.findViewById(R.id.digital_voice_main_refreshlayout);

        // A swipe reloads from the student step, so the selected student is resolved again before
        // the three sections are fetched.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                chooseSudentData();
            }
        });

        // All three touch listeners route to onTouch in this fragment.
        listViewClass.setOnTouchListener(this);
        mVideoMore.setOnTouchListener(this);
        mAudioMore.setOnTouchListener(this);

        mHeaderLayout = (RelativeLayout) view.findViewById(R.id.inc_header_relativelayout);
        mHeaderLayout.setBackgroundColor(getResources().getColor(R.color.voice_header_bg_color));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // mBaseActivity is first assigned here; everything below, and every later request, reads
        // the current user from it.
        mBaseActivity = getBaseActivity();
        // The value -1 as an ARGB int is 0xFFFFFFFF, opaque white.
        getHeaderTitleView().setTextColor(-1);
        setHeaderLeftBtnBgResId(R.drawable.btn_header_menu_wh);

        mGridViewVideo.setNumColumns(3);
        mGridViewVideo.setHorizontalSpacing(Tool.transDP2PX(mBaseActivity, 5));

        // Only parent accounts get the right header button that opens the student picker; other
        // users are shown their own data in chooseSudentData.
        if (mBaseActivity.getUser_2().userLevel == User.LEVEL_PARENT) {
            Button button = getHeaderRightBtn();
            button.setBackgroundResource(R.drawable.btn_header_right);
            button.setVisibility(View.VISIBLE);
            button.setText("");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPopview(view);
                }
            });

        }

        voiceClassDayListAdapter = new DigitalVoiceClassDayListAdapter(mBaseActivity);
        listViewClass.setPullLoadEnable(false);
        listViewClass.setPullRefreshEnable(false);
        listViewClass.setAdapter(voiceClassDayListAdapter);
        listViewClass.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Positions from this list are one past the data index, so tapping position 1
                // opens the first class-day item; the audio list below applies the same shift, the
                // video grid does not.
                classViewItemClick(i - 1);
            }
        });

        mVoiceVideoGridAdapter = new DigitalVoiceVideoGridAdapter(mBaseActivity);
        mGridViewVideo.setAdapter(mVoiceVideoGridAdapter);
        mGridViewVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                StudentVoiceModel model = mVoiceVideoGridAdapter.getListData().get(i);
                onListItemClick(model);
            }
        });

        // The same "A" value is the content type of the audio request in refreshData, and the user
        // level is handed to the adapter as well.
        mVoiceAudioListAdapter = new DigitalVoiceDubAdapter(mBaseActivity, "A", mBaseActivity.getUser_2().userLevel);

        listViewAudio.setPullLoadEnable(false);
        listViewAudio.setPullRefreshEnable(false);
        listViewAudio.setAdapter(mVoiceAudioListAdapter);
        listViewAudio.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                StudentVoiceModel model = mVoiceAudioListAdapter.getListData().get(i - 1);
                onListItemClick(model);
            }
        });
    }

    /**
     * Each call inflates a new picker view with a new adapter filled from listStudent. The window
     * is sized 330 by 375 pixels and shown 20 pixels below the header button.
     */
    private void showPopview(View view) {
        LayoutInflater layoutInflater = mBaseActivity.getLayoutInflater();
        View popupView = layoutInflater.inflate(R.layout.digital_voice_popview_layout, null);
        ListView selectListView = (ListView) popupView.findViewById(R.id.digital_voice_selectuser_listview);

        studentListAdapter = new DigitalSelectListAdapter(mBaseActivity);
        selectListView.setAdapter(studentListAdapter);
            // The popup window is created once, and each call gives it the newly inflated view,
            // so listStudent and the click listener below apply to the view that is displayed.
            if (popupWindow == null) {
                popupWindow = new PopupWindow(popupView, 330, 375);
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F8F8F8")));
                popupWindow.setOutsideTouchable(false);
                popupWindow.setFocusable(true);
            }
            popupWindow.setContentView(popupView);
            popupWindow.showAsDropDown(view,0,20);

        studentListAdapter.setListData(listStudent);

        selectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                popupWindow.dismiss();
                // The click index comes from the displayed list and is read through
                // studentListAdapter, the adapter of the view being shown.
                DigitalBaseModel model = studentListAdapter.getListData().get(i);
                // refreshData moves the whole screen to the tapped student, including the header
                // title and the stored selection.
                refreshData(model);
            }
        });

    }

    /**
     * Picks the target screen from the user level and two model flags. A non-parent with is_dub
     * true opens the work screen. Otherwise, is_dub true with ishavedub false opens the dub
     * screen, and every other case opens the preview; for example, a parent on an item with both
     * flags true gets the preview.
     */
    private void onListItemClick(StudentVoiceModel model) {

        // Clearing first leaves the shared class and grade-day ids empty when the next screen
        // starts.
        ClearClassAndGradeDay();
        Intent intent;
        if (mBaseActivity.getUser_2().userLevel != User.LEVEL_PARENT && model.is_dub) {

            intent = new Intent(mBaseActivity, DigitalVoiceWorkActivity.class);
        } else {
            if (!model.ishavedub && model.is_dub) {
                intent = new Intent(mBaseActivity, DigitalVoiceVideoDubActivity.class);
            } else {
                intent = new Intent(mBaseActivity, DigitalVoicePreviewActivity.class);
            }
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("model", model);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Resolves which student's data is shown. isLoadStudent is cleared before the request, and
     * refreshData runs from onNext before onCompleted sets it true, so no section request can
     * close the dialog before the student fetch finishes.
     */
    private void chooseSudentData() {
        isLoadStudent = false;
        BaseProgressDialog.showDialog(mBaseActivity, R.string.loading);
        if (mBaseActivity.getUser_2().userLevel == User.LEVEL_PARENT) {

            ApiHelper.getApiService().getStudentInfo(mBaseActivity.getUser_2().userId, mBaseActivity.getUser_2().schoolId, mBaseActivity.getUser_2().apiToken.token)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<List<DigitalBaseModel>>(getContext(), true) {
                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                            isLoadStudent = true;
                            CloseDialog();
                        }

                        @Override
                        public void onNext(List<DigitalBaseModel> list) {

                            if (list == null) {
                                return;
                            }
                            if (list.size() == 0) {
                                Tool.toastMsg(mBaseActivity, getString(R.string.digital_not_data_msg_string));
                            }
                            listStudent = list;
                            // With no students refreshData never runs, so the three section flags
                            // are set true here to let this request's onCompleted close the dialog
                            // on its own.
                            if (list.size() == 0) {
                                isLoadClass = true;
                                isLoadA = true;
                                isLoadV = true;
                                return;
                            }

                            // An id of 0 means no student has been chosen yet (onCreate resets it
                            // to 0), so the first student in the list is shown. An empty list has
                            // already returned above.
                            if (Application.currentSelectUserId == 0) {
                                refreshData(listStudent.get(0));
                            } else {

                                // Otherwise the previously chosen student is looked up by matching
                                // item_id against the stored numeric id as a string, e.g. id 42
                                // matches item_id "42". If that student is no longer in the list,
                                // firstOrDefault yields null and the first student is shown.
                                DigitalBaseModel model = Linq4j.asEnumerable(listStudent).where(new Predicate1<DigitalBaseModel>() {
                                    @Override
                                    public boolean apply(DigitalBaseModel digitalBaseModel) {
                                        return digitalBaseModel.item_id.equals(String.valueOf(Application.currentSelectUserId));
                                    }
                                }).firstOrDefault();
                                if (model == null) {
                                    model = listStudent.get(0);
                                }
                                refreshData(model);
                            }
                        }
                    });
        } else {
            // A non-parent user sees only their own data: the flag is set at once because nothing
            // is fetched, and the model is built from the user's id and name.
            isLoadStudent = true;
            DigitalBaseModel model = new DigitalBaseModel();
            model.item_id = String.valueOf(mBaseActivity.getUser_2().userId);
            model.item_name = mBaseActivity.getUser_2().name;
            refreshData(model);
        }
    }

    /**
     * Switches the screen to the given student and starts the three section requests without
     * waiting for one another. The three section flags are cleared first, so the dialog stays up
     * until all three have completed.
     */
    private void refreshData(DigitalBaseModel model) {
        isLoadClass = false;
        isLoadA = false;
        isLoadV = false;
        BaseProgressDialog.showDialog(mBaseActivity, R.string.loading);
        setHeaderTitle(model.item_name);
        // model.item_id must be a decimal string, because Long.valueOf throws on anything else;
        // for example "42" is stored as 42.
        Application.currentSelectUserId = Long.valueOf(model.item_id);
        Application.currentSelectUserName = model.item_name;

        mClistViewClass.resetView();
        mClistViewAudio.resetView();
        mGridViewLayout.resetView();
        // The class-day request is keyed on the student id just stored, not on the logged-in user.
        ApiHelper.getApiService().getVoiceClassInfo(Application.currentSelectUserId, mBaseActivity.getUser_2().schoolId, mBaseActivity.getUser_2().apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<ClassGradeDayModel>>(getContext(), true) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        isLoadClass = true;
                        CloseDialog();
                    }

                    @Override
                    public void onNext(List<ClassGradeDayModel> list) {
                        if (list == null) {
                            return;
                        }
                        if (list.size() == 0) {
                           // An empty result shows the empty view, and setListData still runs with
                           // the empty list afterwards.
                           mClistViewClass.setEmptyView();
                        }

                        voiceClassDayListAdapter.setListData(list);
                        listViewClass.setListViewHeightBasedOnChildren();
                    }
                });

        // Both content requests send the class and grade-day ids from Application together with
        // the user level. They differ only in the "V" or "A" content type and in which adapter
        // receives the result.
        ApiHelper.getApiService().getVoiceContentInfo(mBaseActivity.getUser_2().userLevel, Application.currentSelectUserId, mBaseActivity.getUser_2().schoolId, Application.currentSelectClassId, Application.currentSelectGradeDayId, "V", 0, 3, mBaseActivity.getUser_2().apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<StudentVoiceModel>>(getContext(), true) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        isLoadV = true;
                        CloseDialog();
                    }

                    @Override
                    public void onNext(List<StudentVoiceModel> list) {
                        if (list == null) {
                            return;
                        }
                        if (list.size() == 0) {
                            mGridViewLayout.setEmptyView();
                        }
                        mVoiceVideoGridAdapter.setListData(list);
                    }
                });

        ApiHelper.getApiService().getVoiceContentInfo(mBaseActivity.getUser_2().userLevel, Application.currentSelectUserId, mBaseActivity.getUser_2().schoolId, Application.currentSelectClassId, Application.currentSelectGradeDayId, "A", 0, 3, mBaseActivity.getUser_2().apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<StudentVoiceModel>>(getContext(), true) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        isLoadA = true;
                        CloseDialog();
                    }

                    @Override
                    public void onNext(List<StudentVoiceModel> list) {
                        if (list == null) {
                            return;
                        }
                        if (list.size() == 0) {
                            mClistViewAudio.setEmptyView();
                        }
                        mVoiceAudioListAdapter.setListData(list);
                        listViewAudio.setListViewHeightBasedOnChildren();
                    }
                });

    }

    /**
     * i has already been shifted down by one in the listener. The class id goes into Application
     * as well as into the intent, and onResume clears it again when this fragment returns.
     */
    private void classViewItemClick(int i) {

        ClassGradeDayModel model = voiceClassDayListAdapter.getListData().get(i);
        Application.currentSelectClassId = model.item_id;

        Intent intent = new Intent(mBaseActivity, DigitalVoiceClassDayActivity.class);
        intent.putExtra("class_id", model.item_id);
        intent.putExtra("class_name", model.item_name);
        intent.putExtra("class_day", model.grade_day);
        startActivity(intent);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // The class list case does nothing. Returning false in every case leaves the touch event
        // to the view's own handling, so item clicks on the list still fire.
        switch (v.getId()) {
            case R.id.digital_voice_class_clist:
                break;
            case R.id.digital_voice_main_videomore:
                moreClick("V");
                break;
            case R.id.digital_voice_main_audiomore:
                moreClick("A");
                break;
        }
        return false;
    }

    /**
     * content_type is "V" from the video icon or "A" from the audio icon, the same codes the
     * content requests in refreshData use.
     */
    private void moreClick(String content_type) {

        ClearClassAndGradeDay();
        Intent intent = new Intent(mBaseActivity, DigitalVoiceOpenListActivity.class);
        intent.putExtra("content_type", content_type);
        startActivity(intent);
    }

    /**
     * Resets the shared class and grade-day selection; it is called before leaving this screen for
     * an item or a more list, and on every resume.
     */
    public void ClearClassAndGradeDay() {
        Application.currentSelectClassId = "";
        Application.currentSelectGradeDayId = "";
    }

    @Override
    public void onResume() {

        // Clearing comes before chooseSudentData because the content requests in refreshData read
        // these ids, so they are sent empty.
        ClearClassAndGradeDay();
        chooseSudentData();
        super.onResume();
    }

    // Closes the progress dialog only once all pending requests have completed
    private void CloseDialog() {
        // Every onCompleted calls this method, so the dialog and the swipe spinner stop only on
        // the last of the four completions, whatever order they arrive in.
        if (isLoadStudent && isLoadClass && isLoadA && isLoadV) {
            BaseProgressDialog.closeDialog();
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }
}
