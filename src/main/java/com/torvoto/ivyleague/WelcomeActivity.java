package com.torvoto.ivyleague;

import android.os.Bundle;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torvoto.ivyleague.base.BaseActivity;
import com.torvoto.ivyleague.utils.SharedPreferencesUtils;
import com.ixdatia.datasdk.model.ConfigModel;
import com.ixdatia.datasdk.rxutils.CallbackListener;
import com.ixdatia.datasdk.rxutils.RxCallback;
import com.ixdatia.datasdk.rxutils.RxHelper;

/**
 * Launcher splash. It fetches the app config, stores the trial length that PlayerActivity reads,
 * then opens MainActivity and closes, also when the request fails.
 */
public class WelcomeActivity extends BaseActivity {
    @BindView(R.id.fl_splash)
    FrameLayout flSplash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        ButterKnife.bind(this);
        RxHelper.getInstance().enqueue(this, RxHelper.apiService().start(), new RxCallback<ConfigModel>() {
            @Override
            public void onSuccess(ConfigModel model, CallbackListener.EntityBody entityBody) {
                // A missing or zero free_time keeps the stored (or default) trial length.
                if (model != null && model.free_time > 0) {
                    SharedPreferencesUtils.saveFreeTime(mActivity, model.free_time);
                }
                toMain();
            }

            @Override
            public void onFailure(String message, int errorCode) {
                toMain();
            }
        });
    }

    private void toMain() {
        jump2Activity(MainActivity.class);
        finish();
    }
}
