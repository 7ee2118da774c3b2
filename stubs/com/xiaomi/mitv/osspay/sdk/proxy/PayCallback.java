package com.xiaomi.mitv.osspay.sdk.proxy;

import com.xiaomi.mitv.osspay.sdk.data.PayOrder;

/**
 * Stands in for Xiaomi TV's pay SDK PayCallback (com.xiaomi.mitv.osspay.sdk): the answer to
 * ThirdPayProxy.createOrderAndPay.
 */
public interface PayCallback {
    void onSuccess(PayOrder order);

    void onError(int code, String message);
}
