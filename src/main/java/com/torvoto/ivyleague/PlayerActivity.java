/*
 * Runs a D-pad-driven playback screen for one video or audio resource, identified by a
 * `VideoModel` passed as the "datas" extra or built from a deep-link URI. `getVideoInfo` asks the
 * server for playback details, and only its success callback runs `initViews`, which creates the
 * player view, the controller and `ChoosePlaySource`. Until that callback runs, `mVideoView` and
 * the other views are null, and every callback checks for that. While playing, a one-second
 * `Timer` task posts to `PlayerHandler`. The handler records the position in `skipTime`, enforces
 * the trial limit for non-members and moves the controller's time and seek bar. Left and right
 * keys move the `currentPosition` target in 10-second steps, and the seek happens on key release.
 * `onFinish` releases the player, nulls `mVideoView` so later callbacks do nothing, and returns
 * `skipTime` to the caller.
 */
package com.torvoto.ivyleague;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Choreographer;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.torvoto.ivyleague.base.BaseActivity;
import com.torvoto.ivyleague.base.BaseFragment;
import com.torvoto.ivyleague.base.GlobalApplication;
import com.torvoto.ivyleague.data.PayResultModel;
import com.torvoto.ivyleague.event.NetworkChangedReceiver;
import com.torvoto.ivyleague.event.PayEventBus;
import com.torvoto.ivyleague.focus.FocusBorder;
import com.torvoto.ivyleague.utils.ChoosePlaySource;
import com.torvoto.ivyleague.utils.ImageLoader;
import com.torvoto.ivyleague.utils.SharedPreferencesUtils;
import com.torvoto.ivyleague.utils.StringUtils;
import com.torvoto.ivyleague.utils.WeakHandler;
import com.google.gson.Gson;
import com.owen.tvrecyclerview.utils.Loger;
import com.ixdatia.datasdk.HashMapFilterNull;
import com.ixdatia.datasdk.model.UserInfo;
import com.ixdatia.datasdk.model.VideoModel;
import com.ixdatia.datasdk.rxutils.CallbackListener;
import com.ixdatia.datasdk.rxutils.RxCallback;
import com.ixdatia.datasdk.rxutils.RxHelper;
import com.ixdatia.libijk.core.IjkVideoView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Serves as its own listener for player preparation, buffering and errors. It also supplies the
 * shared `FocusBorder` that fragments ask for through `FocusBorderHelper`.
 */
public class PlayerActivity extends BaseActivity implements IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnPreparedListener, Animation.AnimationListener, IMediaPlayer.OnErrorListener, BaseFragment.FocusBorderHelper {

