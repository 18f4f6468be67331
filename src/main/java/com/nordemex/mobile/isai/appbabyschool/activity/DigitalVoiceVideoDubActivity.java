/*
 * Plays a lesson's audio or video and lets the user record, play back and save a voice dub for
 * each timed segment of it. onNewIntent reads the content passed in and sets up either the music
 * player or the video view. onResume then fetches the segment list from the server and overlays
 * dubs already saved in the local database whose files still exist. Adapter callbacks seek the
 * main player to a segment's start, and CurrentPlayerDuration pauses it at the segment's end; a
 * separate, lazily created player plays a recorded dub while the main player is muted. Preview
 * needs every segment dubbed and saves first, and pressing back while the adapter reports dubs
 * asks whether to save them to the local database or delete them.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valratro.library.category.CustomMediaPlayer;
import com.valratro.library.ui.CustomMusicPlayerView;
import com.valratro.library.ui.CustomVideoView;
import com.valratro.library.utils.FileUtil;
import com.valratro.library.xinterface.CustomMdeiaPlayerDurationListener;
import com.valratro.library.xinterface.CustomerMediaPlayerButtonListener;
import com.valratro.library.xinterface.CustomerMediaPlayerListener;
import com.nordemex.mobile.isai.appbabyschool.Application;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.DigitalVoiceVideoDubAdapter;
import com.nordemex.mobile.isai.appbabyschool.domain.repository.impl.UserDubDetlRepositoryImpl;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.DigitalListView;
import com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching.StudentDubDetlModel;
import com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching.StudentDubModel;
import com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching.StudentVoiceModel;
import com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching.UserDubDetlTable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.calcite.linq4j.Linq4j;
import org.apache.calcite.linq4j.function.Predicate1;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 配音
 */
