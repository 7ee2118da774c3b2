package com.torvoto.ivyleague.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ixdatia.datasdk.HashMapFilterNull;
import com.ixdatia.datasdk.model.VideoModel;
import com.ixdatia.datasdk.rxutils.CallbackListener;
import com.ixdatia.datasdk.rxutils.InterfaceBase;
import com.ixdatia.datasdk.rxutils.RxCallback;
import com.ixdatia.datasdk.rxutils.RxHelper;
import com.ixdatia.libijk.core.IjkVideoView;

import java.util.HashMap;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Chooses what the full-screen player plays: the item's resource_url, or, for an item the user
 * may not watch, the trial source of the backend's mp4 endpoint. After a play error or a stall
 * longer than STALL_TIMEOUT it asks the mp4 endpoint once more and goes on from the current
 * position; a second failure only tells the user. The trial source never goes into the model,
 * so the player's trial limit stays in force.
 */
public class ChoosePlaySource {
    private static final String TAG = "ChoosePlaySource";
    private static final long STALL_TIMEOUT = 15 * 1000;
    private final Activity mActivity;
    private final IjkVideoView mVideoView;
    private final VideoModel mVideoInfo;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mChosenAgain;
    private final Runnable mStallTimeout = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "buffering longer than " + STALL_TIMEOUT + " ms");
            chooseAgain();
        }
    };

    public ChoosePlaySource(Activity activity, IjkVideoView videoView, VideoModel videoInfo) {
        mActivity = activity;
        mVideoView = videoView;
        mVideoInfo = videoInfo;
        if (TextUtils.isEmpty(videoInfo.resource_url)) {
            requestTrialSource(0);
        } else {
            play(videoInfo.resource_url, 0);
        }
    }

    public void onBufferStart() {
        mHandler.removeCallbacks(mStallTimeout);
        mHandler.postDelayed(mStallTimeout, STALL_TIMEOUT);
    }

    public void onBufferEnd() {
        mHandler.removeCallbacks(mStallTimeout);
    }

    public void onPlayError(IMediaPlayer mp, int what, int extra) {
        Log.e(TAG, "play error what=" + what + " extra=" + extra);
        mHandler.removeCallbacks(mStallTimeout);
        chooseAgain();
    }

    private void chooseAgain() {
        if (mActivity.isFinishing()) {
            return;
        }
        if (mChosenAgain) {
            Toast.makeText(mActivity, "视频播放失败，请稍后重试", Toast.LENGTH_SHORT).show();
            return;
        }
        mChosenAgain = true;
        requestTrialSource(mVideoView.getCurrentPosition());
    }

    private void requestTrialSource(final int position) {
        HashMap<String, Object> map = HashMapFilterNull.getMap();
        map.put("rid", mVideoInfo.rid);
        map.put("child_id", mVideoInfo.child_id);
        RxHelper.getInstance().enqueue((InterfaceBase) mActivity, RxHelper.apiService().getVideoUrl(map), new RxCallback<VideoModel>() {
            @Override
            public void onSuccess(VideoModel entity, CallbackListener.EntityBody entityBody) {
                play(entity.resource_url, position);
            }

            @Override
            public void onFailure(String message, int code) {
                Log.e(TAG, "mp4 failed: " + code + " " + message);
                Toast.makeText(mActivity, "视频加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void play(String url, int position) {
        if (mActivity.isFinishing()) {
            return;
        }
        mVideoView.setVideoPath(url);
        if (position > 0) {
            mVideoView.seekTo(position);
        }
        mVideoView.start();
    }
}
