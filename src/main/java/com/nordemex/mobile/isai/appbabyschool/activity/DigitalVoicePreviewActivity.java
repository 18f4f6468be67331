/*
 * Plays a lesson item, audio or video, with a student's dub laid over it, and lets the user
 * submit, voice-check and review that dub. onNewIntent reads the item and its takes from the
 * intent, sets up one original player plus a separate dub player, and initViewByData picks the
 * submit, voice-check, result or list view from the item's flags. Submitting merges the local
 * takes into one wav, uploads the merged file and each take, posts their server URLs, deletes the
 * local files and reloads the item. A voice check runs each take through the speech recogniser in
 * order and then submits or posts the heard text. During playback the original player reports its
 * position, and playDub swaps volume between original and dub at each take's time window.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valratro.library.category.CustomMediaPlayer;
import com.valratro.library.ui.BaseProgressDialog;
import com.valratro.library.ui.BaseSegment;
import com.valratro.library.ui.CustomMusicPlayerView;
import com.valratro.library.ui.CustomVideoView;
import com.valratro.library.utils.CommonUtil;
import com.valratro.library.utils.FileUtil;
import com.valratro.library.xinterface.CustomMdeiaPlayerDurationListener;
import com.valratro.library.xinterface.CustomerMediaPlayerButtonListener;
import com.valratro.library.xinterface.CustomerMediaPlayerListener;
import com.nordemex.mobile.isai.appbabyschool.Application;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.DigitalVoiceDubAdapter;
import com.nordemex.mobile.isai.appbabyschool.adapter.DigitalVoiceResultAdapter;
import com.nordemex.mobile.isai.appbabyschool.adapter.PickPicListAdapter;
import com.nordemex.mobile.isai.appbabyschool.domain.repository.impl.UserDubDetlRepositoryImpl;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.MergeWavModel;
import com.nordemex.mobile.isai.appbabyschool.utils.QiniuUploadHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.ResultCodeTable;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.utils.WavMergeUtil;
import com.nordemex.mobile.isai.appbabyschool.view.DigitalListView;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching.DigitalBaseModel;
import com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching.StudentDubDetlModel;
import com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching.StudentVoiceModel;
import com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching.TeacherWorkModel;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.calcite.linq4j.Linq4j;
import org.apache.calcite.linq4j.function.FloatFunction1;
import org.apache.calcite.linq4j.function.Predicate1;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as listener for the original player's play and pause buttons, its position ticks and its
 * completion, as well as for this screen's own buttons.
 */
