package com.ixdatia.libijk.core;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The player view of the libijk module. It plays one source through the device's MediaPlayer on
 * a SurfaceView child and reports through ijkplayer's IMediaPlayer listeners. start, pause and
 * seekTo given before the player is prepared are kept and applied once it is.
 */
public class IjkVideoView extends FrameLayout {
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;

    /**
     * What the listeners receive as "the player"; the playing itself is mMediaPlayer's.
     */
    private final IMediaPlayer mIjkPlayer = new IMediaPlayer() {
    };
    private final PlayerCallbacks mCallbacks = new PlayerCallbacks();
    private MediaPlayer mMediaPlayer;
    private SurfaceHolder mSurfaceHolder;
    private String mPath;
    private int mCurrentState = STATE_IDLE;
    private int mTargetState = STATE_IDLE;
    private int mSeekWhenPrepared;
    private int mErrorPosition;
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * 0 fits the picture inside the view keeping its proportions; any other value fills the view.
     */
    private int mAspectRatio;

    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnInfoListener mOnInfoListener;
    private IMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;

    public IjkVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        RenderView renderView = new RenderView(context);
        // The display is set whenever the surface exists; preparing never waits for it.
        renderView.getHolder().addCallback(mCallbacks);
        addView(renderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setVideoPath(String path) {
        mPath = path;
        mSeekWhenPrepared = 0;
        openVideo();
    }

    public void setAspectRatio(int aspectRatio) {
        mAspectRatio = aspectRatio;
        requestLayout();
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener l) {
        mOnBufferingUpdateListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        mOnInfoListener = l;
    }

    public void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener l) {
        mOnVideoSizeChangedListener = l;
    }

    private void openVideo() {
        if (mPath == null) {
            return;
        }
        // A new source replaces the old player but keeps what the caller asked for (start).
        release(false);
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(mCallbacks);
            mMediaPlayer.setOnBufferingUpdateListener(mCallbacks);
            mMediaPlayer.setOnErrorListener(mCallbacks);
            mMediaPlayer.setOnCompletionListener(mCallbacks);
            mMediaPlayer.setOnInfoListener(mCallbacks);
            mMediaPlayer.setOnVideoSizeChangedListener(mCallbacks);
            mMediaPlayer.setDataSource(mPath);
            if (mSurfaceHolder != null) {
                mMediaPlayer.setDisplay(mSurfaceHolder);
            }
            mMediaPlayer.prepareAsync();
            mCurrentState = STATE_PREPARING;
        } catch (Exception e) {
            e.printStackTrace();
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            // Reported later, like every other player event, so listeners set after this call
            // still hear it; dropped if another source has been opened meanwhile.
            final MediaPlayer failed = mMediaPlayer;
            post(new Runnable() {
                @Override
                public void run() {
                    if (failed == mMediaPlayer) {
                        mCallbacks.onError(failed, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                    }
                }
            });
        }
    }

    private boolean isInPlaybackState() {
        return mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE
                && mCurrentState != STATE_PREPARING;
    }

    public void start() {
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
        }
        mTargetState = STATE_PLAYING;
    }

    public void pause() {
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
        }
        mTargetState = STATE_PAUSED;
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(msec);
            mSeekWhenPrepared = 0;
        } else {
            mSeekWhenPrepared = msec;
        }
    }

    /**
     * In ms; -1 until the player is prepared.
     */
    public int getDuration() {
        return isInPlaybackState() ? mMediaPlayer.getDuration() : -1;
    }

    /**
     * In ms; after a play error, where it failed.
     */
    public int getCurrentPosition() {
        return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : mCurrentState == STATE_ERROR ? mErrorPosition : 0;
    }

    /**
     * Frees the player. With clearTargetState a later open does not start by itself.
     */
    public void release(boolean clearTargetState) {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mCurrentState = STATE_IDLE;
        if (clearTargetState) {
            mTargetState = STATE_IDLE;
        }
    }

    /**
     * Passes MediaPlayer's events on to the IMediaPlayer listeners and follows the surface.
     */
    private class PlayerCallbacks implements MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener,
            MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener,
            MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {

        @Override
        public void onPrepared(MediaPlayer mp) {
            mCurrentState = STATE_PREPARED;
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mIjkPlayer);
            }
            if (mSeekWhenPrepared != 0) {
                seekTo(mSeekWhenPrepared);
            }
            if (mTargetState == STATE_PLAYING) {
                start();
            }
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            if (mOnBufferingUpdateListener != null) {
                mOnBufferingUpdateListener.onBufferingUpdate(mIjkPlayer, percent);
            }
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            mErrorPosition = getCurrentPosition();
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(mIjkPlayer, what, extra);
            }
            // Handled here, so MediaPlayer does not report a completion after it.
            return true;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            mCurrentState = STATE_COMPLETED;
            mTargetState = STATE_COMPLETED;
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(mIjkPlayer);
            }
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            return mOnInfoListener != null && mOnInfoListener.onInfo(mIjkPlayer, what, extra);
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            mVideoWidth = width;
            mVideoHeight = height;
            requestLayout();
            // MediaPlayer does not report the sample aspect ratio: square pixels are assumed.
            if (mOnVideoSizeChangedListener != null) {
                mOnVideoSizeChangedListener.onVideoSizeChanged(mIjkPlayer, width, height, 1, 1);
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            setDisplay(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            setDisplay(holder);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            setDisplay(null);
        }

        private void setDisplay(SurfaceHolder holder) {
            mSurfaceHolder = holder;
            if (mMediaPlayer != null) {
                mMediaPlayer.setDisplay(holder);
            }
        }
    }

    /**
     * The picture's surface, sized to the video by the aspect ratio mode and centred in the view.
     */
    private class RenderView extends SurfaceView {

        RenderView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            if (mAspectRatio == 0 && mVideoWidth > 0 && mVideoHeight > 0) {
                if (mVideoWidth * height > width * mVideoHeight) {
                    height = width * mVideoHeight / mVideoWidth;
                } else {
                    width = height * mVideoWidth / mVideoHeight;
                }
            }
            setMeasuredDimension(width, height);
        }
    }
}
