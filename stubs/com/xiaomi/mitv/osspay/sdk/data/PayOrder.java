package com.xiaomi.mitv.osspay.sdk.data;

/**
 * Stands in for Xiaomi TV's pay SDK PayOrder (com.xiaomi.mitv.osspay.sdk): a paid order, which
 * PayCallback.onSuccess carries. The stand-in pay service never pays, so none is ever made.
 */
public class PayOrder {
}