public class DigitalVoiceVideoDubActivity extends DigitalBaseActivity implements View.OnClickListener
        , CustomerMediaPlayerButtonListener, DigitalVoiceVideoDubAdapter.VoiceDubItemClickListener, CustomMdeiaPlayerDurationListener {

    private TextView textViewName;
    private TextView textDub;
    private TextView textInd;
    private DigitalListView mListView;
    private DigitalVoiceVideoDubAdapter mVoiceVideoDubAdapter;
    /**
     * Holds the content and its segment list from the last server load. It is null until the first
     * load finishes, and the methods that walk listDetl expect it to be loaded.
     */
    private StudentDubModel model; //数据实体对象
    /**
     * Content passed in through the intent. Its content_type "A" picks audio, and its item_id keys
     * both the server request and the local dub rows.
     */
    private StudentVoiceModel contentModel;

    private CustomVideoView mVideoView;
    private CustomMusicPlayerView mMusicPlayer;

    private Button mBtnPreview;
    /**
     * Set to the current instance when its layout is created, so it refers to the most recently
     * created dub screen.
     */
    public static Activity activityDub;
    /**
     * Plays a recorded dub file. It is created on the first dub playback and is released and set
     * to null on completion, when dub playback is turned off, on stop and on destroy, so null
     * means no dub player exists.
     */
    private CustomMediaPlayer cDubMediaPlayer;

    @Override
    public void createContentView() {
        setContentView(R.layout.activity_digital_voice_video_dub);
        activityDub = this;
        super.createContentView();
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private RelativeLayout mLayoutAudioTop;

    private LinearLayout mVideoLayout;
    private LinearLayout mFullScreenLayout;

    /**
     * Looks up both the audio and the video areas here, because onNewIntent decides later which
     * one is visible.
     */
    @Override
    public void initView() {
        super.initView();
        hiddenHeaderRightBtn();

        mListView = (DigitalListView) findViewById(R.id.digital_voice_videodub_detl_listview);
        textViewName = (TextView) findViewById(R.id.digital_voice_videodub_txtname);
        textDub = (TextView) findViewById(R.id.digital_voice_txt_dub);
        textInd = (TextView) findViewById(R.id.digital_voice_txt_identify);

        mLayoutAudioTop = (RelativeLayout) findViewById(R.id.digital_voice_dub_audio_toplayout);

        mVideoView = (CustomVideoView) findViewById(R.id.digital_voice_videoview);
        mMusicPlayer = (CustomMusicPlayerView) findViewById(R.id.digital_voice_audioplayer);
        mBtnPreview = (Button) findViewById(R.id.digital_voice_dub_preview_but);

        mVideoLayout = (LinearLayout) findViewById(R.id.digital_voice_video_layout);
        mFullScreenLayout = (LinearLayout) findViewById(R.id.digital_voice_fullscreen_layout_01);

        mBtnPreview.setOnClickListener(this);
    }

    /**
     * Reads the "model" extra and builds the player and list for it. The extra must be present,
     * since contentModel is dereferenced at once. Any content_type other than "A" is treated as
     * video, which also lets the screen follow the sensor in all four orientations. Each call
     * replaces the list's adapter with a new one and leaves loading its data to onResume.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        contentModel = intent.getParcelableExtra("model"); //获取值

        boolean isAudio = contentModel.content_type.equals("A");
        if (isAudio) {
            setHeaderTitle(getResources().getString(R.string.digital_voice_audiodub_string));
            //音频
            mVideoLayout.setVisibility(View.GONE);
            mLayoutAudioTop.setVisibility(View.VISIBLE);

            mMusicPlayer.setMdeiaPlayerDurationListener(this);
            mMusicPlayer.playerStart(contentModel.content_url); //设置地址并开始播放
            mMusicPlayer.setCustomerMusicPlayerButtonListener(this);

        } else {
            //视频
            setHeaderTitle(getResources().getString(R.string.digital_voice_videodub_string));

            mVideoLayout.setVisibility(View.VISIBLE);
            mLayoutAudioTop.setVisibility(View.GONE);

            // The preview image URL is the content URL with a fixed query suffix appended.
            mVideoView.setImageUrl(contentModel.content_url + "?vframe/jpg/offset/1|imageView2/0/w/400");
            mVideoView.setSmallVideoViewLayout(mVideoLayout);
            mVideoView.setMdeiaPlayerDurationListener(this);
            mVideoView.playerVideo(contentModel.content_url, contentModel.item_name);
            mVideoView.setCustomerVideoPlayerButtonListener(this);

            //设置屏幕旋转方向
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }

        mVoiceVideoDubAdapter = new DigitalVoiceVideoDubAdapter(this);
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
        mListView.setAdapter(mVoiceVideoDubAdapter);
        mVoiceVideoDubAdapter.setDubItemClickListener(this);

        mVideoLayout.isHardwareAccelerated();

        textViewName.setText(contentModel.item_name);
        textDub.setVisibility(contentModel.is_dub == true ? View.VISIBLE : View.GONE);
        textInd.setVisibility(contentModel.is_voice == true ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The data is reloaded on resume unless this session holds unsaved dubs; returning from
        // the preview screen still reloads, as preview saves first. onNewIntent must already have set contentModel.
        if (model == null || model.contentModel != contentModel || !hasUnsavedDub()) {
            refreshData();
        }
    }

    /**
     * A dub counts as unsaved when it was recorded in this session, has a nonzero length and has
     * no saved key yet. SaveDub fills in that key, so after a save this returns false. For
     * example, an item with isNewDub true, dub_duration 3000 and detlKey null makes it return
     * true.
     */
    private boolean hasUnsavedDub() {
        for (StudentDubDetlModel item : model.listDetl) {
            if (item.isNewDub == true && item.dub_duration != 0 && (item.detlKey == null || item.detlKey.equals(""))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the saved dub rows for the selected user, school, class, grade day and content, and
     * copies each row whose file still exists onto the matching server segment. Empty class and
     * grade day ids become "-" here exactly as in SaveDub, so the query matches what was stored.
     * It writes into model.listDetl, so it runs only after refreshData has replaced that list.
     * isNewDub is not touched, so restored dubs keep the value from the server list.
     */
    private void searchLocalDubInfo() {
        UserDubDetlRepositoryImpl _Repository = new UserDubDetlRepositoryImpl();
        String class_id = Application.currentSelectClassId == "" ? "-" : Application.currentSelectClassId;
        String gradeday_id = Application.currentSelectGradeDayId == "" ? "-" : Application.currentSelectGradeDayId;
        final List<UserDubDetlTable> _listTable = _Repository.getUserDubDetlListViaOrmlite(this,
                Application.currentSelectUserId, getUser_2().schoolId, class_id, gradeday_id, contentModel.item_id);

        if (_listTable.size() > 0) {
            // Each saved row is matched by contentdetl_id against the whole segment list, and the
            // first match is taken.
            for (final UserDubDetlTable item : _listTable) {
                boolean isExist = isFileExists(item.dub_path);
                if (isExist) {
                    // Saved detail ids missing from the server list are skipped. The local
                    // data is overlaid onto the fresh server model, restoring the key, file path
                    // and length.
                    StudentDubDetlModel _dubDetlModel = Linq4j.asEnumerable(model.listDetl)
                            .where(new Predicate1<StudentDubDetlModel>() {
                                @Override
                                public boolean apply(StudentDubDetlModel _item) {
                                    return _item.contentdetl_id.equals(item.contentdetl_id);
                                }
                            }).firstOrDefault();

                    if (_dubDetlModel != null) {
                        _dubDetlModel.detlKey = item.detl_key;
                        _dubDetlModel.user_dub_url = item.dub_path;
                        _dubDetlModel.dub_duration = item.dub_duration;
                    }
                }
            }
        }
    }

    /**
     * Any exception, such as the NullPointerException that new File throws for a null path, is
     * reported as a missing file, so rows without a path are skipped.
     */
    private boolean isFileExists(String path) {
        try {
            File file = new File(path);
            return file.exists();
        } catch (Exception e) {
            return false;
        }
    }

    //重新刷新数据
    public void refreshData() {
        // The loading dialog is shown before the request, which is built from the selected user,
        // class, grade day and content plus the logged-in user's id, school and token.
        showProgressDialog(R.string.loading);

        //收集请求参数，统一请求数据
        Observable<List<StudentDubDetlModel>> getUserListObservable = ApiHelper.getApiService()
                .getContentDetlDubInfo(getUser_2().userId, Application.currentSelectUserId,
                        getUser_2().schoolId, Application.currentSelectClassId, Application.currentSelectGradeDayId
                        , contentModel.item_id, getUser_2().apiToken.token);

        // The request runs on the io scheduler, and onNext runs on the main thread, where the
        // views are updated.
        getUserListObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new BaseSubscriber<List<StudentDubDetlModel>>(getBaseContext(), true) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onNext(List<StudentDubDetlModel> basicModel) {
                        // A null result leaves the previous list and the screen unchanged.
                        if (basicModel == null) {
                            return;
                        }
                        // An empty result still goes on to replace the list, so the toast appears
                        // over an empty list.
                        if (basicModel.size() == 0) {
                            Tool.toastMsg(DigitalVoiceVideoDubActivity.this.getBaseContext(),
                                    DigitalVoiceVideoDubActivity.this.getString(R.string.digital_not_data_msg_string));
                        }

                        // The model object is reused across reloads, and only its content and list
                        // are reassigned.
                        if (model == null) {
                            model = new StudentDubModel();
                        }
                        model.contentModel = contentModel;
                        // Replacing listDetl drops any dub state that was held only in memory.
                        // searchLocalDubInfo below restores the saved dubs from the local database
                        // into the new list.
                        model.listDetl = basicModel; //将数据放入实体中
                        mVoiceVideoDubAdapter.setListData(model.listDetl);
                        mListView.setListViewHeightBasedOnChildren();
                        //查找本地配音信息
                        searchLocalDubInfo();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.digital_voice_dub_preview_but:
                // Preview is blocked while the adapter reports that a recording is in progress.
                if (mVoiceVideoDubAdapter.isDubing) {
                    return;
                }
                //预览
                if (checkAllDub()) {
                    // Dubs are saved before preview opens, so each new item gets its saved key
                    // before the list is passed on.
                    SaveDub();

                    Intent intent = new Intent(this, DigitalVoicePreviewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model", model.contentModel);
                    // Preview receives the content and every segment, including each dub's file
                    // path and length.
                    bundle.putParcelableArrayList("listmodel", (ArrayList<? extends Parcelable>) model.listDetl);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Tool.toastMsg(getBaseContext(), R.string.digital_voice_preview_dub);
                }
                break;
        }
    }

    /**
     * Returns true only if no segment has a zero dub length, and an empty list also returns true.
     * For example, lengths 2000, 0 and 1500 stop at the second item and return false.
     */
    private boolean checkAllDub() {
        boolean isAllDub = true;
        for (StudentDubDetlModel item : model.listDetl) {
            if (item.dub_duration == 0) {
                isAllDub = false;
                break;
            }
        }
        return isAllDub;
    }

    @Override
    protected void onStop() {
        // Pauses both main players and releases the dub player whenever the screen leaves view.
        // The null checks cover the fields that onDestroy sets to null.
        if (mVideoView != null) mVideoView.PauseVideo();
        if (mMusicPlayer != null) mMusicPlayer.PausePlayer();

        ClearDubPlayer();

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases the players and nulls the fields, so later callbacks such as setPlayerVolume
        // skip them.
        if (mVideoView != null) {
            mVideoView.ClearVideo();
            mVideoView = null;
        }
        if (mMusicPlayer != null) {
            mMusicPlayer.ClearPlayer();
            mMusicPlayer = null;
        }
        ClearDubPlayer();
        super.onDestroy();
    }

    /**
     * Can be called repeatedly, because once the field is null later calls do nothing.
     */
    private void ClearDubPlayer() {
        if (cDubMediaPlayer != null) {
            cDubMediaPlayer.ClearPlayer();
            cDubMediaPlayer = null;
        }
    }

    //ITEM播放点击
    @Override
    public void ItemPlayerClick(int position, boolean isPlay) {
        // Playing an original segment seeks the main player to the segment's start. Stopping it
        // pauses the player and disarms the segment end stop.
        PlayerDub(position, isPlay);
    }

    //DUB播放点击
    @Override
    public void ItemPlayerDubClick(int position, boolean isPlay) {
        // PlayerDub seeks to or pauses the segment, and then the main player is muted so only the
        // dub is heard over the picture or track.
        PlayerDub(position, isPlay);
        //清空其他音频
        setPlayerVolume(0);
        if (isPlay) {
            // The dub player is built once and reused for later dubs until it is released. With
            // autoplay on, startPlayer begins playback, and the player releases itself on
            // completion.
            if (cDubMediaPlayer == null) {
                cDubMediaPlayer = new CustomMediaPlayer(this);
                cDubMediaPlayer.setUseCache(false);
                cDubMediaPlayer.setAutoPlay(true);
                cDubMediaPlayer.setOnCustomerMediaPlayerListener(new CustomerMediaPlayerListener() {
                    @Override
                    public void onPlayingProgressChanged(int currentPosition) {

                    }

                    @Override
                    public void onPlayingItemListener(int currentIndex) {

                    }

                    @Override
                    public void onPlayerCompletion(MediaPlayer mp) {
                        ClearDubPlayer();
                    }
                });
            }
            // Indexes model.listDetl with the adapter's position, which assumes the adapter holds
            // the list in the order it was given in refreshData.
            cDubMediaPlayer.startPlayer(model.listDetl.get(position).user_dub_url);
        } else {
            ClearDubPlayer();
        }
    }

    //DUB录制点击
    @Override
    public void ItemDubClick(int position, boolean isPlay) {
        // Starting a recording pauses the main player and resets the adapter's play flags,
        // whatever the arguments are.
        PausePlayer();
    }

    /**
     * With isPlay it seeks to the segment start and arms the end stop. Otherwise it pauses and
     * disarms the stop by setting endDuratime to Integer.MAX_VALUE.
     */
    private void PlayerDub(int position, boolean isPlay) {
        if (isPlay) {
            SeekPlayer(position);
        } else {
            PausePlayer();
            getCurrentPlayerDuration();
        }

    }

    /**
     * Converts the segment's start and end times with Tool.getDurationTime, and the end becomes
     * endDuratime, which CurrentPlayerDuration checks on each progress report. Only "V" selects
     * the video view here, and any other type uses the music player.
     */
    private void SeekPlayer(int position) {
        StudentDubDetlModel cModel = mVoiceVideoDubAdapter.getListData().get(position);
        int _duration = Tool.getDurationTime(cModel.start_time);
        endDuratime = Tool.getDurationTime(cModel.end_time);
        if (contentModel.content_type.equals("V")) {
            mVideoView.SeekTo(_duration);
        } else {
            mMusicPlayer.SeekTo(_duration);
        }
    }

    /**
     * Besides pausing, it clears the adapter's isPlayer and isPlayerDub flags and redraws the list
     * so its buttons show the stopped state.
     */
    private void PausePlayer() {
        if (contentModel.content_type.equals("V")) {
            mVideoView.PauseVideo();
        } else {
            mMusicPlayer.PausePlayer();
        }
        mVoiceVideoDubAdapter.isPlayer = false;
        mVoiceVideoDubAdapter.isPlayerDub = false;
        mVoiceVideoDubAdapter.notifyDataSetChanged();
    }

    @Override
    public void PlayerPauseBtnClick(View view) {

    }

    /**
     * Called from the main player's own play button. The player stays muted while the adapter is
     * recording or playing a dub, so the original sound does not mix with the user's voice, and it
     * returns to full volume otherwise.
     */
    @Override
    public void PlayerPlayBtnClick(View view) {
        if (mVoiceVideoDubAdapter.isDubing || mVoiceVideoDubAdapter.isPlayerDub) {
            setPlayerVolume(0);
        } else {
            setPlayerVolume(1);
        }
    }

    /**
     * Volume 0 mutes and volume 1 restores full sound. The null checks skip players that onDestroy
     * has already released.
     */
    private void setPlayerVolume(int volume) {
        if (contentModel.content_type.equals("V")) {
            if (mVideoView != null) {
                mVideoView.setVolume(volume);
            }
        } else {
            if (mMusicPlayer != null) {
                mMusicPlayer.setVolume(volume);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When the adapter's isHaveDub is set, leaving first asks whether to keep the dubs.
        // Dismissing the dialog without a choice leaves the screen open.
        if (mVoiceVideoDubAdapter.isHaveDub) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.digital_voice_remind_dialog_title);
            builder.setMessage(R.string.digital_voice_sure_to_save_dubs);
            builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SaveDub();
                    // Leaving through the base class skips this override, so the dialog is not
                    // shown a second time.
                    DigitalVoiceVideoDubActivity.super.onBackPressed();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //删除初始化的配音文件
                    DeleteDub();
                    DigitalVoiceVideoDubActivity.super.onBackPressed();
                }
            });
            builder.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Writes one local row for each segment recorded in this session with a nonzero length. The
     * key joins the school, user, class, grade day, content and segment ids with no separator; for
     * ids S1, U2, empty class, empty grade day, C3 and D4 the key is "S1U2--C3D4". Storing the key
     * on the item makes hasUnsavedDub false for it. isNewDub stays set, so a later No on back
     * press still removes these rows.
     */
    private void SaveDub() {
        UserDubDetlRepositoryImpl _Repository = new UserDubDetlRepositoryImpl();
        for (StudentDubDetlModel item : model.listDetl) {
            if (item.dub_duration != 0 && item.isNewDub == true) {
                UserDubDetlTable cTable = new UserDubDetlTable();
                cTable.school_id = getUser_2().schoolId;
                cTable.user_id = Application.currentSelectUserId;
                cTable.class_id = Application.currentSelectClassId == "" ? "-" : Application.currentSelectClassId;
                cTable.gradeday_id = Application.currentSelectGradeDayId == "" ? "-" : Application.currentSelectGradeDayId;
                cTable.content_id = contentModel.item_id;
                cTable.contentdetl_id = item.contentdetl_id;
                cTable.dub_path = item.user_dub_url;
                cTable.dub_duration = item.dub_duration;
                cTable.detl_key = "" + cTable.school_id + cTable.user_id + cTable.class_id + cTable.gradeday_id
                        + cTable.content_id + cTable.contentdetl_id;

                // Deleting before inserting acts as a replace, so recording a segment again leaves
                // a single row for it.
                if (_Repository.checkExistKey(this, cTable.detl_key)) {
                    _Repository.deleteUserDubDetlViaOrmlite(this, cTable.detl_key);
                }
                _Repository.setUserDubDetlViaOrmlite(this, cTable);

                item.detlKey = cTable.detl_key;
            }
        }
    }

    private void DeleteDub() {
        UserDubDetlRepositoryImpl _Repository = new UserDubDetlRepositoryImpl();
        for (StudentDubDetlModel item : model.listDetl) {
            // Only dubs recorded in this session are removed. Rows are removed only for details
            // that have a saved key, and the dub file is deleted whether or not it was saved.
            if (!(item.isNewDub == true)) {
                continue;
            }
            if (item.detlKey != null && !item.detlKey.equals("")) {
                _Repository.deleteUserDubDetlViaOrmlite(this, item.detlKey);
            }
            FileUtil.DeleteLocalFile(item.user_dub_url);
        }
    }

    /**
     * End of the current segment, in the player's position units. Its initial value of zero
     * disables the pause, and Integer.MAX_VALUE in effect disables it too.
     */
    private int endDuratime;

    /**
     * Progress callback registered on the active main player in onNewIntent. Once the position
     * reaches the segment end, it pauses the player and disarms the stop so later ticks do not
     * pause again. For example, with endDuratime 5000, a tick of 4980 does nothing, and a tick of
     * 5010 pauses the player and sets endDuratime to Integer.MAX_VALUE.
     */
    @Override
    public void CurrentPlayerDuration(int duration) {
        if (duration >= endDuratime && endDuratime != 0) {
            PausePlayer();
            getCurrentPlayerDuration();
        }
    }

    /**
     * Reads no position and only disarms the segment end stop.
     */
    private void getCurrentPlayerDuration() {
        endDuratime = Integer.MAX_VALUE;
    }

}
