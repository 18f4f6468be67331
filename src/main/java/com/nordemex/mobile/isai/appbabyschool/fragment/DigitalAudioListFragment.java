/*
 * Plays a list of teaching audio items fetched from the API and drives a player panel made of a
 * name label, a seek bar, time labels and prev/play/next/loop buttons. refreshData loads the items
 * into the adapter. A list tap or a button sets currentPlayIndex and calls playAudio, which picks
 * the item and passes its URL to the CustomerMediaPlayer. The player calls back into this fragment
 * with prepared, progress and completion events, which fill the time labels and seek bar and, on
 * completion, either replay the track or advance. currentPlayIndex is 1-based, with 0 meaning
 * nothing is chosen, and clearPlayer and onDestroy release the player, which playAudio recreates
 * when it is needed.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.DigitalContentAudioAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.CustomerMediaPlayer;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching.TeachingContentModel;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DigitalAudioListFragment extends DigitalBaseFragment implements View.OnClickListener, CustomerMediaPlayer.CustomerMediaPlayerListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Bundle key under which newInstance stores the id that refreshData later sends as the first
     * argument of getTeachingContentInfo.
     */
    private static final String ARG_PARAM1 = "teaching_id";
    /**
     * Player panel, shown when the last load returned at least one item and hidden when it
     * returned none.
     */
    View audioTool;

    private XListView mListView;
    private DigitalContentAudioAdapter mContentAudioAdapter;
    private Subscription mSubscription;
    private TextView mTextViewAudioStartTime;
    private TextView mTextViewAudioEndTime;
    private SeekBar mSeekBar;
    /**
     * Set to the last position the player reported, or reset to 0 for a new track; the same value
     * feeds the seek bar and the start-time label.
     */
    private int mCurrentPosition = 0;                        //当前播放到的位置

    private ImageButton btn_prev;
    private ImageButton btn_next;
    private ImageButton btn_play;
    private ImageButton btn_cycle;


    private CustomerMediaPlayer cMediaPlayer = null;

    /**
     * 1-based index of the selected item, where 0 means none has been chosen yet. playAudio
     * subtracts one before reading the adapter data, and next/prev wrap within 1..count.
     */
    public int currentPlayIndex = 0;

    private String mParam1;
    private BaseActivity mBaseActivity;

    /**
     * Set while the user drags the seek bar so onCustomerPlayerProgress stops moving the thumb
     * under the finger; it is cleared on release, when the chosen position is sent to the player.
     */
    private boolean isSeekBarChanging;//互斥变量，防止进度条与定时器冲突。
    private int playType = 2; //1 单曲循环 2 列表循环
    /**
     * Time of the last pull refresh, 0 until one has happened; the touch listener uses it to label
     * how long ago that was.
     */
    private long mLastRefreshTime;
    private TextView mTextViewAudioName;


    /**
     * Stores the teaching id in the arguments bundle so onCreate can read it back, including when
     * the fragment is recreated.
     */
    public static DigitalAudioListFragment newInstance(String param1) {
        DigitalAudioListFragment fragment = new DigitalAudioListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_digital_audio_list, container, false);
        audioTool = root.findViewById(R.id.digital_content_audio_layout);

        mListView = (XListView) root.findViewById(R.id.digital_content_audio_listview);
        mTextViewAudioName = (TextView) root.findViewById(R.id.digital_content_audio_name);
        btn_next = (ImageButton) root.findViewById(R.id.digital_audio_btn_next);
        btn_play = (ImageButton) root.findViewById(R.id.digital_audio_btn_play);
        btn_prev = (ImageButton) root.findViewById(R.id.digital_audio_btn_prev);
        btn_cycle = (ImageButton) root.findViewById(R.id.digital_audio_btn_cycle);
        mTextViewAudioStartTime = (TextView) root.findViewById(R.id.digital_audio_start_time);
        mTextViewAudioEndTime = (TextView) root.findViewById(R.id.digital_audio_end_time);
        mSeekBar = (SeekBar) root.findViewById(R.id.digital_audio_seekbar);

        btn_next.setOnClickListener(this);
        btn_play.setOnClickListener(this);
        btn_prev.setOnClickListener(this);
        btn_cycle.setOnClickListener(this);

        mSeekBar.setOnSeekBarChangeListener(this);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBaseActivity = getBaseActivity();
        // The player is built here because it needs the host activity, and this fragment registers
        // for its prepared, progress and completion callbacks.
        cMediaPlayer = new CustomerMediaPlayer(mBaseActivity);
        cMediaPlayer.setOnCustomerMediaPlayerListener(this);

        mContentAudioAdapter = new DigitalContentAudioAdapter(mBaseActivity, this);
        // Both pull gestures are switched off for this list; its data comes from the
        // refreshData(true) call at the end of this method.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
        mListView.setAdapter(mContentAudioAdapter);
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        long now = System.currentTimeMillis();
                        // On each touch-down the header's refresh-time label is set. When at least
                        // a minute has passed since the last refresh, it shows whole minutes
                        // elapsed, e.g. 150000 ms gives 150000 / 60000 = 2. Otherwise, including
                        // when no refresh has happened yet, it shows the just-now text.
                        if (mLastRefreshTime != 0 && now - mLastRefreshTime >= DateUtils.MINUTE_IN_MILLIS) {
                            mListView.setRefreshTime(getString(R.string.xlistview_header_before_minutes_ago_format, (now - mLastRefreshTime) / DateUtils.MINUTE_IN_MILLIS));
                        } else {
                            mListView.setRefreshTime(getString(R.string.xlistview_header_just_now));
                        }
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event to the list's own scrolling and click handling.
                return false;
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the item already selected does nothing, so it does not restart. The raw
                // list position becomes the 1-based index that playAudio decrements.
                if (currentPlayIndex != position) {
                    currentPlayIndex = position;
                    playAudio();
                }
            }
        });
        mListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Runs a refresh without the progress dialog; the timestamp is taken when the
                // request starts, not when it finishes.
                refreshData(false);
                mLastRefreshTime = System.currentTimeMillis();
            }

            @Override
            public void onLoadMore() {

            }
        });


        // Initial load, with the progress dialog shown.
        refreshData(true);
    }


    /**
     * Plays the item at currentPlayIndex. It shows the playing button state, scrolls to and
     * redraws the list, shows the item name, resets the seek bar and start time to zero, then
     * starts content_url. The end time and seek range are filled later by
     * onCustomerPlayerPrepared. Callers set currentPlayIndex within 1..count first.
     */
    public void playAudio() {

        btn_play.setBackgroundResource(R.drawable.btn_play);

        mListView.smoothScrollToPosition(currentPlayIndex);
        mContentAudioAdapter.notifyDataSetChanged();

        // Maps the 1-based index to a data index. With 5 items, index 5 gives (5 - 1) % 5 = 4, the
        // last item, and index 1 gives 0.
        int index = (currentPlayIndex - 1) % mContentAudioAdapter.getCount();
        TeachingContentModel m = mContentAudioAdapter.getListData().get(index);
        mTextViewAudioName.setText(m.item_name);

        mCurrentPosition = 0;
        mSeekBar.setProgress(mCurrentPosition);

        mTextViewAudioStartTime.setText(Tool.getTime(mCurrentPosition));

        // clearPlayer and onDestroy set the player to null, so it is rebuilt here, with this
        // fragment as listener, before use.
        if (cMediaPlayer == null) {
            cMediaPlayer = new CustomerMediaPlayer(mBaseActivity);
            cMediaPlayer.setOnCustomerMediaPlayerListener(this);
        }

        cMediaPlayer.playerMedia(m.content_url);
    }


    /**
     * Returns the host cast to BaseActivity, or null when the host is another kind of activity.
     */
    public BaseActivity getBaseActivity() {
        if (getActivity() instanceof BaseActivity) {
            return (BaseActivity) getActivity();
        }
        return null;
    }

    /**
     * Requests the audio items for the stored teaching id with type "A" and the user's API token
     * on an IO thread, and handles the reply on the main thread. The subscription is kept so
     * onDestroy can cancel it.
     */
    @Override
    public void refreshData(boolean showProgress) {
        super.refreshData(showProgress);
        if (showProgress) {
            mBaseActivity.showProgressDialog(R.string.loading);
        }

        mSubscription = ApiHelper.getApiService().getTeachingContentInfo(mParam1, "A", mBaseActivity.getUser_2().apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<TeachingContentModel>>(getContext(), true) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        onLoad();
                    }

                    @Override
                    public void onNext(List<TeachingContentModel> teachingContentModels) {
                        // A null list leaves the adapter and the player panel unchanged.
                        if (teachingContentModels == null) {
                            return;
                        }

                        // An empty result hides the player panel and shows a toast; in both cases
                        // the adapter still receives the list.
                        if (teachingContentModels.size() == 0) {
                            audioTool.setVisibility(View.GONE);
                            Tool.toastMsg(mBaseActivity, getString(R.string.digital_not_data_msg_string));
                        } else {
                            audioTool.setVisibility(View.VISIBLE);
                        }

                        mContentAudioAdapter.setListData(teachingContentModels);
                    }
                });
    }

    /**
     * Ends the list's refresh and load-more indicators once the request completes.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Releases the player before the fragment goes away.
        DestroyPlayer();
        // A reply still on its way must not reach a fragment that is gone.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        // Leaving the screen pauses playback and shows the paused button state; the player object
        // is kept so play can resume it.
        pause();
        super.onStop();
    }

    @Override
    public void clearPlayer() {
        super.clearPlayer();
        btn_play.setBackgroundResource(R.drawable.btn_03);
        currentPlayIndex = 0;
        mCurrentPosition = 0;
        mSeekBar.setProgress(mCurrentPosition);
        mTextViewAudioStartTime.setText(Tool.getTime(mCurrentPosition));
        mTextViewAudioEndTime.setText("00:00");
        mTextViewAudioName.setText("");
        DestroyPlayer();
    }

    /**
     * Releases the player and drops the reference, so later code checks for null or lets playAudio
     * rebuild it.
     */
    public void DestroyPlayer() {
        if (cMediaPlayer != null) {
            cMediaPlayer.ClearPlayer();
            cMediaPlayer = null;
        }
    }

    /**
     * Also works after the player was released; in that case only the button image changes.
     */
    private void pause() {
        btn_play.setBackgroundResource(R.drawable.btn_03);
        if (cMediaPlayer != null) {
            cMediaPlayer.onPlayerPause();
        }
    }

    /**
     * Resumes the current track; it is reached only from the play button when an item is already
     * selected.
     */
    private void start() {
        btn_play.setBackgroundResource(R.drawable.btn_play);
        cMediaPlayer.onPlayerStart();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.digital_audio_btn_cycle:
                // Toggles between single-track loop (1) and list loop (2); the toast and icon show
                // the mode just switched to.
                if (playType == 1) {
                    Tool.toastMsg(mBaseActivity, getString(R.string.digital_play_cycle_string));
                    playType = 2;
                    btn_cycle.setBackgroundResource(R.drawable.btn_cycle);
                } else {
                    Tool.toastMsg(mBaseActivity, getString(R.string.digital_play_siglecycle_string));
                    playType = 1;
                    btn_cycle.setBackgroundResource(R.drawable.btn_siglecycle);
                }
                break;

            case R.id.digital_audio_btn_next:
                // Next wraps from the last item (count) back to 1, and from no selection (0) it
                // moves to 1.
                if (currentPlayIndex == mContentAudioAdapter.getCount()) {
                    currentPlayIndex = 1;
                } else {
                    currentPlayIndex++;
                }
                playAudio();
                break;
            case R.id.digital_audio_btn_play:
                // With nothing selected yet, play starts the first item instead of toggling.
                if (currentPlayIndex == 0) {
                    currentPlayIndex = 1;
                    playAudio();
                    return;
                }

                // Otherwise play toggles between pause and resume on the current track.
                if (cMediaPlayer.getIsPlayering()) {
                    pause();
                } else {
                    start();
                }
                break;
            case R.id.digital_audio_btn_prev:
                // Previous wraps from item 1, or from no selection, to the last item (count).
                if (currentPlayIndex <= 1) {
                    currentPlayIndex = mContentAudioAdapter.getCount();
                } else {
                    currentPlayIndex--;
                }
                playAudio();
                break;
            default:
                break;
        }
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Fires for both user drags and player updates, so the start-time label follows the thumb
        // during a drag even though player progress is ignored then.
        mTextViewAudioStartTime.setText(Tool.getTime(progress)); //进度条变动时，更新当前时间
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isSeekBarChanging = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isSeekBarChanging = false;
        // The seek happens only on release and uses the thumb's final value, which is on the
        // duration scale set in onCustomerPlayerPrepared.
        cMediaPlayer.setSeekTo(seekBar.getProgress());
    }

    @Override
    public void onCustomerPlayerPrepared(MediaPlayer mediaPlayer) {
        // The seek bar's maximum becomes the track duration, so progress values from the player
        // and from the bar share one unit.
        mTextViewAudioEndTime.setText(Tool.getTime(mediaPlayer.getDuration()));
        mTextViewAudioStartTime.setText("00:00");
        mSeekBar.setMax(mediaPlayer.getDuration());
    }


    @Override
    public void onCustomerPlayerProgress(int progress) {
        // Player progress is dropped while the user is dragging, so the thumb is not pulled back
        // mid-drag.
        if (!isSeekBarChanging) {
            mCurrentPosition = progress;//获取实时进度
            mSeekBar.setProgress(mCurrentPosition);
            mTextViewAudioStartTime.setText(Tool.getTime(mCurrentPosition));//更新起始时间
        }
    }

    @Override
    public void onCustomerPlayerCompletion(MediaPlayer player) {
        // Single loop restarts the same finished track. List loop reuses the next button's
        // handler, including its wrap from the last item to the first.
        if (playType == 1) {
            player.start();
        } else {
            btn_next.performClick();
        }
    }
}