    /**
     * Holds the newest instance. `onDestroy` clears it only if it still points at that instance,
     * so an old page finishing after launching the next episode does not wipe the new page's
     * reference.
     */
    public static PlayerActivity mPlayerActivity;
    private PlayerController mPlayerController;
    private IjkVideoView mVideoView;
    private LinearLayout ll_load;
    private boolean isPlay = true;
    /**
     * `initPlayer` replaces this with a fresh `Timer` each time, because a cancelled `Timer`
     * cannot schedule tasks again.
     */
    private Timer mTimer = new Timer();
    private TextView tv_loading;
    private TextView tv_play_mp3_title;
    private ImageView iv_player;
    private ProgressBar pb_ready_play;
    private TextView mTips;
    private RelativeLayout rl_loading;
    private VideoModel mVideoInfo;
    private PlayerHandler playerHandler = new PlayerHandler(this);
    private TextView tv_play_msg;
    private LinearLayout ll_cant_play;
    /**
     * Trial length in milliseconds for non-members. `onCreate` replaces it with the stored value
     * in seconds times 1000 (a stored 60 becomes 60000), and `PlayerHandler` compares the current
     * position against it.
     */
    private int MAX_VIP_TIME = 45 * 1000;
    private boolean isDestroy;
    /**
     * Time of the last Back press. `onBackPressed` uses it to require a second press within 2000
     * ms.
     */
    private long lastBackTime;
    /**
     * Set in `initViews`. `playFinish` ignores completions that arrive within 3000 ms of this
     * time.
     */
    private long mPlayStarttime;
    /**
     * Taken from the deep link's "type" parameter, with 0 if it is missing or not a number. A
     * value of 1 makes `onFinish` open `MainActivity` on exit.
     */
    private int schemeType = 0;
    private boolean isScheme;
    private RelativeLayout rlPlayMore;
    private TextView tvPlayMore;
    private TextView tvPlaynext;
    private RelativeLayout rlPlayNext;
    private TextView tvRePlay;
    private RelativeLayout rlRePlaySub;
    private RelativeLayout rlRePlay;
    private ImageView iv_replay;
    private ImageView bg_next;
    private ImageView bg_select;
    private ImageView bg_select1;
    private RelativeLayout fl_control;
    /**
     * Caches the last value written to the progress bar, so a per-frame callback that computes the
     * same percentage does not touch the view again.
     */
    private int lastPercentProgress = 0; // 最后一次 progress 进度
    private Choreographer choreographer = Choreographer.getInstance();
    /**
     * Runs on every display frame and reposts itself, so it keeps running until `onDestroy`
     * removes it. It converts position to a whole percentage, e.g. 30000 of 120000 ms gives 25.
     * `mVideoView` is assigned in `initViews` after `pb_ready_play`, so the null check also keeps
     * `setPlayProgress` from running before the bar exists.
     */
    private Choreographer.FrameCallback videoProgressCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            if (mVideoView != null && mVideoView.getDuration() > 0) {

                int progress = mVideoView.getCurrentPosition() * 100 / mVideoView.getDuration();

                setPlayProgress(progress);
            }
            choreographer.postFrameCallback(this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getRootLayoutId();
        // Registers the activity so `paySuccess` receives `PayEventBus` posts. `onDestroy`
        // unregisters it.
        EventBus.getDefault().register(this);
        try {
            // `loadFreeTime` returns seconds. Any failure falls back to the 45-second default.
            MAX_VIP_TIME = SharedPreferencesUtils.loadFreeTime(mActivity) * 1000;
        } catch (Exception e) {
            e.printStackTrace();
            MAX_VIP_TIME = 45 * 1000;
        }
        // `skipTime` is both the starting position and the value returned to the caller. It seeds
        // `currentPosition`, which `onPrepared` seeks to once the media is ready.
        skipTime = getIntent().getLongExtra("skipTime", 0);
        currentPosition = (int) skipTime;
        Loger.d("skipTime:" + skipTime + "-- currentPosition:" + currentPosition);
        mVideoInfo = (VideoModel) getIntent().getSerializableExtra("datas");
        mPlayerActivity = this;
        // Must run after the extras are read, because a matching deep link replaces `mVideoInfo`
        // with a model built from its query parameters.
        pareScheme();
        // Logs in again whenever the receiver reports `netType` 2, the value the log labels as
        // Wi-Fi.
        registerNetReceiver(new NetworkChangedReceiver.PlayerNetEvent() {
            @Override
            public void onNetChange(int netType) {
                if (netType == 2) {
                    Loger.d("当前是WIFI状态");
                    login();
                }
            }
        });
        // Builds the border eagerly here. `getFocusBorder` builds the same one lazily if this has
        // not happened yet.
        if (mFocusBorder == null) {
            mFocusBorder = new FocusBorder.Builder().asColor().borderColor(getResources().getColor(R.color.colorBlueLight)).borderWidth(TypedValue.COMPLEX_UNIT_DIP, 2).shadowColor(getResources().getColor(R.color.colorBlue)).shadowWidth(TypedValue.COMPLEX_UNIT_DIP, 18).noShimmer().build(this);
        }
        // Views are built only after this request succeeds. Until then, only the frame callback
        // and the key handlers can run, and they check for the null player.
        getVideoInfo();
        choreographer.postFrameCallback(videoProgressCallback);
        // Without an openid the user is sent to the login screen and this page closes. The info
        // request already enqueued above is not cancelled.
        if (TextUtils.isEmpty(UserInfo.getInstance().openid)) {
            showToast("请先绑定微信");
            startActivity(new Intent(this, WXLoginActivity.class));
            onFinish();
        }
    }

    /**
     * Writes to the bar only when the percentage changes. At 60 frames per second, a value that
     * stays at 25 is written once, not 60 times.
     */
    private void setPlayProgress(int progress) {
        if (lastPercentProgress == progress) {
            return;
        }
        lastPercentProgress = progress;
        pb_ready_play.setProgress(lastPercentProgress);
    }

    private TextView tvTitle;
    private ChoosePlaySource mChoosePlaySource;

    public void getRootLayoutId() {
        setContentView(R.layout.activity_player);
    }

