/*
 * Binds the rows of a dubbing list, where each row shows a numbered line of English and Chinese
 * text, its length, a progress bar and three buttons: play the source, play the user's recording,
 * and record. The shared flags isPlayer, isPlayerDub and isDubing, together with
 * currentSelectIndex, decide which button images each row shows. Every accepted click updates
 * these flags, reports to the listener, then sets the index and calls notifyDataSetChanged so all
 * rows rebind. A record click starts AudioRecordUtils and a Timer whose ticks reach the handler;
 * the handler fills the bar and clicks the record button again when the bar is full, which stops
 * recording and stores the length.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valratro.library.category.MediaRecoderCategory;
import com.valratro.library.utils.AudioRecordUtils;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching.StudentDubDetlModel;

import java.util.Timer;
import java.util.TimerTask;

public class DigitalVoiceVideoDubAdapter extends DigitalBaseAdapter<StudentDubDetlModel> {

    /**
     * Pairs the progress bar and record button of the row being recorded. The same object rides in
     * every timer message and is kept in dubViewModel, so repointing its fields moves the live
     * updates to another view.
     */
    private class ViewModel{

        ProgressBar mProgressBar;
        ImageButton aImageBtnDub;
    }
    /**
     * 记录当前选择到哪一个,并且音频正在播放，或录制
     * */
    private int currentSelectIndex;

    public boolean isPlayer;//标记是否学生正在播放

    public boolean isPlayerDub;//标记是否学生正在播放用户录音

    public boolean isHaveDub;//标记是否有录音内容

    /**
     * While true, both play buttons ignore clicks, and record clicks on any row other than the
     * selected one do nothing.
     */
    public boolean isDubing;//标记是否正在录制

    private VoiceDubItemClickListener mDubItemClickListener;

    private MediaRecoderCategory mAudioRecoderUtils;//录音，播放

    private AudioRecordUtils mAudioUtils;


    private Timer timer;//驱动录音进度条的定时器
    private TimerTask timerTask;
    private int dubTicks;//录音已走的毫秒数
    /**
     * Holds the same object as the running timer messages, so getBaseView can point it at
     * whichever recycled view now shows the recorded row.
     */
    private ViewModel dubViewModel;

    public DigitalVoiceVideoDubAdapter(Context context) {
        super(context);
        DigitalVoiceListener(context);
    }

    /**
     * The recorder is built with the voice_path string resource. When a recording stops, its
     * output path goes into the item at currentSelectIndex, so the index must still name the
     * recorded row when onStop fires.
     */
    private void DigitalVoiceListener(Context _context) {
        String voicePath = _context.getResources().getString(R.string.voice_path);
        mAudioUtils = new AudioRecordUtils(_context,voicePath);
        mAudioUtils.setOnAudioRecordListener(new AudioRecordUtils.OnAudioRecordListener() {
            @Override
            public void onStop(final String _outAudioPath) {
                listData.get(currentSelectIndex).user_dub_url = _outAudioPath;
            }
        });
    }

    /**
     * Each callback gets the row position and the flag's value after the click has toggled it.
     */
    public interface VoiceDubItemClickListener{
        void ItemPlayerDubClick(int position, boolean _isPlayerDub);
        void ItemPlayerClick(int position, boolean _isPlayer);
        void ItemDubClick(int position, boolean _isDubing);
    }


    public void setDubItemClickListener(VoiceDubItemClickListener listener){
        this.mDubItemClickListener = listener;
    }

    @Override
    protected View getBaseView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if(convertView==null){
            convertView =mInflater.inflate(R.layout.list_item_voice_videodub_layout, parent, false);
            holder = new ViewHolder();
            holder.textNumber = (TextView) convertView.findViewById(R.id.digital_voice_videodub_item_txtnumber);
            holder.textNameEN= (TextView)convertView.findViewById(R.id.digital_voice_videodub_item_txtEnName);
            holder.textNameCH= (TextView)convertView.findViewById(R.id.digital_voice_videodub_item_txtChName);
            holder.textTime = (TextView) convertView.findViewById(R.id.digital_voice_videodub_item_txttime);
            holder.mProgressBar= (ProgressBar) convertView.findViewById(R.id.digital_voice_videodub_item_progressbar);
            holder.aImageBtnPlayer = (ImageButton)convertView.findViewById(R.id.digital_voice_videodub_item_play);
            holder.aImageBtnPlayerDub = (ImageButton)convertView.findViewById(R.id.digital_voice_videodub_item_btnplayrecord);
            holder.aImageBtnDub = (ImageButton) convertView.findViewById(R.id.digital_voice_videodub_item_btnrecord);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        final StudentDubDetlModel aStudentDubDetlModel = listData.get(position);

        // Shows the item's own sequence number over the row count; for example, data_seq 3 in a
        // list of 10 reads "3 / 10".
        holder.textNumber.setText(aStudentDubDetlModel.data_seq + " / " + getCount());

        holder.textNameEN.setText(aStudentDubDetlModel.description_en);
        holder.textNameCH.setText(aStudentDubDetlModel.description_ch);
        holder.textTime.setText(aStudentDubDetlModel.detl_time + "s");

        // detl_time is in seconds and progress counts milliseconds; for example,
        // 2.5 s gives a max of 2500.
        holder.mProgressBar.setMax((int)(aStudentDubDetlModel.detl_time * 1000.0F));
        // The row being recorded shows the live tick count instead of its saved length. Repointing
        // dubViewModel here keeps the handler updating the view that now shows this row after
        // recycling.
        if(isDubing && position == currentSelectIndex){
            dubViewModel.mProgressBar = holder.mProgressBar;
            dubViewModel.aImageBtnDub = holder.aImageBtnDub;
            holder.mProgressBar.setProgress(dubTicks);
        }else{
            // Every other row shows its saved recording length, in the same milliseconds as the
            // bar's max.
            holder.mProgressBar.setProgress(aStudentDubDetlModel.dub_duration);
        }

        // A length of zero means the row has no recording, so the play-recording button is hidden.
        if(aStudentDubDetlModel.dub_duration == 0){
            holder.aImageBtnPlayerDub.setVisibility(View.GONE);
        }else{
            holder.aImageBtnPlayerDub.setVisibility(View.VISIBLE);
        }

        // Rows that are not selected go back to idle images; their record image is left alone
        // while recording. On the selected row an image is reset only when its flag is false, so
        // an active state keeps the image its click set.
        if(position != currentSelectIndex){

            holder.aImageBtnPlayer.setBackgroundResource(R.drawable.btn_voice_play);
            holder.aImageBtnPlayerDub.setBackgroundResource(R.drawable.btn_voice_play_record);

            if(!isDubing) {
                holder.aImageBtnDub.setBackgroundResource(R.drawable.btn_voice_record);
            }
        }else{
            if(!isPlayer) {
                holder.aImageBtnPlayer.setBackgroundResource(R.drawable.btn_voice_play);
            }

            if(!isPlayerDub) {
                holder.aImageBtnPlayerDub.setBackgroundResource(R.drawable.btn_voice_play_record);
            }
        }

        holder.aImageBtnPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener set and no recording in progress, a second click on the row that
                // is already playing stops playback. Any other click starts it and clears
                // isPlayerDub, so only one playback flag is set at once.
                if (mDubItemClickListener != null && !isDubing) {

                    if (isPlayer && position == currentSelectIndex) {
                        v.setBackgroundResource(R.drawable.btn_voice_play);
                        isPlayer=false;
                    } else {
                        v.setBackgroundResource(R.drawable.btn_voice_play_02);
                        isPlayer=true;
                        isPlayerDub=false;
                    }
                    mDubItemClickListener.ItemPlayerClick(position,isPlayer);
                    // Rebinding after the index changes puts the buttons of the previously
                    // selected row back to idle images.
                    changeCurrentSelectIndex(position);
                }
            }

        });

        holder.aImageBtnPlayerDub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the source-play button: a second click on the same row stops, and any
                // other click starts and clears isPlayer.
                if (mDubItemClickListener != null && !isDubing) {

                    if (isPlayerDub && position == currentSelectIndex) {
                        v.setBackgroundResource(R.drawable.btn_voice_play_record);
                        isPlayerDub=false;
                    } else {
                        v.setBackgroundResource(R.drawable.btn_voice_play_record_02);
                        isPlayerDub=true;
                        isPlayer=false;
                    }
                    mDubItemClickListener.ItemPlayerDubClick(position, isPlayerDub);
                    changeCurrentSelectIndex(position);
                }
            }
        });
        final ViewHolder viewHolder = holder;
        holder.aImageBtnDub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mDubItemClickListener!=null){

                    // Starting a recording resets the bar and the saved length to zero, starts the
                    // timer, then the recorder with the item's current user_dub_url, and finally
                    // sets isDubing.
                    if(!isDubing){

                        isHaveDub = true;//记录有录音

                        v.setBackgroundResource(R.drawable.btn_voice_record_02);

                        ViewModel viewModel = new ViewModel();
                        viewModel.mProgressBar = viewHolder.mProgressBar;
                        viewModel.aImageBtnDub = viewHolder.aImageBtnDub;

                        viewHolder.mProgressBar.setProgress(0);
                        aStudentDubDetlModel.dub_duration = 0;

                        aStudentDubDetlModel.isNewDub = true;

                        voiceDubProgress(viewModel);

                        isPlayer = false;

                        mAudioUtils.startRecord(aStudentDubDetlModel.user_dub_url);
                        isDubing=!isDubing;
                        mDubItemClickListener.ItemDubClick(position,isDubing);
                        changeCurrentSelectIndex(position);
                    }else{
                        // Only the row being recorded can stop it. The bar's progress becomes the
                        // saved length in milliseconds. Ticks already queued are dropped by the
                        // handler's isDubing check, since the flag is false by the time they run.
                        if(position == currentSelectIndex) {
                            aStudentDubDetlModel.dub_duration = viewHolder.mProgressBar.getProgress();
                            v.setBackgroundResource(R.drawable.btn_voice_record);
                            stopTimer();
                            mAudioUtils.stopRecord();
                            isDubing = !isDubing;
                            mDubItemClickListener.ItemDubClick(position, isDubing);
                            changeCurrentSelectIndex(position);
                        }
                    }
                }

            }

        });

        return convertView;
    }

    /**
     * notifyDataSetChanged rebinds every visible row, which is how the flag changes reach the
     * other rows' buttons.
     */
    private void changeCurrentSelectIndex(int position){
        currentSelectIndex = position;
        notifyDataSetChanged();
    }

    /**
     * Posts a tick to the main thread every 1 ms at a fixed rate, so late ticks are made up and the
     * count keeps pace with real time. Each tick adds 1 to dubTicks, so the bar's max in
     * milliseconds sets the length of the recording.
     */
    private void voiceDubProgress(final ViewModel viewModel){

        // The counter restarts at zero for each recording, because the handler adds to it and
        // getBaseView reads it.
        dubTicks = 0;
        dubViewModel = viewModel;

        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                try{
                    // run() executes on the Timer's own thread, so each tick goes through handler
                    // and the views are touched only on the thread whose Looper the handler uses.
                    Message message=new Message();
                    message.what=1;
                    message.obj = viewModel;
                    handler.sendMessage(message);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        };
        // 1毫秒绘制一次
        timer.scheduleAtFixedRate(timerTask, 0L, 1L);

    }

    /**
     * Nulling both fields makes a second call do nothing.
     */
    private void stopTimer(){
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each tick adds one to dubTicks and shows it. ProgressBar clamps progress to its max,
            // so the equality check is reached: a 2.5 s line has max 2500 and stops on tick 2500,
            // and a max of 0 stops on the first tick. performClick runs the record button's stop
            // branch.
            if (msg.what == 1) {
                if(isDubing) {
                    ViewModel viewModel = (ViewModel) msg.obj;
                    viewModel.mProgressBar.setProgress(++dubTicks);
                    // 进度条走满时自动结束录音
                    if (viewModel.mProgressBar.getProgress() == viewModel.mProgressBar.getMax()) {
                        viewModel.aImageBtnDub.performClick();
                    }
                }
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Caches one row's views in the row's tag so recycled rows skip findViewById.
     */
    class ViewHolder
    {
        TextView textNumber;
        TextView textNameEN;
        TextView textNameCH;
        TextView textTime;
        ProgressBar mProgressBar;
        ImageButton aImageBtnDub;
        ImageButton aImageBtnPlayer;
        ImageButton aImageBtnPlayerDub;
    }
}
