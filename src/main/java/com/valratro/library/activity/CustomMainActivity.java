/*
 * Shows sample audio and video entries in a pull-to-refresh list and plays the audio through a
 * bound PlayerService. onCreate finds the views, builds the adapter and a three-item audio list,
 * then binds the service. Once the service connects, MyConnection hands its player the activity's
 * labels, seek bar and buttons, along with the list converted to PlayerModel objects. Tapping an
 * audio item sends a play request to the service, while a video item opens PlayerVideoActivity.
 * Loading more appends two video entries to the shared listModel, and onDestroy unbinds and stops
 * the service.
 */
package com.valratro.library.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.valratro.library.R;
import com.valratro.library.category.CustomMediaPlayer;
import com.valratro.library.category.PlayerModel;
import com.valratro.library.category.PlayerService;
import com.valratro.library.ui.PullToRefreshLayout;
import com.valratro.library.xenum.EPlayerType;
import com.valratro.library.xinterface.OnXRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.calcite.linq4j.Linq4j;
import org.apache.calcite.linq4j.function.Function2;

public class CustomMainActivity extends XBaseActivity implements recyclerAdapter.OnItemClickListener {
    private PullToRefreshLayout mRefreshLayout;
    private RecyclerView recycleListView;
    private TextView txtName;
    private TextView txtStartTime;
    private TextView txtEndTime;
    private SeekBar mSeekBar;
    private ImageButton btn_prev;
    private ImageButton btn_play;
    private ImageButton btn_next;
    /**
     * Shared by the load-more callback, item clicks and the service connection, and handed to the
     * adapter again after each change.
     */
    private List<MusicModel> listModel;
    private Intent playServiceIntent;
    private MyConnection myConnection;
    /**
     * Null until onServiceConnected runs, which happens asynchronously after bindService, so code
     * must not rely on it right after onCreate.
     */
    private PlayerService.MyBinder myBinder;
    private CustomMediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customactivity_main);

        mRefreshLayout = (PullToRefreshLayout) findViewById(R.id.custom_refreshlayout);
        this.recycleListView = (RecyclerView) findViewById(R.id.player_info_listview);
        txtName = findViewById(R.id.txt_music_name);
        txtStartTime = findViewById(R.id.txt_start_time);
        txtEndTime = findViewById(R.id.txt_end_time);
        btn_prev = findViewById(R.id.btn_prev);
        btn_play = findViewById(R.id.btn_player);
        btn_next = findViewById(R.id.btn_next);
        mSeekBar = findViewById(R.id.music_seekbar);

        final recyclerAdapter adapter = new recyclerAdapter(this);
        adapter.setOnItemClickListener(this);
        this.recycleListView.setAdapter(adapter);

        // Refresh loads no new data: it reports finish code 0 and redraws the existing items.
        mRefreshLayout.setOnRefreshListener(new OnXRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout view) {
                view.refreshFinish(0);
                adapter.notifyDataSetChanged();
            }

            // 加载更多时追加两个示例视频
            @Override
            public void onLoadMore(PullToRefreshLayout view) {
                MusicModel model = new MusicModel();
                model.musicId = "005";
                // The suffix reads the list size at each step: starting from 3 items, the first
                // name gets 3 and the second gets 4, because the first add grows the list.
                model.musicName = "视频1" + listModel.size();
                model.musicUrl = "http://media-a.example/video_sid1_uid1_1542605954.mp4";
                model.playerType = "V";
                listModel.add(model);

                MusicModel model2 = new MusicModel();
                model2.musicId = "006";
                model2.musicName = "视频2" + listModel.size();
                model2.musicUrl = "http://media-a.example/video_sid1_uid1_1542869237.mp4";
                model2.playerType = "V";
                listModel.add(model2);
                adapter.setListData(listModel);
                // The span count follows the item count, so there are 3 spans after onCreate and 5
                // after the first load more.
                CustomMainActivity.this.recycleListView.setLayoutManager(new StaggeredGridLayoutManager(listModel.size(), StaggeredGridLayoutManager.HORIZONTAL));
                view.loadmoreFinish(0);
            }
        });

        // Created after the listener is registered, which is fine because the listener reads
        // listModel only when a load-more event fires later.
        listModel = new ArrayList<>();
        MusicModel model = new MusicModel();
        model.musicId = "003";
        model.musicName = "测试1";
        model.musicUrl = "http://media-a.example/audio_sid1_uid1_1543399988.mp3";
        model.playerType = "A";
        listModel.add(model);

        MusicModel model2 = new MusicModel();
        model2.musicId = "004";
        model2.musicName = "测试2";
        model2.musicUrl = "http://media-a.example/audio_sid1_uid1_1542597494.mp3";
        model2.playerType = "A";
        listModel.add(model2);

        MusicModel model3 = new MusicModel();
        model3.musicId = "005";
        model3.musicName = "样本测试音档";
        model3.musicUrl = "http://media-b.example/dub_audio_sid786_uid212741_1565166358723.wav";
        model3.playerType = "A";
        listModel.add(model3);
        adapter.setListData(listModel);
        this.recycleListView.setLayoutManager(new StaggeredGridLayoutManager(listModel.size(), StaggeredGridLayoutManager.HORIZONTAL));
        playServiceIntent = new Intent(this, PlayerService.class);

        myConnection = new MyConnection();
        // BIND_AUTO_CREATE creates the service if it is not running; the player wiring happens
        // only in MyConnection.onServiceConnected.
        bindService(playServiceIntent, myConnection, BIND_AUTO_CREATE);


    }
    @Override
    public void onItemClick(View view, int position) {
        // Audio items are played by the service and any other type is treated as video and opened
        // in its own activity.
        if (listModel.get(position).playerType == "A") {
            // The same intent object is reused for every tap, so each click overwrites the
            // previous action and position extras.
            playServiceIntent.putExtra("action", "play");
            playServiceIntent.putExtra("position", position+1);
            startService(playServiceIntent);
        } else {
            PlayerVideoActivity.actionStart(this, listModel.get(position).musicUrl, PlayerVideoActivity.class);
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    @Override
    protected void onDestroy() {
        // The service is both bound and started, so unbinding alone would leave it running;
        // stopService is also needed to end it.
        unbindService(myConnection);
        stopService(playServiceIntent);
        super.onDestroy();
    }

    private class MyConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            myBinder = (PlayerService.MyBinder) iBinder;
            // The service's player is given this activity's views, so it can update the name,
            // times, seek bar and buttons itself.
            mediaPlayer = myBinder.getPlayer();
            mediaPlayer.setTxt_start_time(txtStartTime);
            mediaPlayer.setTxt_end_time(txtEndTime);
            mediaPlayer.setcSeekBar(mSeekBar);
            mediaPlayer.setBtn_prev(btn_prev);
            mediaPlayer.setBtn_play(btn_play);
            mediaPlayer.setBtn_next(btn_next);
            mediaPlayer.setTxt_name(txtName);
            mediaPlayer.setcPlayerType(EPlayerType.Loop);
            mediaPlayer.setAutoPlay(true);

            // A snapshot taken once at connect time: the index argument is ignored, and entries
            // added later by load more are not passed to the player here.
            final List<PlayerModel> list = Linq4j.asEnumerable(listModel).select(new Function2<MusicModel, Integer, PlayerModel>() {
                @Override
                public PlayerModel apply(MusicModel o, Integer o2) {
                    PlayerModel playerModel = new PlayerModel();
                    playerModel.player_name = o.musicName;
                    playerModel.player_url = o.musicUrl;
                    return playerModel;
                }
            }).toList();
            mediaPlayer.setListModel(list);
        }

        /**
         * Nothing is cleared here, so myBinder and mediaPlayer keep their last references after a
         * disconnect.
         */
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    }

}
