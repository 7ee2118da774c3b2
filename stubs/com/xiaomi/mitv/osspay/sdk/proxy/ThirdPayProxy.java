package com.xiaomi.mitv.osspay.sdk.proxy;

import android.content.Context;
import android.os.Handler;

/**
 * Stands in for Xiaomi TV's pay SDK ThirdPayProxy (com.xiaomi.mitv.osspay.sdk). There is no Xiaomi
 * pay service here: every order answers unpaid through PayCallback.onError, on the main thread.
 */
public class ThirdPayProxy {
    private static final int ERROR_UNPAID = 40000;
    private static ThirdPayProxy sInstance;
    private final Context mContext;
    private boolean mUsePreview;

    private ThirdPayProxy(Context context) {
        mContext = context.getApplicationContext();
    }

    public static ThirdPayProxy instance(Context context) {
        if (sInstance == null) {
            sInstance = new ThirdPayProxy(context);
        }
        return sInstance;
    }

    /** The stand-in takes createOrderAndPay on every system version. */
    public boolean isSupportFeature() {
        return true;
    }

    /** true: orders go to the preview (test) environment. */
    public void setUsePreview(boolean usePreview) {
        mUsePreview = usePreview;
    }

    public void createOrderAndPay(long appId, String custOrderId, String productName, int price,
                                  String orderDesc, String extraData, final PayCallback callback) {
        final String message = (mUsePreview ? "[预览] " : "") + "未支付：订单 " + custOrderId
                + "，" + productName + "，" + price + "，应用 " + appId;
        new Handler(mContext.getMainLooper()).post(() -> callback.onError(ERROR_UNPAID, message));
    }
}
