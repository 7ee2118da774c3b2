/*
 * Application entry point: onCreate stores the instance for getAppContext, then sets up, in order,
 * display adaptation, analytics with the install channel and device identifiers, AutoSize units,
 * the crash handler and a foreground/background listener. Static fields carry app-wide state read
 * elsewhere: the resolved channel name and ID, whether the app is in front or back, and whether a
 * new main task is expected. isVipUser decides membership from the remaining days in the shared
 * UserInfo.
 */
package com.torvoto.ivyleague.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.torvoto.ivyleague.R;
import com.torvoto.ivyleague.utils.AppFrontBackHelper;
import com.torvoto.ivyleague.utils.ChannelUtil;
import com.torvoto.ivyleague.utils.CrashHandler;
import com.torvoto.ivyleague.utils.DeviceUtils;
import com.torvoto.ivyleague.utils.DisplayAdaptive;
import com.torvoto.ivyleague.utils.SharedPreferencesUtils;
import com.owen.tvrecyclerview.utils.Loger;
import com.ixdatia.datasdk.app.DatasdkInstance;
import com.ixdatia.datasdk.model.UserInfo;
import com.ixdatia.datasdk.utils.SharedPreferencesCache;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import me.jessyan.autosize.AutoSizeConfig;
import me.jessyan.autosize.unit.Subunits;

public class GlobalApplication extends MultiDexApplication {
    /**
     * 以1920*1080为标准适配尺寸
     */
    static final float DESIGN_WIDTH = 1920;
    /**
     * Assigned first in onCreate, so the setup steps that follow can already use getAppContext.
     */
    private static GlobalApplication mApp;
    /**
     * Stays -1 until the first foreground or background callback.
     */
    public static int isAppBack = -1;//1 后台，2 前台
    public static String news = "";
    /**
     * Set back to true each time the app returns to the foreground.
     */
    public static boolean isNewMainTask = true;

    public static String umeng_channel = "";
    public static String umeng_channel_ID = "";

    public static boolean isVipUser() {
        // One or more remaining days counts as VIP; zero or negative does not.
        return UserInfo.getInstance().remaindays > 0;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    private void configUnits() {

        // Layouts are sized in pt with dp adaptation off, matching the pt text size used by the
        // toast helpers.
        AutoSizeConfig.getInstance().getUnitsManager().setSupportDP(false).setSupportSubunits(Subunits.PT);
    }

    public static Context getAppContext() {
        return mApp;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mApp = this;

        DisplayAdaptive.getInstance().init(this);
        //友盟统计初始化
        initUM();
        initHuanWang();
        configUnits();
        // 全局异常捕获处理
        CrashHandler.getInstance().init();
        // 检测APP是否运行在前台
        regitAppFront();
    }

    private void regitAppFront() {
        AppFrontBackHelper helper = new AppFrontBackHelper();
        helper.register(mApp, new AppFrontBackHelper.OnAppStatusListener() {

            @Override
            public void onFront() {
                isAppBack = 2;
                isNewMainTask = true;
            }

            @Override
            public void onBack() {
                isAppBack = 1;
                Loger.d("进后台了------");
            }
        });
    }

    private void initUM() {
        // Must run before UMConfigure.init, which reads umeng_channel.
        getChannel(this);
        UMConfigure.init(this, getString(R.string.UMENG_APPKEY), umeng_channel, UMConfigure.DEVICE_TYPE_BOX, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        DeviceUtils.getDeviceInfo(this);
        DatasdkInstance.initContext(this);
        //保存did和uuid
        if (TextUtils.isEmpty(SharedPreferencesUtils.loadDeviceId(this))) {
            String did = DeviceUtils.getDeviceId(this);
            if (!TextUtils.isEmpty(did))
                SharedPreferencesUtils.saveDeviceId(this, did);
        }
        if (TextUtils.isEmpty(SharedPreferencesUtils.loadDeviceUUID(this))) {
            String uuid = DeviceUtils.getUUID(this);
            if (!TextUtils.isEmpty(uuid))
                SharedPreferencesUtils.saveDeviceUUID(this, uuid);
        }
    }

    private void getChannel(Context context) {
        try {
            String channel = ChannelUtil.getChannel(context);
            if (!TextUtils.isEmpty(channel)) {
                //多渠道过滤
                if (channel.contains("_")) {
                    // Example: "abc_12" gives channel "abc" and ID "12"; "_12" gives an empty
                    // channel, which falls back to the resource value; "abc_" splits to one part,
                    // so part[1] throws and the catch uses the resource value while the ID stays
                    // as it was.
                    String[] part = channel.split("_");
                    channel = part[0];//渠道
                    umeng_channel_ID = part[1];//渠道id
                }
                if (!TextUtils.isEmpty(channel)) {
                    umeng_channel = channel;//渠道
                } else {
                    umeng_channel = getResources().getString(R.string.UMENG_CHANNEL);
                }
            } else {
                umeng_channel = getResources().getString(R.string.UMENG_CHANNEL);
            }
        } catch (Exception e) {
            umeng_channel = getResources().getString(R.string.UMENG_CHANNEL);
            e.printStackTrace();
        }
        // Whichever branch ran, the resolved channel is cached and logged.
        SharedPreferencesCache.saveChannel(context, umeng_channel);
        Log.i("channel:", umeng_channel);
    }


    private void initHuanWang() {
    }

}
