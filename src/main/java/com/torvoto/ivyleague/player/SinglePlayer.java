/*
 * Shares one MediaPlayer among the app's small players. Pages reach it through
 * MediaPlayerDelegate, which passes their surface and source; open resets the player, sets the
 * source and surface and prepares asynchronously. onPrepared sets mPrepared, posts state 1 and
 * starts playback if start() was called earlier; the first start after prepare posts state 2.
 * Events go through PublishSubjects, so subscribers see only what is posted after they subscribe.
 */
package com.torvoto.ivyleague.player;

import android.media.MediaPlayer;
import android.view.Surface;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * The one MediaPlayer the app's small players share, on the main thread. It reports states
 * (1 prepared, 2 rendering, 3 buffering, 4 error, 8 completion) and infos (0 video size).
 */
public class SinglePlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnVideoSizeChangedListener {
    /**
     * Created lazily by inst() and then kept for the life of the process.
     */
    private static SinglePlayer sInstance;
    private final MediaPlayer mPlayer = new MediaPlayer();
    /**
     * PublishSubjects replay nothing: a screen that subscribes after prepare misses state 1.
     */
    private final PublishSubject<PlayerStateData> mState = PublishSubject.create();
    private final PublishSubject<PlayerStateData> mInfo = PublishSubject.create();
    /**
     * All three flags are cleared by reset(), so each new source starts unprepared.
     */
    private boolean mPrepared;
    private boolean mStartWhenPrepared;
    private boolean mRendered;

    public static SinglePlayer inst() {
        if (sInstance == null) {
            sInstance = new SinglePlayer();
        }
        return sInstance;
    }

    private SinglePlayer() {
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnInfoListener(this);
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnVideoSizeChangedListener(this);
    }

    public Observable<PlayerStateData> observePlayerState() {
        return mState;
    }

    public Observable<PlayerStateData> observePlayerInfo() {
        return mInfo;
    }

    /**
     * Reset first, because MediaPlayer accepts setDataSource only in its idle state.
     */
    void open(String path, Surface surface) {
        reset();
        try {
            mPlayer.setDataSource(path);
            mPlayer.setSurface(surface);
            mPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // Failing to open posts state 4 with the exception as data; onError posts the
            // MediaPlayer what code instead.
            mState.onNext(new PlayerStateData(4, e));
        }
    }

    /**
     * Starts at once when prepared, otherwise as soon as preparing ends.
     */
    public void start() {
        if (!mPrepared) {
            mStartWhenPrepared = true;
            return;
        }
        mPlayer.start();
        // MediaPlayer gives no first-frame event for audio, so playing after prepare counts as rendering.
        if (!mRendered) {
            mRendered = true;
            mState.onNext(new PlayerStateData(2, null));
        }
    }

    public void pause() {
        // Drops a pending start, so a prepare that finishes after pause() does not begin playing.
        mStartWhenPrepared = false;
        if (mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    public void reset() {
        mPrepared = false;
        mStartWhenPrepared = false;
        mRendered = false;
        mPlayer.reset();
    }

    void setSurface(Surface surface) {
        mPlayer.setSurface(surface);
    }

    public void seekTo(long position) {
        if (mPrepared) {
            // Seeks before preparation are dropped. The position is in milliseconds and cast to
            // int.
            mPlayer.seekTo((int) position);
        }
    }

    public void setLooping(boolean looping) {
        mPlayer.setLooping(looping);
    }

    long getCurrentPosition() {
        // 0 until prepared, since MediaPlayer may not report a position before then.
        return mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    /**
     * Played share of the current source, 0..1.
     */
    public float getProgress() {
        // A duration of 0 or less, as for an unknown length, yields 0. Example: 30000 ms played of
        // 120000 gives 0.25.
        if (!mPrepared || mPlayer.getDuration() <= 0) {
            return 0f;
        }
        return (float) mPlayer.getCurrentPosition() / mPlayer.getDuration();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mPrepared = true;
        mState.onNext(new PlayerStateData(1, null));
        if (mStartWhenPrepared) {
            start();
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            mState.onNext(new PlayerStateData(3, null));
        }
        // False: buffering is only reported, not consumed.
        return false;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // After an error the player must be opened again before start or seek do anything.
        mPrepared = false;
        mState.onNext(new PlayerStateData(4, what));
        // Handled here, so no completion follows the error.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mState.onNext(new PlayerStateData(8, null));
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // MediaPlayer reports the size already rotated and with square samples.
        mInfo.onNext(new PlayerStateData(0, new PlayerVideoSize(width, height, 1, 1)));
    }
}
