package com.coocaa.ccapi;

import android.content.Context;
import android.os.Handler;

/**
 * Stands in for Coocaa's (Skyworth TV) pay SDK CcApi (com.coocaa.ccapi). There is no Coocaa pay
 * service here, so every purchase answers unpaid, on the main thread: resultCode 1 (failed) for
 * the order's trade id.
 */
public class CcApi {
    private static final int RESULT_FAILED = 1;
    private final Context mContext;

    public interface PurchaseCallBack {
        /** resultCode 0 paid, 1 failed, other: error. */
        void pBack(int resultCode, String tradeId, String usertype, String returnInfo, double balance, String payCode);
    }

    public CcApi(Context context) {
        mContext = context;
    }

    public void purchase(final OrderData data, final PurchaseCallBack callBack) {
        new Handler(mContext.getMainLooper()).post(() -> callBack.pBack(RESULT_FAILED, data.getTradeId(), "",
                "未支付：" + data.getProductName() + " " + data.getAmount() + "元", 0, ""));
    }
}