    /**
     * Called from each successful `getVideoInfo` response, after `mVideoInfo` has been replaced.
     * It therefore works on the server's model and restarts the three-second completion guard.
     */
    private void initViews() {
        pb_ready_play = findViewById(R.id.pb_play);
        mPlayStarttime = System.currentTimeMillis();
        ll_load = findViewById(R.id.ll_load);
        tv_play_mp3_title = findViewById(R.id.tv_play_mp3_title);
        iv_player = findViewById(R.id.iv_player);
        ll_cant_play = findViewById(R.id.ll_cant_play);
        tv_play_msg = findViewById(R.id.tv_play_msg);
        ll_load.setVisibility(View.VISIBLE);
        tv_loading = findViewById(R.id.tv_loading);
        rl_loading = findViewById(R.id.rl_loading);
        rl_loading.setVisibility(View.GONE);
        tvTitle = findViewById(R.id.tvTitle);
        iv_replay = findViewById(R.id.iv_replay);
        rlRePlay = findViewById(R.id.rlRePlay);
        rlRePlaySub = findViewById(R.id.rlRePlaySub);
        rlPlayMore = findViewById(R.id.rlPlayMore);
        bg_select = findViewById(R.id.bg_select);
        bg_select1 = findViewById(R.id.bg_select1);
        tvRePlay = findViewById(R.id.tvRePlay);
        tvPlayMore = findViewById(R.id.tvPlayMore);
        mTips = findViewById(R.id.tv_tips);
        fl_control = findViewById(R.id.fl_control);
        // The controller lives inside `fl_control`. Both time labels start at zero until
        // `onPrepared` supplies the duration.
        mPlayerController = new PlayerController(this, fl_control, mVideoInfo);
        mPlayerController.setPlayerTime(StringUtils.millsecondsToStr(0));
        mPlayerController.setCurrentPlayerTime(StringUtils.millsecondsToStr(0));
        mPlayerController.setOnSeekBarChangeListener(onSeekBarChangeListener);
        if (!TextUtils.isEmpty(mVideoInfo.title)) {
            tvTitle.setText(mVideoInfo.title);
        }
        mVideoView = findViewById(R.id.video_view);
        mVideoView.setAspectRatio(0);
        // The listeners and the progress timer are attached before `ChoosePlaySource` receives the
        // view.
        initPlayer();
        mChoosePlaySource = new ChoosePlaySource(this, mVideoView, mVideoInfo);
        registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        // One pair of scale animations is shared by the replay, next and more buttons. `fillAfter`
        // keeps each button at its enlarged or shrunk size after the animation ends.
        mScaleBigAnim = AnimationUtils.loadAnimation(mActivity, R.anim.scale_big_anim);
        mScaleSmallAnim = AnimationUtils.loadAnimation(mActivity, R.anim.scale_small_anim);
        mScaleBigAnim.setFillAfter(true);
        mScaleSmallAnim.setFillAfter(true);
        // Audio resources with a URL show the cover image, a title line and the progress bar over
        // the video surface. Every other case hides all three.
        if (mVideoInfo.res_type.equals("audio") && !TextUtils.isEmpty(mVideoInfo.resource_url)) {
            if (TextUtils.isEmpty(mVideoInfo.title)) {
                tv_play_mp3_title.setText("正在播放音频……");
            } else {
                tv_play_mp3_title.setText("正在播放音频:" + mVideoInfo.title);
            }
            iv_player.setVisibility(View.VISIBLE);
            pb_ready_play.setVisibility(View.VISIBLE);

            ImageLoader.getInstance().load(mActivity, mVideoInfo.cover_url, iv_player, new RequestOptions().centerCrop());
            tv_play_mp3_title.setVisibility(View.VISIBLE);
        } else {
            iv_player.setVisibility(View.GONE);
            tv_play_mp3_title.setVisibility(View.GONE);
            pb_ready_play.setVisibility(View.GONE);
        }
        // When the server says the resource cannot be watched, this panel shows the server's
        // message. `dispatchKeyEvent` checks its visibility to route Enter to the purchase or
        // member flow instead of play/pause.
        if (!mVideoInfo.isCanWatch()) {
            ll_cant_play.setVisibility(View.VISIBLE);
            tv_play_msg.setText(mVideoInfo.msg);
        } else {
            ll_cant_play.setVisibility(View.GONE);
        }
        tvPlaynext = findViewById(R.id.tvPlaynext);
        bg_next = findViewById(R.id.bg_next);
        rlPlayNext = findViewById(R.id.rlPlayNext);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void paySuccess(PayEventBus event) {
        Loger.d("购买成功");
        getVideoInfo();
    }

    /**
     * Acts only when the launch intent's scheme equals the scheme string resource. The app-wide
     * `isNewMainTask` flag is cleared first, on every launch.
     */
    private void pareScheme() {
        try {
            GlobalApplication.isNewMainTask = false;
            String scheme = getIntent().getScheme();
            String tangdouscheme = getResources().getString(R.string.tangdouscheme);
            if (TextUtils.isEmpty(scheme)
                    || !scheme.equals(tangdouscheme)) {
                return;
            }
            Uri uri = getIntent().getData();
            if (uri != null) {
                // `mVideoInfo` is replaced before `rid` is checked, so a link without a `rid`
                // leaves a blank model in place.
                mVideoInfo = new VideoModel();
                String rid = uri.getQueryParameter("rid");
                String child_id = uri.getQueryParameter("child_id");
                String title = uri.getQueryParameter("title");
                String access_type = uri.getQueryParameter("access_type");
                String type = uri.getQueryParameter("type");
                try {
                    schemeType = Integer.valueOf(type);
                } catch (Exception e) {
                    schemeType = 0;
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(rid)) {
                    return;
                }
                isScheme = true;
                // Both IDs are parsed in one `try`. If `child_id` is not a number, `rid` is
                // already set and `child_id` keeps the model's default.
                try {
                    mVideoInfo.rid = Integer.valueOf(rid);
                    mVideoInfo.child_id = Integer.valueOf(child_id);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                try {
                    mVideoInfo.access_type = access_type;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    mVideoInfo.access_type = "free";
                }
                mVideoInfo.title = title;
                getVideoInfo();
                login();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers or refreshes the user by device ID. A non-null response replaces the global
     * `UserInfo` and is saved as JSON together with the user ID. Failures are ignored.
     */
    private void login() {
        HashMap<String, Object> map = HashMapFilterNull.getMap();
        map.put("diu", SharedPreferencesUtils.loadDeviceId(mActivity));
        RxHelper.getInstance().enqueue(mActivity, RxHelper.apiService().login(map), new RxCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo entities, CallbackListener.EntityBody root) {
                if (entities != null) {
                    UserInfo.cloneUser(entities);
                    SharedPreferencesUtils.saveUserInfo(mActivity, UserInfo.toJson(entities));
                    SharedPreferencesUtils.saveUID(mActivity, entities.id);
                }
            }

            @Override
            public void onFailure(String errorMsg, int code) {
            }
        });
    }


    /**
     * Called from `initViews` and again from `onActivityResult` after a membership purchase. It
     * cancels any earlier task and timer, then schedules a new task with no delay and a 1000 ms
     * period, so at most one ticker is running.
     */
    private void initPlayer() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            mTimer = new Timer();
        }
        mTimerTask = new ProgressTimerTask(this);
        mTimer.schedule(mTimerTask, 0, 1000);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {

            }
        });
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnBufferingUpdateListener(this);
        // If playback has stopped, the finish panel is shown. If the player still reports that it
        // is playing, it is paused instead.
        mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                Log.i(TAG, "OnCompletionListener");
                if (mVideoView == null) {
                    return;
                }
                if (!mVideoView.isPlaying()) {
                    playFinish(System.currentTimeMillis());
                } else {
                    if (mVideoInfo == null) {
                        return;
                    }
                    mVideoView.pause();
                }
            }
        });
        // Buffering start and end show and hide the loading overlay and notify `ChoosePlaySource`.
        // `startTime` and `endTime` are logged before they are updated, so each log line shows the
        // previous value.
        mVideoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                Log.i(TAG, "onInfo: ============buffer: 1:" + what + " 2:" + extra);
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        Log.i("DancePlayActivity", "MediaPlayer.MEDIA_INFO_BUFFERING_START:701 " + " starttime " + startTime);
                        startTime = System.currentTimeMillis();
                        rl_loading.setVisibility(View.VISIBLE);
                        mChoosePlaySource.onBufferStart();
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        Log.i("DancePlayActivity", "MediaPlayer.MEDIA_INFO_BUFFERING_END:702 " + "endTime  " + endTime);
                        endTime = System.currentTimeMillis();
                        rl_loading.setVisibility(View.GONE);
                        mChoosePlaySource.onBufferEnd();
                        break;
                }
                return true;
            }
        });
        acquireWakeLock();
    }

    /**
     * The replay panel's visibility serves as the "finished" state. Seek keys and play/pause do
     * nothing while it is showing.
     */
    private boolean isPlayFinish() {
        return rlRePlay.getVisibility() == View.VISIBLE;
    }

    private void playFinish(long currentTimeMillis) {
        // Completions within 3000 ms of `initViews` are ignored. A stream that ends 2 seconds
        // after loading shows no finish panel.
        if (currentTimeMillis - mPlayStarttime > 3000 && mVideoInfo != null) {
            iv_replay.setVisibility(View.VISIBLE);
            rlRePlay.setVisibility(View.VISIBLE);
            rlRePlaySub.requestFocus();
            bg_select.setVisibility(View.VISIBLE);
            // The listeners are set again on every completion. Replay resets the bar, seeks to 0
            // and hides the panel.
            rlRePlaySub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mVideoView == null) {
                        showToast("播放器mVideoView == null");
                        return;
                    }
                    setPlayProgress(0);
                    mVideoView.seekTo(0);
                    mVideoView.start();
                    iv_replay.setVisibility(View.GONE);
                    rlRePlay.setVisibility(View.GONE);
                }
            });
            rlRePlaySub.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    try {
                        if (hasFocus) {
                            bg_select.setVisibility(View.VISIBLE);
                            rlRePlaySub.startAnimation(mScaleBigAnim);
                        } else {
                            rlRePlaySub.startAnimation(mScaleSmallAnim);
                            bg_select.setVisibility(View.INVISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // A non-zero `next_child_id` shows the Next button. It requests focus after Replay, so
            // Next ends up focused.
            if (mVideoInfo.next_child_id != 0) {
                rlPlayNext.setVisibility(View.VISIBLE);
                rlPlayNext.requestFocus();
                bg_next.setVisibility(View.VISIBLE);
                rlPlayNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mVideoInfo.child_id = mVideoInfo.next_child_id;
                        mVideoInfo.next_child_id = 0;
                        Intent intent = new Intent(PlayerActivity.this, PlayerActivity.class);
                        intent.putExtra("datas", mVideoInfo);
                        jump2Activity(intent);
                        finish();
                    }
                });
                rlPlayNext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        try {
                            if (hasFocus) {
                                bg_next.setVisibility(View.VISIBLE);
                                rlPlayNext.startAnimation(mScaleBigAnim);
                            } else {
                                rlPlayNext.startAnimation(mScaleSmallAnim);
                                bg_next.setVisibility(View.INVISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            rlPlayMore.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    try {
                        if (hasFocus) {
                            bg_select1.setVisibility(View.VISIBLE);
                            rlPlayMore.startAnimation(mScaleBigAnim);
                        } else {
                            bg_select1.setVisibility(View.INVISIBLE);
                            rlPlayMore.startAnimation(mScaleSmallAnim);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            rlPlayMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TextUtils.isEmpty(mVideoInfo.uid);
                }
            });
            try {
                // The cover is loaded into the replay panel through `addHttpUrl`. A load failure
                // is only logged.
                ImageLoader.getInstance().load(mActivity, StringUtils.addHttpUrl(mVideoInfo.cover_url), iv_replay, new RequestOptions().centerCrop());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the wake lock and stops the ticker first, so no new handler messages are queued
        // from here on.
        releaseWakeLock();
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        if (mPlayerActivity == this) {
            mPlayerActivity = null;
        }
        try {
            // initViews registers the receiver with the play source, once the resource has loaded.
            if (mChoosePlaySource != null)
                unregisterReceiver(mHomeKeyEventReceiver);
            if (mPlayerController != null)
                mPlayerController.setStop(true);
            if (mVideoView != null) {
                mVideoView.release(true);
                mVideoView = null;
            }
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must be removed here, because the callback reposts itself on every frame and would
        // otherwise keep running after the page is gone.
        if (choreographer != null && videoProgressCallback != null) {
            choreographer.removeFrameCallback(videoProgressCallback);
        }
    }

    /**
     * `onInfo` records these on buffering start and end. They are used only in log lines.
     */
    private long startTime = 0;
    private long endTime = 0;

    /**
     * Attached to the controller's seek bar. All callbacks are empty, so seeking happens only
     * through the D-pad handlers below.
     */
    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        int progress = 0;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Tells the controller the state before toggling, then flips playback. `PlayerHandler` calls
     * this before closing the page.
     */
    private void playerPauseOrPlay() {
        if (mVideoView == null)
            return;
        mPlayerController.playerPauseOrPlay(mVideoView.isPlaying());
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
        } else {
            mVideoView.start();
        }
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        // Near-full buffering hides the loading overlay. If a seek key set `isOp`, it also hides
        // the controller's seek indicator and clears the flag.
        if (percent >= 99) {
            rl_loading.setVisibility(View.GONE);
            if (isOp) {
                mPlayerController.hideOpView();
                isOp = false;
            }
        }
        tv_loading.setText("缓冲" + percent + "%");
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        // Error handling is left to `ChoosePlaySource`.
        mChoosePlaySource.onPlayError(mp, what, extra);
        return false;
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        if (mVideoView == null) {
            return;
        }
        ll_load.setVisibility(View.GONE);
        mVideoView.start();
        mPlayerController.setPlayerTime(StringUtils.millsecondsToStr(mVideoView.getDuration()));
        if (!isPlay) {
            mVideoView.pause();
        }
        // 跳到上次播放的位置
        if (currentPosition > 0) {
            mVideoView.seekTo(currentPosition);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            SharedPreferencesUtils.putWatchHistory(new Gson().toJson(mVideoInfo));
                        }
                    }).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 2000);
    }

    /**
     * Runs on the `Timer`'s thread and only posts message 0, leaving all player and view work to
     * `playerHandler`. The weak reference stops a pending task from holding a finished activity.
     */
    private static class ProgressTimerTask extends TimerTask {

        WeakReference<PlayerActivity> activityWeakReference;

        public ProgressTimerTask(PlayerActivity activity) {
            activityWeakReference = new WeakReference<PlayerActivity>(activity);
        }

        @Override
        public void run() {
            PlayerActivity playerActivity = activityWeakReference.get();
            if (playerActivity == null) {
                return;
            }
            if (playerActivity.mVideoView == null) {
                return;
            }
            playerActivity.playerHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Repeat count of the current key-down. 0 marks the first press of a hold.
     */
    private int mRepeatCount;
    private Animation mScaleBigAnim;
    private Animation mScaleSmallAnim;

    /**
     * Only moves the seek target, without seeking. The first press snapshots the live position,
     * and each event adds 10000 ms. Holding Right from 5000 ms for events with repeat counts 0, 1
     * and 2 gives 35000. A target already at or past the duration is clamped to the duration.
     */
    private void setForWard() {
        if (mVideoView == null) {
            return;
        }
        if (isPlayFinish()) {
            return;
        }
        if (mRepeatCount == 0) {
            currentPosition = mVideoView.getCurrentPosition();
        }
        if (currentPosition < mVideoView.getDuration()) {
            currentPosition = currentPosition + 10000;
        } else {
            currentPosition = mVideoView.getDuration();
        }
        mPlayerController.playerForward();
    }

    /**
     * False while an arrow key is held, so `PlayerHandler` does not overwrite the controller's
     * time and seek bar with the live position mid-seek.
     */
    private boolean isStopOp = true;

    /**
     * 在ACTION_UP的时候跳转
     */
    public void forWard() {
        // Commits the target built by `setForWard`. It seeks, updates the time label and resumes
        // playback if it was paused.
        if (mVideoView != null) {
            if (isPlayFinish()) {
                return;
            }
            mVideoView.seekTo(currentPosition);
            mPlayerController.setCurrentPlayerTime(StringUtils.millsecondsToStr(currentPosition));
            if (!mVideoView.isPlaying()) {
                mVideoView.start();
            }
        }
    }

    /**
     * Set by arrow keys. `onBufferingUpdate` uses it to hide the controller's seek indicator once
     * buffering reaches 99%.
     */
    private boolean isOp;

    /**
     * Mirror of `setForWard` with a floor of 0. For example, 25000 becomes 15000, and 8000 becomes
     * 0 rather than -2000.
     */
    private void setBackWard() {
        if (mVideoView == null) {
            return;
        }
        if (isPlayFinish()) {
            return;
        }
        if (mRepeatCount == 0) {
            currentPosition = mVideoView.getCurrentPosition();
        }
        if (currentPosition > 10000) {
            currentPosition = currentPosition - 10000;
        } else {
            currentPosition = 0;
        }
        mPlayerController.playerBack();
    }

    /**
     * Commits the target built by `setBackWard`, in the same way as `forWard`.
     */
    public void backWard() {
        if (mVideoView != null) {
            if (isPlayFinish()) {
                return;
            }
            mVideoView.seekTo(currentPosition);
            mPlayerController.setCurrentPlayerTime(StringUtils.millsecondsToStr(currentPosition));
            if (!mVideoView.isPlaying()) {
                mVideoView.start();
            }
        }
    }

    /**
     * Remembers which arrow was held, so the matching commit runs once on key-up. Resetting it to
     * -1 makes key-ups of other keys do nothing.
     */
    private int lastKeyCode = -1;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                mRepeatCount = event.getRepeatCount();
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        mPlayerController.showControllerView();
                        break;
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        if (ll_cant_play.getVisibility() == View.VISIBLE) {
                            // vip 资源跳转会员界面，其他进入购买
                            if (mVideoInfo.access_type.equals("vip")) {
                                jump2Activity(NewMineActivity.class);
                            } else {
                                new PayMiddleUtils().initPayMiddle(mActivity, mVideoInfo.rid);
                            }
                        } else {
                            // Once playback has finished, Enter is left to the focused Replay or
                            // Next button.
                            if (isPlayFinish() || mVideoView == null) {
                                return super.dispatchKeyEvent(event);
                            }
                            mPlayerController.playerPauseOrPlay(mVideoView.isPlaying());
                            if (mVideoView.isPlaying()) {
                                mVideoView.pause();
                            } else {
                                mVideoView.start();
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        isOp = true;
                        isStopOp = false;
                        lastKeyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
                        setForWard();
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        isOp = true;
                        isStopOp = false;
                        lastKeyCode = KeyEvent.KEYCODE_DPAD_LEFT;
                        setBackWard();
                        break;
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                if (lastKeyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    isStopOp = true;
                    backWard();
                    lastKeyCode = -1;
                } else if (lastKeyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    isStopOp = true;
                    forWard();
                    lastKeyCode = -1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.dispatchKeyEvent(event);
    }

    private PowerManager.WakeLock wakeLock = null;

    // keep screen on
    @SuppressLint("InvalidWakeLockTag")
    private void acquireWakeLock() {
        // Acquired once and held without a timeout until `releaseWakeLock`. `setKeepScreenOn` is
        // also set on the view when it already exists.
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, this.getClass().getCanonicalName());
            wakeLock.acquire();
            if (mVideoView != null)
                mVideoView.setKeepScreenOn(true);
        }
    }

    private void releaseWakeLock() {
        // Called from `onDestroy`. The lock is released only if it is still held, and the field is
        // cleared so a later acquire can create a new lock.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
        if (mVideoView != null)
            mVideoView.setKeepScreenOn(false);
    }

    /**
     * Seek target and resume point in milliseconds. It is seeded from `skipTime`, moved by the
     * arrow keys and applied in `onPrepared`, `forWard` and `backWard`.
     */
    private int currentPosition;
    private TimerTask mTimerTask;
    private FocusBorder mFocusBorder;

    /**
     * Listens for the system-dialog close broadcast. A reason of "homekey" closes the page through
     * `onFinish`. The recent-apps reason is ignored.
     */
    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_HOME_KEY_LONG = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    //表示按了home键,程序到了后台
                    Log.d(TAG, "点击了home键");
                    onFinish();
                } else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
                    //表示长按home键,显示最近使用的程序列表
                }
            }
        }
    };

    @Override
    public FocusBorder getFocusBorder() {
        if (mFocusBorder == null) {
            mFocusBorder = new FocusBorder.Builder().asColor().borderColor(getResources().getColor(R.color.colorBlueLight)).borderWidth(TypedValue.COMPLEX_UNIT_DIP, 2).shadowColor(getResources().getColor(R.color.colorBlue)).shadowWidth(TypedValue.COMPLEX_UNIT_DIP, 18).noShimmer().build(this);
        }
        return mFocusBorder;
    }

    @Override
    public void onBackPressed() {
        if (lastBackTime != 0 && System.currentTimeMillis() - lastBackTime <= 2000) {
            onFinish();
        } else {
            lastBackTime = System.currentTimeMillis();
            showToast("再按一次退出播放");
        }
    }

    private void onFinish() {
        // Releases the player and nulls the field, so the handler, completion and preparation
        // callbacks all return early from then on.
        if (mVideoView != null) {
            try {
                mVideoView.release(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mVideoView = null;
        }
        // 通过 scheme 打开且 type 为 1 时，退出后回到首页
        if (isScheme && schemeType == 1) {
            jump2Activity(MainActivity.class);
        }
        // Returns result code 10000 with the last recorded position, so the caller can resume from
        // it.
        Intent intent = new Intent();
        intent.putExtra("skipTime", skipTime);
        Loger.d("skipTime:" + skipTime);
        setResult(10000, intent);
        finish();
    }

    private long skipTime;

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    private static class PlayerHandler extends WeakHandler<PlayerActivity> {


        public PlayerHandler(PlayerActivity playerActivity) {
            super(playerActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                PlayerActivity playerActivity = getOwner();
                if (playerActivity == null) {
                    return;
                }
                if (playerActivity.mVideoView == null) {
                    return;
                }
                if (GlobalApplication.isAppBack == 1) {
                    Loger.d("进入后台关闭播放页");
                    playerActivity.playerPauseOrPlay();
                    playerActivity.onFinish();
                    return;
                }
                if (!playerActivity.mVideoView.isPlaying()) {
                    return;
                }
                int duration = playerActivity.mVideoView.getDuration();
                int currentPosition = playerActivity.mVideoView.getCurrentPosition();
                playerActivity.skipTime = currentPosition;
                // For the channel value compared here, `access_type` is forced to "free" on every
                // tick.
                if ("huanwang".equals(GlobalApplication.umeng_channel)) {
                    playerActivity.mVideoInfo.access_type = "free";
                }
                if (!GlobalApplication.isVipUser() && !playerActivity.mVideoInfo.isCanWatch()) {
                    // 付费课程，非会员试看超过限制时长后跳往会员中心界面
                    if (currentPosition > playerActivity.MAX_VIP_TIME && GlobalApplication.isAppBack != 1) {
                        Intent intent = new Intent(playerActivity, NewMineActivity.class);
                        intent.putExtra("from", "play");
                        playerActivity.startActivityForResult(intent, 1);
                        playerActivity.playerPauseOrPlay();
                        playerActivity.onFinish();
                    } else {
                        if (playerActivity.mTips.getVisibility() == View.GONE) {
                            playerActivity.mTips.setVisibility(View.VISIBLE);
                            playerActivity.mTips.setTextSize(TypedValue.COMPLEX_UNIT_PT, 25);
                            playerActivity.mTips.setText(Html.fromHtml("试看45秒，观看完整版请<font color=\"#ff9800\">开通会员</font>哦~"));
                        }
                    }
                }
                // Skipped while the duration is unknown (0). Otherwise it pushes a whole
                // percentage, e.g. 60000 of 240000 ms gives 25, unless an arrow key is held.
                if (duration > 0) {
                    int pos = currentPosition * 100 / duration;
                    if (playerActivity.isStopOp) {
                        playerActivity.mPlayerController.setCurrentPlayerTime(StringUtils.millsecondsToStr(currentPosition));
                        playerActivity.mPlayerController.seekTo(pos);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d(TAG, "onResume");

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        if (isFinishing()) {
            if (mVideoView != null) {
                try {
                    mVideoView.release(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mVideoView = null;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == 1) {
                if (mTips != null && mTips.getVisibility() == View.VISIBLE) {
                    mTips.setVisibility(View.GONE);
                }
                initPlayer();
                mChoosePlaySource = new ChoosePlaySource(this, mVideoView, mVideoInfo);
            } else {
                onFinish();
            }
        } else if (requestCode == 6) {
            try {
                String result = data.getStringExtra("payCashResult");
                PayResultModel payResultModel = new Gson().fromJson(result, PayResultModel.class);
                Loger.d(result);
                showToast(payResultModel.message);
                if (payResultModel.code.equals("N000000")) {
                    EventBus.getDefault().post(new PayEventBus(0));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Sends `rid`, `child_id` and the user ID. A response that omits `rid` or `child_id` (0)
     * inherits them from the current model before replacing it and rebuilding the views. Failures
     * are ignored, so the views stay unbuilt.
     */
    private void getVideoInfo() {
        HashMap<String, Object> map = HashMapFilterNull.getMap();
        map.put("rid", mVideoInfo.rid);
        map.put("child_id", mVideoInfo.child_id);
        map.put("uid", UserInfo.getInstance().id);
        RxHelper.getInstance().enqueue(mActivity, RxHelper.apiService().getResourceUrl(map), new RxCallback<VideoModel>() {
            @Override
            public void onSuccess(VideoModel entities, CallbackListener.EntityBody root) {
                if (entities.rid == 0) {
                    entities.rid = mVideoInfo.rid;
                }
                if (entities.child_id == 0) {
                    entities.child_id = mVideoInfo.child_id;
                }
                mVideoInfo = entities;
                Log.i(TAG, "onSuccess: 加入播放历史前" + new Gson().toJson(entities));
                initViews();
            }

            @Override
            public void onFailure(String errorMsg, int code) {

            }

        });
    }

    private void addRecommendFragment() {

    }

}
