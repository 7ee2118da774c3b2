/*
 * Runs a playback overlay: it fills the title, keeps a clock label updated every 30 seconds from a
 * background thread, exposes the seek bar and time labels, and briefly shows a back, forward or
 * pause icon. One Handler, made in the constructor on the caller's thread, carries both the clock
 * messages and the 3-second auto-hide. showControllerView cancels a pending hide, so each icon
 * method shows the overlay, changes the icon, and then starts the hide timer again.
 */
package com.torvoto.ivyleague;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torvoto.ivyleague.utils.DateFormate;
import com.ixdatia.datasdk.model.VideoModel;

import java.util.Date;

public class PlayerController implements Runnable {
    private Activity mActivity;
    private View controlView;
    private TextView tv_play_title;
    private TextView tv_play_date;
    private TextView tv_play_time;
    private TextView tv_total_time;
    private ImageView iv_controller;
    private VideoModel mVideoModel;
    private Handler handler;
    /**
     * volatile so the clock thread sees a setStop call made from another thread.
     */
    private volatile boolean isStop;
    private SeekBar skbProgress;

    public void setStop(boolean stop) {
        isStop = stop;
    }

    /**
     * Must be called on a thread with a Looper, because initDatas builds the Handler there. The
     * clock thread starts before the constructor returns.
     */
    public PlayerController(Activity activity, View controlView, VideoModel mVideoModel) {
        this.mActivity = activity;
        this.controlView = controlView;
        this.mVideoModel = mVideoModel;
        initViews();
        initDatas();
    }

    private void initViews() {
        tv_play_title  = controlView.findViewById(R.id.tv_play_title);
        tv_play_date  = controlView.findViewById(R.id.tv_play_date);
        tv_play_time = controlView.findViewById(R.id.tv_play_time);
        tv_total_time = controlView.findViewById(R.id.tv_total_time);
        iv_controller = controlView.findViewById(R.id.iv_controller);
        skbProgress = controlView.findViewById(R.id.skbProgress);
    }

    public SeekBar getSkbProgress() {
        return skbProgress;
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener) {
        skbProgress.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
    }

    private void initDatas() {
        tv_play_title.setText(mVideoModel.title);
        // Every message sets the date label from msg.obj; the "what" value is ignored.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                tv_play_date.setText((String)msg.obj);
            }
        };
        new Thread(this).start();
    }

    @Override
    public void run() {
        try {
            // The first update is posted at once, then one every 30,000 ms. After setStop(true)
            // the loop ends only when the current sleep finishes, up to 30 s later, or at once if
            // the thread is interrupted.
            while (!isStop) {
                handler.sendMessage(handler.obtainMessage(50, DateFormate.dateToStringHM(new Date())));
                Thread.sleep(30000);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    public void playerBack() {
        showControllerView();
        iv_controller.setVisibility(View.VISIBLE);
        iv_controller.setImageResource(R.drawable.ic_player_back);
        hideControllerView();
    }

    public void playerForward() {
        showControllerView();
        iv_controller.setVisibility(View.VISIBLE);
        iv_controller.setImageResource(R.drawable.ic_player_forward);
        hideControllerView();
    }

    public void playerPauseOrPlay(boolean playing) {
        showControllerView();
        iv_controller.setVisibility(View.VISIBLE);
        // true shows the pause icon; false hides the icon entirely, just after it was made
        // visible.
        if (playing) {
            iv_controller.setImageResource(R.drawable.ic_player_pause);
        } else {
            iv_controller.setVisibility(View.GONE);
        }
        hideControllerView();
    }

    public void setCurrentPlayerTime(String time) {
        tv_play_time.setText(time);
    }

    public void setPlayerTime(String time) {
        tv_total_time.setText(time);
    }

    public void seekTo(int progress) {
        skbProgress.setProgress(progress);
    }

    /**
     * Hides the overlay at once but leaves any pending delayed hide in place.
     */
    public void hideControllerViewRightNow() {
        if (controlView == null) {
            return;
        }
        controlView.setVisibility(View.GONE);
    }

    /**
     * Only the most recently scheduled hide is kept here, so showControllerView can cancel just
     * that one.
     */
    private Runnable runnable;
    public void hideControllerView() {
        runnable = new Runnable() {
            @Override
            public void run() {
                if (controlView == null) {
                    return;
                }
                controlView.setVisibility(View.GONE);
            }
        };
        // The overlay disappears 3 seconds later unless showControllerView removes this runnable
        // first.
        handler.postDelayed(runnable,3000);
    }

    public void showControllerView() {
        controlView.setVisibility(View.VISIBLE);
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    public void hideOpView() {
        iv_controller.setVisibility(View.GONE);
    }
}
