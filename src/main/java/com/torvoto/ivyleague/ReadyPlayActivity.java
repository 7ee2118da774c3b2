/*
 * Opens the play screen for one video and hands that video to a ReadyPlayFragment. The video comes
 * from the "datas" extra or, when the activity is opened through the app's own URI scheme, from
 * the link's query. The scheme's "type" value decides whether leaving returns to MainActivity. The
 * activity also supplies a shared focus border to its fragments.
 */
package com.torvoto.ivyleague;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;

import com.torvoto.ivyleague.base.BaseActivity;
import com.torvoto.ivyleague.base.BaseFragment;
import com.torvoto.ivyleague.base.GlobalApplication;
import com.torvoto.ivyleague.focus.FocusBorder;
import com.torvoto.ivyleague.fragment.ReadyPlayFragment;
import com.ixdatia.datasdk.model.VideoModel;

/**
 * 视频播放Activity
 */

public class ReadyPlayActivity extends BaseActivity implements BaseFragment.FocusBorderHelper {
    private ReadyPlayFragment playFragment;
    private VideoModel mVideoModel;
    private boolean isScheme; // scheme 跳转标志
    private int schemeType; // scheme 跳转类型 1 是可以返回到首页 0 不可以
    private FocusBorder mFocusBorder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ready_play);
        if (getIntent() != null && getIntent().getExtras() != null) {
            mVideoModel = (VideoModel) getIntent().getExtras().get("datas");
        }
        // Runs after the extra is read, so a matching scheme link replaces the extra's video, and
        // before the fragment is built, so the fragment gets the final model.
        pareScheme();
        playFragment = ReadyPlayFragment.newInstance(mVideoModel);
        addFragment(R.id.content, playFragment);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PayMiddleUtils starts the cash-pay screen from this activity; the fragment reads its answer.
        if (requestCode == PayMiddleUtils.REQUEST_PAY_CASH_CODE) {
            playFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public FocusBorder getFocusBorder() {
        if (mFocusBorder == null) {
            // Built once on first request and reused: a 2dp light-blue border with an 18dp blue
            // shadow and no shimmer.
            mFocusBorder = new FocusBorder.Builder()
                    .asColor()
                    .borderColor(getResources().getColor(R.color.colorBlueLight))
                    .borderWidth(TypedValue.COMPLEX_UNIT_DIP, 2f)
                    .shadowColor(getResources().getColor(R.color.colorBlue))
                    .shadowWidth(TypedValue.COMPLEX_UNIT_DIP, 18f)
                    .noShimmer()
                    .build(this);
        }
        return mFocusBorder;
    }

    private void pareScheme() {
        try {
            // Cleared on every entry, before the scheme check, whatever the intent is.
            GlobalApplication.isNewMainTask = false;
            String scheme = getIntent().getScheme();
            String tangdouscheme = getResources().getString(R.string.tangdouscheme);
            if (!TextUtils.isEmpty(scheme) && scheme.equals(tangdouscheme)) {
                Uri uri = getIntent().getData();
                if (uri != null) {
                    isScheme = true;
                    // A missing parameter is null, and Integer.valueOf(null) throws
                    // NumberFormatException, so the matching field keeps its default.
                    String type = uri.getQueryParameter("type");
                    String rid = uri.getQueryParameter("rid");
                    String child_id = uri.getQueryParameter("child_id");
                    VideoModel videoModel = new VideoModel();
                    try {
                        // Example: "type=1&rid=42&child_id=abc" gives rid 42, leaves child_id
                        // unset and sets schemeType to 1.
                        videoModel.rid = Integer.valueOf(rid);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    try {
                        videoModel.child_id = Integer.valueOf(child_id);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    try {
                        // Any unparsable or missing type falls back to 0, so back press just
                        // closes.
                        schemeType = Integer.valueOf(type);
                    } catch (Exception e) {
                        schemeType = 0;
                        e.printStackTrace();
                    }
                    mVideoModel = videoModel;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onFinish() {
        // Only a scheme launch with type 1 opens MainActivity first; every path then finishes.
        if (isScheme && schemeType == 1) {
            jump2Activity(MainActivity.class);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        onFinish();
    }
}