public class DigitalVoicePreviewActivity extends DigitalBaseActivity implements View.OnClickListener, CustomerMediaPlayerButtonListener,
        CustomMdeiaPlayerDurationListener, CustomerMediaPlayerListener{
    private LinearLayout mCheckBoxLayout;
    private LinearLayout mIndLayout;
    private LinearLayout mIndResultLayout;
    private LinearLayout mPlayerLayout;
    private LinearLayout mSubmitLayout;
    private RelativeLayout mLayoutAudioTop;
    private CustomMusicPlayerView mMusicPlayer;
    private LinearLayout mVideoLayout;
    private CustomVideoView mVideoView;
    private ImageView imageViewStar01;
    private ImageView imageViewStar02;
    private ImageView imageViewStar03;
    private TextView mTextViewSelect;
    private TextView mTextViewName;
    private TextView mTextViewFinish;
    private TextView mTextIndNumber;
    private TextView mTextInd;
    private TextView mTextDub;
    private Button mBtnSubmit;
    private ImageButton mBtnCheckBox;
    private DigitalListView mListView;
    private DigitalListView mResultListView;
    private DigitalVoiceDubAdapter mVoiceListAdapter;
    private DigitalVoiceResultAdapter mVoiceResultAdapter;
    /**
     * The item on show; a list row click replaces it, and submit and voice-check results update
     * its flags and URLs in place.
     */
    private StudentVoiceModel contentModel;
    /**
     * The per-line takes of the current item; null means they still have to be fetched from the
     * server when the item is a dub.
     */
    private List<StudentDubDetlModel> listDetlModel;
    private BaseSegment mBaseSegment;
    /**
     * Voice checks the server says remain for the selected student; zero hides the checkbox that
     * asks for one on submit.
     */
    private int mSurplusNumber = 0;
    /**
     * Checkbox state: when true, submitting first runs the voice check and sends is_ind as true.
     */
    private boolean isSelect;
    /**
     * True from the start of an upload until finishProgress, so that back asks before cancelling
     * the upload.
     */
    private boolean mProcessing;
    private Long userid;
    private String userName;
    private LinearLayout mResultTitleLayout;
    private View mProgressBarLayout;
    private ProgressBar mProgressBar;
    private TextView mProgressBarTv;
    private LinearLayout mFullScreenLayout;
    /**
     * Set when the saved dub URL is only the server root, so dub playback is refused with a dialog
     * instead.
     */
    private boolean mDubDeleted;
    /**
     * Upload queue built by SubmitClick: the merged wav first, flagged isMergeAudio, then one
     * entry per take.
     */
    private ArrayList<PickPicListAdapter.Item> audioList;
    /**
     * Path of the merged wav made by initViewByData; cleared after a successful submit and deleted
     * on back.
     */
    private String outFilePath_Merger;
    private QiniuUploadHelper mQiniuUploadHelper;
    /**
     * True while the segment's second tab is chosen: the original plays at full volume and playDub
     * does nothing.
     */
    private boolean isOriPlay = false;
    /**
     * Start and end of the take window playDub last entered, in the units Tool.getDurationTime
     * returns.
     */
    private int startDuratime;
    private int endDuratime;
    /**
     * Set by playDub when the current position falls inside any take's window on this tick.
     */
    private boolean isPlayingDub;
    private boolean isPlaydub = false;
    /**
     * Separate player for the dub track, kept in step with the original by seeking on play and by
     * volume swaps.
     */
    private CustomMediaPlayer cDubMediaPlayer;
    /**
     * Last volume given to the original player, 1 or 0; setVolume returns early when asked for the
     * same value.
     */
    private float oriCurrentVolum;
    private Button mBtnVoice;
    /**
     * Which of the four layouts initViewByData or the show methods last made visible.
     */
    private enum ShowViewType {
        SUBMIT_VIEW, VOICE_VIEW, RESULT_VIEW, LIST_VIEW
    }
    private ShowViewType mShowViewType;

    @Override
    public void createContentView() {
        setContentView(R.layout.activity_digital_voice_preview);
        super.createContentView();
        // 保持螢幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    /**
     * Finds every view and wires the segment and buttons; the players themselves are set up later
     * in onNewIntent.
     */
    @Override
    public void initView() {
        super.initView();
        hiddenHeaderRightBtn();

        mTextViewSelect = (TextView) findViewById(R.id.digital_voice_submit_textNumber);
        mTextViewFinish = (TextView) findViewById(R.id.digital_voice_dub_txtFinish);
        mBtnCheckBox = (ImageButton) findViewById(R.id.digital_voice_submit_checkbox);
        mTextViewName = (TextView) findViewById(R.id.digital_voice_dub_txtname);
        mTextDub = (TextView) findViewById(R.id.digital_voice_txt_dub);
        mTextInd = (TextView) findViewById(R.id.digital_voice_txt_identify);
        mCheckBoxLayout = (LinearLayout) findViewById(R.id.digital_voice_submit_checkbox_layout);
        mIndLayout = (LinearLayout) findViewById(R.id.digital_voice_ind_layout);
        mIndResultLayout = (LinearLayout) findViewById(R.id.digital_voice_indresult_layout);
        mPlayerLayout = (LinearLayout) findViewById(R.id.digital_voice_player_layout);
        mSubmitLayout = (LinearLayout) findViewById(R.id.digital_voice_submit_layout);
        mLayoutAudioTop = (RelativeLayout) findViewById(R.id.digital_voice_dub_audio_toplayout);
        mVideoView = (CustomVideoView) findViewById(R.id.digital_voice_videoview);
        mMusicPlayer = (CustomMusicPlayerView) findViewById(R.id.digital_voice_audioplayer);
        mTextIndNumber = (TextView) findViewById(R.id.digital_voice_ind_txtnumber);
        mBtnSubmit = (Button) findViewById(R.id.digital_voice_dub_submit_but);
        mBtnVoice = (Button) findViewById(R.id.digital_voice_ind_btn);
        mVideoLayout = (LinearLayout) findViewById(R.id.digital_voice_video_layout);
        mFullScreenLayout = (LinearLayout) findViewById(R.id.digital_voice_fullscreen_layout);
        mListView = (DigitalListView) findViewById(R.id.digital_voice_player_listview);
        mResultListView = (DigitalListView) findViewById(R.id.digital_voice_indresult_listview);

        mResultTitleLayout = (LinearLayout) findViewById(R.id.digital_voice_result_title_layout);
        imageViewStar01 = (ImageView) findViewById(R.id.digital_voice_big_star01);
        imageViewStar02 = (ImageView) findViewById(R.id.digital_voice_big_star02);
        imageViewStar03 = (ImageView) findViewById(R.id.digital_voice_big_star03);

        mProgressBarLayout = findViewById(R.id.digital_voice_submit_framelayout);
        mProgressBar = (ProgressBar) findViewById(R.id.digital_voice_pb);
        mProgressBarTv = (TextView) findViewById(R.id.digital_voice_pb_tv);

        mBaseSegment = (BaseSegment) findViewById(R.id.digital_voice_segment);
        mBaseSegment.setOnSegmentViewClickListener(new BaseSegment.onSegmentViewClickListener() {
            @Override
            public void onSegmentViewClick(View v, int position) {
                // Tab 0 is dub mode: setVolume(0) mutes the original and turns the dub up, and a
                // deleted dub is reported at once.
                if (position == 0) {
                    setVolume(0);
                    isOriPlay = false;

                    if (mDubDeleted) {
                        showSystemUpdateDialog();
                    }

                } else {
                    // Tab 1 plays the original only; setVolume(1) turns the original up and mutes
                    // the dub.
                    setVolume(1);
                    isOriPlay = true;
                }
            }
        });

        mBtnSubmit.setOnClickListener(this);
        mBtnCheckBox.setOnClickListener(this);
        mBtnVoice.setOnClickListener(this);
    }

    /**
     * Takes the item, its takes and an optional work record from the intent, then builds the
     * players and the view.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        contentModel = intent.getParcelableExtra("model");
        listDetlModel = intent.getParcelableArrayListExtra("listmodel");
        TeacherWorkModel workModel = intent.getParcelableExtra("workmodel");

        // Without a work record the student comes from the app-wide selection; with one, the
        // student and the saved dub URL come from that record.
        if (workModel == null) {
            userid = Application.currentSelectUserId;
            userName = Application.currentSelectUserName;
        } else {
            userid = Long.valueOf(workModel.item_id);
            userName = workModel.item_name;
            contentModel.uservoice_url = workModel.uservoice_url;
        }

        // Starts at 1 so that a first setVolume(1) is skipped while setVolume(0) takes effect.
        oriCurrentVolum = 1;

        mTextViewName.setText(contentModel.item_name);
        mTextDub.setVisibility(contentModel.is_dub ?  View.VISIBLE : View.GONE );
        mTextInd.setVisibility(contentModel.is_voice ?  View.VISIBLE : View.GONE );

        // The dub player starts playing as soon as a source is given to it in initViewByData.
        cDubMediaPlayer = new CustomMediaPlayer(this);
        cDubMediaPlayer.setAutoPlay(true);

        // Type "A" is audio and uses the music player; any other type uses the video view. The
        // unused player field is nulled, which onDestroy and setVolume check for.
        if (contentModel.content_type.equals("A")) {
            mVideoView = null;
            mVideoLayout.setVisibility(View.GONE);
            mLayoutAudioTop.setVisibility(View.VISIBLE);
            mMusicPlayer.setmPlayerVideoListener(this);
            mMusicPlayer.setMdeiaPlayerDurationListener(this);
            mMusicPlayer.playerStart(contentModel.content_url);
            mMusicPlayer.setCustomerMusicPlayerButtonListener(this);

        } else {
            mMusicPlayer = null;
            mVideoLayout.setVisibility(View.VISIBLE);
            mLayoutAudioTop.setVisibility(View.GONE);
            mVideoView.setImageUrl(contentModel.content_url + "?vframe/jpg/offset/1|imageView2/0/w/400");
            mVideoView.setSmallVideoViewLayout(mVideoLayout);
            mVideoView.setmPlayerVideoListener(this);
            mVideoView.setMdeiaPlayerDurationListener(this);
            mVideoView.playerVideo(contentModel.content_url, contentModel.item_name);
            mVideoView.setCustomerVideoPlayerButtonListener(this);
            // Only video items let the screen rotate with the sensor.
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR );
        }

        // 配音網址只剩下伺服器根路徑時，表示配音已被刪除
        mDubDeleted = !TextUtils.isEmpty(contentModel.uservoice_url) && contentModel.uservoice_url.equals("http://media-cdn.example/")
                ? true : false;

        initViewByData();
    }

    /**
     * Chooses what to show for contentModel and starts dub playback. When the item is a dub and
     * its takes are unknown, it fetches them in the background; the branches below still run at
     * once on the current state.
     */
    private void initViewByData() {

        // Caching is on for server dub URLs; the submit branch turns it off because it plays a
        // freshly merged local file.
        cDubMediaPlayer.setUseCache(true);

        if (listDetlModel == null && contentModel.is_dub) {
            showProgressDialog(R.string.loading);
            ApiHelper.getApiService().getContentDetlDubInfo(
                    getUser_2().userId, userid, getUser_2().schoolId, Application.currentSelectClassId, Application.currentSelectGradeDayId, contentModel.item_id, getUser_2().apiToken.token
            ).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<List<StudentDubDetlModel>>(getBaseContext(), true) {

                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                        }

                        @Override
                        public void onNext(List<StudentDubDetlModel> list) {
                            // A null reply leaves the view as it is; an empty list still goes on
                            // to showVoiceAndResultView, but without an average.
                            if (list == null)
                                return;

                            listDetlModel = list;
                            if (listDetlModel.size() != 0) {
                                // Average voice score over the takes: scores 80, 90 and 70 sum to
                                // 240, and 240 / 3 gives 80. The size check above keeps an empty
                                // list from dividing by zero.
                                float scoreCount = Linq4j.asEnumerable(listDetlModel).sum(new FloatFunction1<StudentDubDetlModel>() {
                                    @Override
                                    public float apply(StudentDubDetlModel model) {
                                        return model.voice_score;
                                    }
                                });
                                contentModel.voicescore = scoreCount / listDetlModel.size();
                            }
                            showVoiceAndResultView();
                        }

                    });
        }

        // Hidden here; showIndLayout and showIndResultLayout make the segment visible again.
        mBaseSegment.setVisibility(View.GONE);
        // A dub not yet submitted shows the submit view. This branch reads listDetlModel straight
        // away, so it relies on the takes that came with the intent.
        if (!contentModel.ishavedub && contentModel.is_dub) {
            mShowViewType = ShowViewType.SUBMIT_VIEW;
            setHeaderTitle(String.format(getResources().getString(R.string.digital_voice_submittitle_string), userName));

            getStudentVoiceSurplusNumber();

            mSubmitLayout.setVisibility(View.VISIBLE);
            mIndLayout.setVisibility(View.GONE);
            mIndResultLayout.setVisibility(View.GONE);
            mPlayerLayout.setVisibility(View.GONE);

            // The checkbox for asking a voice check only appears when the item has voice checking.
            if (!contentModel.is_voice) {
                mCheckBoxLayout.setVisibility(View.GONE);
                mTextViewFinish.setVisibility(View.VISIBLE);
            } else {
                mCheckBoxLayout.setVisibility(View.VISIBLE);
                mTextViewFinish.setVisibility(View.GONE);
            }

            cDubMediaPlayer.setUseCache(false);

            // Each take becomes one merge input with its start offset in seconds: a start time
            // that Tool.getDurationTime turns into 12500 becomes 12.5.
            List<MergeWavModel> list = new ArrayList<MergeWavModel>();

            for (StudentDubDetlModel model : listDetlModel) {
                MergeWavModel mergeWavModel = new MergeWavModel();
                mergeWavModel.file = new File(model.user_dub_url);
                mergeWavModel.starttime = (float) (Tool.getDurationTime(model.start_time) / 1000d);
                list.add(mergeWavModel);
            }

            // A new time-stamped name in the app's voice folder on each call, so earlier merges
            // are not overwritten.
            outFilePath_Merger = FileUtil.getLocalPath(this, getString(R.string.voice_path)) + "merge_" + CommonUtil.getCurrentStrDateTime("yyyyMMddHHmmss") + ".wav"; //生成临时文件名

            File outputFile = new File(outFilePath_Merger);
            try {
                WavMergeUtil.mergeWav(list, outputFile);
                // On success the dub player at the end of this method plays the merged local file;
                // on failure the URL is left as it was, and SubmitClick checks the merged file
                // exists before uploading.
                contentModel.uservoice_url = outFilePath_Merger;
            } catch (IOException e) {
                showToast("合成音檔失敗" + e.getMessage());
                e.printStackTrace();
            }
        } else if (!contentModel.is_dub) {
            mShowViewType = ShowViewType.LIST_VIEW;
            setHeaderTitle(getResources().getString(R.string.digital_voice_playertitle_string));

            mSubmitLayout.setVisibility(View.GONE);
            mIndLayout.setVisibility(View.GONE);
            mIndResultLayout.setVisibility(View.GONE);
            mPlayerLayout.setVisibility(View.VISIBLE);

            marktContentRead(contentModel.item_id);

            mVoiceListAdapter = new DigitalVoiceDubAdapter(DigitalVoicePreviewActivity.this, contentModel.content_type, getUser_2().userLevel);
            mListView.setAdapter(mVoiceListAdapter);
            mListView.setPullRefreshEnable(true);
            mListView.setPullLoadEnable(true);
            // 设置监听器
            mListView.setXListViewListener(new XListView.IXListViewListener() {
                @Override
                public void onRefresh() {
                    refreshListData(true);
                }

                @Override
                public void onLoadMore() {
                    refreshListData(false);
                }

            });
            // 为mListView添加点击事件
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // 取得所点击的项目（第0项为列表头）
                    contentModel = mVoiceListAdapter.getListData().get(position - 1);
                    OnListItemClick();

                }
            });

            // First page, starting from the item's own row number.
            refreshListData(true);
        }

        // An empty URL or a dub removed on the server leaves the dub player idle.
        if (!TextUtils.isEmpty(contentModel.uservoice_url) && !mDubDeleted) {
            cDubMediaPlayer.startPlayer(contentModel.uservoice_url);
        }
    }

    /**
     * Drops the previous item's takes before passing the newly chosen contentModel to
     * openActivityInfo and marking it read.
     */
    private void OnListItemClick() {
        listDetlModel = null;
        openActivityInfo(contentModel);
        marktContentRead(contentModel.item_id);
    }

    /**
     * Asks the server how many voice checks are left for the app-wide selected student and fills
     * both count labels with that number.
     */
    private void getStudentVoiceSurplusNumber() {
        ApiHelper.getApiService().getStudentVoiceSurplusNumber(
                Application.currentSelectUserId, getUser_2().apiToken.token
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<Integer>(getBaseContext(), false) {
                    @Override
                    public void onNext(Integer i) {
                        mSurplusNumber = i;
                        if (mSurplusNumber == 0) {
                            mBtnCheckBox.setVisibility(View.GONE);
                        } else {
                            mBtnCheckBox.setVisibility(View.VISIBLE);
                        }
                        mTextViewSelect.setText(String.format(getResources().getString(R.string.digital_voice_submit_ind_string), mSurplusNumber));
                        mTextIndNumber.setText(String.format(getResources().getString(R.string.digital_voice_ind_number_string), mSurplusNumber));
                    }
                });
    }

    /**
     * Loads one page of items. A refresh restarts at the current item's row_num and replaces the
     * adapter's rows, while load-more appends. Each reply moves mListStartIndex forward by the
     * number of rows returned.
     */
    public void refreshListData(final boolean isRefresh) {

        if (isRefresh) {
            mListStartIndex = contentModel.row_num;
        }
        ApiHelper.getApiService().getVoiceContentInfo(
                getUser_2().userLevel, Application.currentSelectUserId, getUser_2().schoolId, Application.currentSelectClassId,
                Application.currentSelectGradeDayId, contentModel.content_type, mListStartIndex, pageItemCount, getUser_2().apiToken.token
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<StudentVoiceModel>>(this, true) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // Stops both the refresh and the load-more indicators, whichever one
                        // started this request.
                        onLoad();
                    }

                    @Override
                    public void onNext(List<StudentVoiceModel> list) {
                        if (list == null)
                            return;
                        if (list.size() == 0) {
                            // An empty page is announced, but a refresh with it still clears the
                            // list below.
                            Tool.toastMsg(getApplicationContext(), getString(R.string.digital_voice_lastlist_string));
                        }
                        int startIdx = list.size();
                        mListStartIndex += startIdx;

                        if (isRefresh) {
                            mVoiceListAdapter.setListData(list);
                        } else {
                            mVoiceListAdapter.addListData(list);
                        }

                        int count = mVoiceListAdapter.getCount();
                        // More can load only after a full page and below the cap: with
                        // pageItemCount 10, a reply of 10 rows keeps load-more on, and a reply of
                        // 4 turns it off.
                        if (startIdx >= pageItemCount && count < maxItemCount) {
                            mListView.setPullLoadEnable(true);
                        } else {
                            mListView.setPullLoadEnable(false);
                        }
                        mListView.setListViewHeightBasedOnChildren();
                    }

                });
    }

    /**
     * Tells the user that their dub was removed on the server; dismissing it does nothing else.
     */
    private void showSystemUpdateDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.diatal_voice_preview_user_dub_has_been_deleted)
                .setPositiveButton(R.string.confirm, null)
                .show();
    }

    /**
     * Handles the voice checkbox, the submit button and the voice-check button of an already
     * submitted dub.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.digital_voice_submit_checkbox:
                // The image shows the state being entered: when isSelect was true it becomes false
                // and shows btn_voice_select_01.
                if (isSelect) {
                    ((ImageButton) view).setImageResource(R.drawable.btn_voice_select_01);
                } else {
                    ((ImageButton) view).setImageResource(R.drawable.btn_voice_select_02);
                }
                isSelect = !isSelect;
                break;

            // Stops all playback and then asks for confirmation. With the checkbox set, the path
            // runs through the limit check and recognition into SubmitClick with the heard text;
            // otherwise it goes straight to SubmitClick(null).
            case R.id.digital_voice_dub_submit_but:
                resetPlayer();
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.digital_voice_submit_string));
                builder.setMessage(getResources().getString(R.string.digital_voice_submit_alert_string));
                builder.setPositiveButton(getResources().getString(R.string.submit_string), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isSelect) {
                            checkVoiceMaxNumber();
                        } else {
                            SubmitClick(null);
                        }
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel), null);
                builder.show();
                break;

            case R.id.digital_voice_ind_btn:
                resetPlayer();
                checkVoiceMaxNumber();
                break;
        }

    }

    /**
     * Asks the server whether another voice check is allowed; a positive code starts recognition,
     * and any other code shows the limit message.
     */
    private void checkVoiceMaxNumber() {
        ApiHelper.getApiService().checkExceedVoiceMaxNumber(getUser_2().apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<RequestResult<String>>(getApplicationContext(), true) {
                    @Override
                    public void onNext(RequestResult<String> result) {
                        if (result.code > 0) {
                            submitVoiceInd();
                        } else {
                            Tool.toastMsg(getBaseContext(), getString(R.string.digital_voice_maxnumber_string));
                        }
                    }
                });
    }

    /**
     * Parents see the voice-check view for a submitted dub that allows a check not yet done, and
     * the result view once it is done or when checking is off. Parent cases with no submitted dub
     * change nothing here. Any other user level goes straight to the result view.
     */
    private void showVoiceAndResultView() {
        if (getUser_2().userLevel == User.LEVEL_PARENT) {
            if (contentModel.ishavedub && contentModel.is_voice && !contentModel.ishavevoice) {
                showIndLayout();
            } else if (contentModel.ishavedub && contentModel.ishavevoice ||
                    !contentModel.is_voice && contentModel.ishavedub) {
                showIndResultLayout();
            }
        } else {
            showIndResultLayout();
        }
    }

    private void showIndLayout() {
        mShowViewType = ShowViewType.VOICE_VIEW;
        setHeaderTitle(String.format(getResources().getString(R.string.digital_voice_submittitle_string), userName));
        getStudentVoiceSurplusNumber();

        mSubmitLayout.setVisibility(View.GONE);
        mIndLayout.setVisibility(View.VISIBLE);
        mIndResultLayout.setVisibility(View.GONE);
        mPlayerLayout.setVisibility(View.GONE);

        mBaseSegment.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the submitted takes. isdubOnly is true only when the item allows voice checking and a
     * check is done; only then are the result title and star rating shown.
     */
    private void showIndResultLayout() {
        mShowViewType = ShowViewType.RESULT_VIEW;
        mSubmitLayout.setVisibility(View.GONE);
        mIndLayout.setVisibility(View.GONE);
        mIndResultLayout.setVisibility(View.VISIBLE);
        mPlayerLayout.setVisibility(View.GONE);

        mBaseSegment.setVisibility(View.VISIBLE);

        boolean isdubOnly = contentModel.is_voice && contentModel.ishavevoice ? true : false;
        if (isdubOnly) {
            setHeaderTitle(String.format(getResources().getString(R.string.digital_voice_resulttitle_string), userName));
            mResultTitleLayout.setVisibility(View.VISIBLE);
        } else {
            setHeaderTitle(String.format(getResources().getString(R.string.digital_voice_submittitle_string), userName));
            mResultTitleLayout.setVisibility(View.GONE);
        }

        if (isdubOnly) {
            // Two score limits read from string resources; Integer.valueOf throws if either
            // resource is not a whole number.
            int one = Integer.valueOf(getResources().getString(R.string.voice_score_first));
            int two = Integer.valueOf(getResources().getString(R.string.voice_score_second));
            // 依平均语音评分显示星星数
            if (contentModel.voicescore >= 0 && contentModel.voicescore <= one) {
                imageViewStar01.setImageResource(R.drawable.big_star_01);
                imageViewStar02.setImageResource(R.drawable.big_star_02);
                imageViewStar03.setImageResource(R.drawable.big_star_02);

            } else if (contentModel.voicescore > one && contentModel.voicescore <= two) {
                imageViewStar01.setImageResource(R.drawable.big_star_01);
                imageViewStar02.setImageResource(R.drawable.big_star_01);
                imageViewStar03.setImageResource(R.drawable.big_star_02);

            } else {
                imageViewStar01.setImageResource(R.drawable.big_star_01);
                imageViewStar02.setImageResource(R.drawable.big_star_01);
                imageViewStar03.setImageResource(R.drawable.big_star_01);
            }
        }

        mVoiceResultAdapter = new DigitalVoiceResultAdapter(DigitalVoicePreviewActivity.this, isdubOnly);
        mResultListView.setPullRefreshEnable(false);
        mResultListView.setPullLoadEnable(false);
        mResultListView.setAdapter(mVoiceResultAdapter);
        // Without takes the adapter stays empty, and the list is still sized.
        if (listDetlModel != null)
            mVoiceResultAdapter.setListData(listDetlModel);
        mResultListView.setListViewHeightBasedOnChildren();
    }

    /**
     * Uploads the merged wav and every take, then hands over to UploadFinish with the voice-check
     * text, which is null when no check was asked for. It returns early, showing a toast, if the
     * merged file or any take file is gone.
     */
    private void SubmitClick(final List<BodyParam.VoiceIndDetlParm> listdetlParm) {

        if (!Tool.isFileExists(outFilePath_Merger)) {
            showToast("音檔遺失，請重新錄音");

            return;
        }

        if (listDetlModel != null) {

            for (StudentDubDetlModel model : listDetlModel) {

                if (!Tool.isFileExists(model.user_dub_url)) {
                    showToast("音檔遺失，請重新錄音");

                    return;
                }

            }
        }

        // From here back asks before leaving, and the bar shows as indeterminate until the first
        // progress report.
        mProcessing = true;
        mProgressBarLayout.setVisibility(View.VISIBLE);
        mProgressBar.setIndeterminate(true);
        mProgressBarTv.setText(R.string.preparing_upload);

        audioList = new ArrayList<>();

        // The merged file carries the item id and the isMergeAudio flag; UploadFinish finds it by
        // that flag.
        PickPicListAdapter.Item item = new PickPicListAdapter.Item();
        item.imageId = Long.valueOf(contentModel.item_id);
        item.imgPath = outFilePath_Merger;
        item.mimeType = "audio/dub";
        item.isMergeAudio = true;
        audioList.add(item);


        // Each take uses its content detail id as imageId; UploadFinish turns this back into a
        // string to match the recognised text.
        for (StudentDubDetlModel model : listDetlModel) {
            PickPicListAdapter.Item pic = new PickPicListAdapter.Item();
            pic.imageId = Long.valueOf(model.contentdetl_id);
            pic.imgPath = model.user_dub_url;
            pic.mimeType = "audio/dub";
            audioList.add(pic);
        }


        if (audioList.size() > 0) {
            mQiniuUploadHelper = new QiniuUploadHelper(this, getUser_2().userId, getUser_2().schoolId, "N",
                    getUser_2().apiToken.token, audioList, new QiniuUploadHelper.Callback() {
                @Override
                public void progress(int progress) {
                    // Progress only moves forward: after 30, a report of 25 is ignored. The first
                    // value above the current one switches the bar out of indeterminate mode.
                    if (progress > mProgressBar.getProgress()) {
                        mProgressBar.setIndeterminate(false);
                        mProgressBar.setMax(100);
                        mProgressBar.setProgress(progress);
                        mProgressBarTv.setText(getString(R.string.uploading_file, progress));
                    }
                }

                @Override
                public void complete() {
                    // Runs once the helper reports that the whole queue is done; cancel leaves the
                    // progress layout as it is.
                    UploadFinish(listdetlParm);
                }

                @Override
                public void cancel() {
                }
            });
            mQiniuUploadHelper.start();
        }

    }

    /**
     * Builds the submit request from the upload results: the merged file's server URL becomes
     * uservoice_url, and each uploaded take becomes a detail entry.
     */
    private void UploadFinish(final List<BodyParam.VoiceIndDetlParm> listdetlParm) {
        // firstOrDefault gives null when no item has the flag; SubmitClick always queues one, so
        // one is found here.
        PickPicListAdapter.Item result = Linq4j.asEnumerable(audioList).where(new Predicate1<PickPicListAdapter.Item>() {
            @Override
            public boolean apply(PickPicListAdapter.Item model) {
                return model.isMergeAudio;
            }
        }).firstOrDefault();

        final List<BodyParam.SubmitDubDetlModel> listdetlModel = new ArrayList<BodyParam.SubmitDubDetlModel>();

        BodyParam.UserVoiceParam param = new BodyParam.UserVoiceParam();
        param.login_user_id = getUser_2().userId;
        param.user_id = Application.currentSelectUserId;
        param.school_id = getUser_2().schoolId;
        param.class_id = Application.currentSelectClassId;
        param.gradeday_id = Application.currentSelectGradeDayId;
        param.content_id = contentModel.item_id;
        param.api_token = getUser_2().apiToken.token;
        param.uservoice_url = result.serverPic;
        param.is_ind = isSelect;

        for (PickPicListAdapter.Item item : audioList) {
            // Takes with no server URL after the upload, and the merged file itself, are left out
            // of the details.
            if (!TextUtils.isEmpty(item.serverPic) && !item.isMergeAudio) {
                BodyParam.SubmitDubDetlModel model = new BodyParam.SubmitDubDetlModel();
                model.contentdetl_id = String.valueOf(item.imageId);
                model.user_dub_url = item.serverPic;
                if (listdetlParm != null) {
                    final BodyParam.SubmitDubDetlModel model1 = model;
                    // Matches recognised text by id: a take with contentdetl_id "42" was queued as
                    // imageId 42 and turns back into "42", matching the voicedetl_id that
                    // VoiceIndListener set to that same id.
                    BodyParam.VoiceIndDetlParm detlParm = Linq4j.asEnumerable(listdetlParm).where(new Predicate1<BodyParam.VoiceIndDetlParm>() {
                        @Override
                        public boolean apply(BodyParam.VoiceIndDetlParm model) {
                            return model.voicedetl_id.equals(model1.contentdetl_id);
                        }
                    }).firstOrDefault();
                    if (detlParm != null) {
                        model.ori_text = detlParm.ori_text;
                        model.new_text = detlParm.new_text;
                    }
                }

                listdetlModel.add(model);
            }
        }

        SubmitDub(param, listdetlModel);
    }

    /**
     * Posts the dub when at least one take was uploaded; with none it only closes the progress UI.
     */
    private void SubmitDub(BodyParam.UserVoiceParam param, List<BodyParam.SubmitDubDetlModel> listdetlModel) {
        if (listdetlModel.size() > 0) {
            BaseProgressDialog.showDialog(this, getString(R.string.digital_voice_submiting_string));

            param.userdub = listdetlModel;

            ApiHelper.getApiService().submitContentDetlDub(param).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<RequestResult<DigitalBaseModel>>(getApplicationContext(), true) {

                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                            // Runs after the reply either way, closing the progress layout and the
                            // dialog.
                            finishProgress();
                        }

                        @Override
                        public void onNext(RequestResult<DigitalBaseModel> result) {
                            int msgResId = ResultCodeTable.getMsgResId(result.code);
                            Tool.toastMsg(getBaseContext(), msgResId);
                            // On success the local files go first: DeleteDub still needs
                            // listDetlModel and outFilePath_Merger, so both are cleared only after
                            // it. The item is then marked as having a dub with the server's id and
                            // URL, and initViewByData reloads it.
                            if (result.code > 0) {
                                DeleteDub();

                                outFilePath_Merger = "";

                                DigitalBaseModel model = result.value;
                                listDetlModel = null;
                                contentModel.ishavedub = true;
                                contentModel.uservoice_id = model.item_id;
                                contentModel.uservoice_url = model.item_name;
                                if (isSelect) {
                                    contentModel.ishavevoice = true;
                                }

                                // listDetlModel is null and the item now has a dub, so the takes
                                // are fetched again and the voice-check or result view follows.
                                initViewByData();

                                // Also closes the recording screen, reached through its static
                                // field.
                                DigitalVoiceVideoDubActivity.activityDub.finish();
                            }
                        }

                    });
        } else {
            finishProgress();
        }
    }

    /**
     * Shared end of an upload, on success, failure or with nothing to submit; it clears
     * mProcessing so back no longer asks.
     */
    private void finishProgress() {
        mProgressBarTv.setText(R.string.transfer_complete);
        mProgressBarLayout.setVisibility(View.GONE);
        mProcessing = false;
        BaseProgressDialog.closeDialog();
    }

    /**
     * Creates a recogniser on the main thread and starts the first take with next(null); the
     * loading dialog stays until the last take or an error.
     */
    private void submitVoiceInd() {
        showProgressDialog(R.string.loading);
        SpeechRecognizer recognizer = SpeechRecognizer.createSpeechRecognizer(this);
        VoiceIndListener listener = new VoiceIndListener(recognizer);
        recognizer.setRecognitionListener(listener);
        listener.next(null);
    }

    /**
     * Hands the takes to the device's speech recogniser one after another and pairs the words heard
     * in each with its line's own text. A dub not yet submitted is then submitted with them; for a
     * submitted dub they are posted for its voice check.
     */
    private class VoiceIndListener implements RecognitionListener {
        /**
         * One recogniser is reused for every take and destroyed after the last one or on the first
         * hard error.
         */
        private final SpeechRecognizer recognizer;
        /**
         * Recognised text in take order; its size is always the index of the take now being
         * listened to.
         */
        private final List<BodyParam.VoiceIndDetlParm> listdetlParm = new ArrayList<BodyParam.VoiceIndDetlParm>();
        /**
         * Read end of the current take's pipe, handed to the recogniser and closed before the next
         * take opens.
         */
        private ParcelFileDescriptor audio;
        /**
         * The current take's failure flag; listen swaps in a fresh one for each take.
         */
        private AtomicBoolean unread;

        VoiceIndListener(SpeechRecognizer recognizer) {
            this.recognizer = recognizer;
        }

        /** Keeps the words heard in the current take, unless none is open yet, and opens the next. */
        void next(String words) {
            // words is non-null only after listen has set unread. If the feeder failed, the result
            // may come from a cut stream, so the whole check ends as a client error.
            if (words != null && unread.get()) {
                onError(SpeechRecognizer.ERROR_CLIENT);
                return;
            }
            if (words != null) {
                // With three takes and two already recorded, this is take index 2, the one just
                // heard.
                StudentDubDetlModel model = listDetlModel.get(listdetlParm.size());
                BodyParam.VoiceIndDetlParm detlParm = new BodyParam.VoiceIndDetlParm();
                // UploadFinish matches a new dub's takes by their content detail id; a submitted
                // dub's lines have their own detail ids on the server.
                detlParm.voicedetl_id = contentModel.ishavedub ? model.voicedetl_id : model.contentdetl_id;
                // Reference text is the line's English description, matching the en-US language
                // asked of the recogniser.
                detlParm.ori_text = model.description_en;
                detlParm.new_text = words;
                listdetlParm.add(detlParm);
            }
            closeAudio();
            // More takes remain: listen to the next one. The final step below runs once, when
            // every take has text; an empty take list reaches it on the first call.
            if (listdetlParm.size() < listDetlModel.size()) {
                listen(listDetlModel.get(listdetlParm.size()).user_dub_url);
                return;
            }
            recognizer.destroy();
            if (contentModel.ishavedub) {
                postVoiceInd(listdetlParm);
            } else {
                // The progress dialog is closed here because SubmitClick shows its own progress
                // layout.
                dismissDialog();
                SubmitClick(listdetlParm);
            }
        }

        /**
         * Opens a take, a file on the phone or, once submitted, on the server, and feeds the
         * recogniser its sound: the 16 kHz mono 16-bit PCM behind the wav header.
         */
        private void listen(final String take) {
            // The recogniser reads the sound from the pipe's read end while a background thread
            // writes the take into the write end.
            final ParcelFileDescriptor[] pipe;
            try {
                pipe = ParcelFileDescriptor.createPipe();
            } catch (IOException e) {
                onError(SpeechRecognizer.ERROR_CLIENT);
                return;
            }
            audio = pipe[0];
            // Each feeder thread captures its own flag, so a late failure from an earlier take
            // cannot mark the one now running.
            final AtomicBoolean failed = new AtomicBoolean();
            unread = failed;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try (OutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(pipe[1])) {
                        // A value containing "://" is opened as a URL and anything else as a local
                        // path, so server and phone takes share one reader.
                        try (DataInputStream in = new DataInputStream((take.contains("://") ? new URL(take) : new File(take).toURI().toURL()).openStream())) {
                            // readFully throws EOFException for a file shorter than the 44-byte
                            // header, which marks the take as failed.
                            in.readFully(new byte[44]);
                            byte[] buffer = new byte[4096];
                            // Copies in 4 KB blocks; write blocks while the recogniser is not
                            // reading, and closing the write end marks the end of the sound.
                            for (int len; (len = in.read(buffer)) != -1; ) {
                                out.write(buffer, 0, len);
                            }
                        } catch (IOException e) {
                            // Marked before the pipe closes, so this take's answer is not taken as silence.
                            failed.set(true);
                            throw e;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            // The recogniser reads from the pipe instead of the microphone and expects free-form
            // English.
            recognizer.startListening(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                    .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                    .putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US")
                    .putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE, audio));
        }

        /**
         * Closes the previous take's read end; before the first take there is none.
         */
        private void closeAudio() {
            try {
                if (audio != null) {
                    audio.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Keeps only the first hypothesis in the list; a missing or empty list counts as a take
         * with no words.
         */
        @Override
        public void onResults(Bundle results) {
            ArrayList<String> heard = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            next(heard == null || heard.isEmpty() ? "" : heard.get(0));
        }

        @Override
        public void onError(int error) {
            // A take in which no words are made out is checked as such; any other failure ends
            // the check.
            if (error == SpeechRecognizer.ERROR_NO_MATCH || error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT) {
                next("");
                return;
            }
            // Any other error stops the loop with nothing submitted or posted; listen and next
            // also end up here through ERROR_CLIENT.
            closeAudio();
            recognizer.destroy();
            dismissDialog();
            Tool.toastMsg(getBaseContext(), R.string.code_error);
        }

        /**
         * The remaining callbacks are left empty; only results and errors move the check forward.
         */
        @Override
        public void onReadyForSpeech(Bundle params) {
        }

        @Override
        public void onBeginningOfSpeech() {
        }

        @Override
        public void onRmsChanged(float rmsdB) {
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }
    }

    /**
     * Sends the heard text for an already submitted dub, keyed by each line's server detail id
     * under the dub's uservoice_id.
     */
    private void postVoiceInd(List<BodyParam.VoiceIndDetlParm> listdetlParm) {
        BodyParam.VoiceIndParm param = new BodyParam.VoiceIndParm();
        param.api_token = getUser_2().apiToken.token;
        param.login_user_Id = getUser_2().userId;
        param.uservoice_id = contentModel.uservoice_id;
        param.listDetl = listdetlParm;

        ApiHelper.getApiService().postDigitalVoice(param).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<RequestResult<String>>(getApplicationContext(), true) {
                    @Override
                    public void onNext(RequestResult<String> result) {
                        Tool.toastMsg(getBaseContext(), ResultCodeTable.getMsgResId(result.code));
                        // As after a submit, the lines are fetched again, now with their results.
                        if (result.code > 0) {
                            listDetlModel = null;
                            contentModel.ishavevoice = true;
                            initViewByData();
                        }
                    }
                });
    }

    /**
     * Removes what the recording left on the phone: the stored row of each take that has a key,
     * each take file, and the merged wav together with its .pcm sibling (merge_x.wav gives
     * merge_x.pcm).
     */
    private void DeleteDub() {
        UserDubDetlRepositoryImpl repository = new UserDubDetlRepositoryImpl();
        for (StudentDubDetlModel model : listDetlModel) {
            if (model.detlKey != null && !model.detlKey.equals("")) {
                repository.deleteUserDubDetlViaOrmlite(DigitalVoicePreviewActivity.this, model.detlKey);
            }

            FileUtil.DeleteLocalFile(model.user_dub_url);
        }

        FileUtil.DeleteLocalFile(outFilePath_Merger.replace(".wav",".pcm"));
        FileUtil.DeleteLocalFile(outFilePath_Merger);
    }

    /**
     * Each player is null-checked, since onNewIntent nulls whichever one the content type does not
     * use.
     */
    @Override
    protected void onDestroy() {
        if (mVideoView != null) {
            mVideoView.ClearVideo();
        }

        if (mMusicPlayer != null) {
            mMusicPlayer.ClearPlayer();
        }

        if (cDubMediaPlayer != null) {
            cDubMediaPlayer.ClearPlayer();
        }

        super.onDestroy();
    }


    /**
     * In dub mode a removed dub gets the dialog and no sync. Otherwise the dub seeks to the
     * original's position when that lies within the dub: at 30000 against a 25000-long dub, no
     * seek happens.
     */
    @Override
    public void PlayerPlayBtnClick(View view) {
        if (mDubDeleted && !isOriPlay) {
            showSystemUpdateDialog();
            return;
        }
        int dur = getCurrentDuration();
        if (dur <= cDubMediaPlayer.getDuration())
            cDubMediaPlayer.SeekTo(dur);
    }

    /**
     * Pausing the original pauses the dub too.
     */
    @Override
    public void PlayerPauseBtnClick(View view) {
        cDubMediaPlayer.onPause();
    }

    /**
     * Each position tick from the original player drives the volume swap in playDub.
     */
    @Override
    public void CurrentPlayerDuration(int duration) {
        playDub(duration);
    }

    @Override
    public void onBackPressed() {

        // The merged wav is deleted before the upload question is asked.
        FileUtil.DeleteLocalFile(outFilePath_Merger);

        if (mProcessing) {
            showAlertDialog(new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.digital_voice_posing_string))
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mQiniuUploadHelper != null) {
                                mQiniuUploadHelper.cancel();//撤销文件上传
                            }
                            DigitalVoicePreviewActivity.super.onBackPressed();

                        }
                    })
                    .setNegativeButton(R.string.no, null));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        pause();
        super.onStop();
    }

    /**
     * Picks the player by content type, the same test onNewIntent used when it nulled the other
     * one.
     */
    private void pause() {
        if (contentModel.content_type.equals("A")) {
            mMusicPlayer.PausePlayer();
        } else {
            mVideoView.PauseVideo();
        }
    }

    /**
     * Rewinds the original and the dub together, for instance before a submit or a voice check,
     * and clears the dub-playing flag.
     */
    private void resetPlayer() {
        if (contentModel.content_type.equals("A")) {
            mMusicPlayer.resetPlayer();
        } else {
            mVideoView.resetPlayer();
        }
        cDubMediaPlayer.resetPlayer();
        isPlaydub = false;
    }

    /**
     * Runs on every position tick. Entering a take's window, for example a take at 5000–8000
     * reached at 5200, mutes the original and turns the dub up once, guarded by model.isPlaying.
     * Ticks outside all windows, such as 8100, call setVolume(1), which setVolume skips after the
     * first.
     */
    private void playDub(int dur) {
        if (!contentModel.is_dub || isOriPlay) {
            return;
        }

        if (listDetlModel != null) {
            isPlayingDub = false;

            for (StudentDubDetlModel model : listDetlModel) {
                int startTime = Tool.getDurationTime(model.start_time);
                int endTime = Tool.getDurationTime(model.end_time);

                // Both ends are inclusive, so a tick exactly at the start or end counts as inside.
                if (dur >= startTime && dur <= endTime) {
                    if (!model.isPlaying) {
                        isPlaydub = true;
                        startDuratime = startTime;
                        endDuratime = endTime;
                        model.isPlaying = true;
                        setVolume(0);
                    }
                    isPlayingDub = true;
                } else {
                    model.isPlaying = false;
                }
            }

            if (!isPlayingDub) {
                setVolume(1);
            }
        }
    }

    /**
     * The two tracks get opposite volumes: 1 means original up and dub muted, 0 the reverse.
     * Non-dub items and repeat values are skipped.
     */
    private void setVolume(float volum) {
        if (!contentModel.is_dub ||  oriCurrentVolum == volum) {
            return;
        }

        oriCurrentVolum = volum;

        if (mVideoView != null) {
            mVideoView.setVolume(volum);
        }

        if (mMusicPlayer != null) {
            mMusicPlayer.setVolume(volum);
        }

        if (cDubMediaPlayer != null) {
            if (volum == 1) {
                cDubMediaPlayer.setVolume(0);
            } else {
                cDubMediaPlayer.setVolume(1);
            }
        }
    }

    /**
     * Registered on the original player in onNewIntent; when the original ends, the dub is rewound
     * as well.
     */
    @Override
    public void onPlayerCompletion(MediaPlayer mp) {
        cDubMediaPlayer.resetPlayer();
        isPlaydub = false;
    }

    /**
     * Current position of whichever original player the content type uses; the dub is seeked and
     * windowed against it.
     */
    private int getCurrentDuration() {
        int dur = 0;
        if (contentModel.content_type.equals("A")) {
            dur = mMusicPlayer.getCurrentDuration();
        } else {
            dur = mVideoView.getCurrentDuration();
        }

        return dur;
    }

    /**
     * Playlist and progress callbacks are not used by this screen.
     */
    @Override
    public void onPlayingItemListener(int position) {

    }

    @Override
    public void onPlayingProgressChanged(int percent) {

    }

    /**
     * Stops both pull indicators; it is called at the end of every page request.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

}
