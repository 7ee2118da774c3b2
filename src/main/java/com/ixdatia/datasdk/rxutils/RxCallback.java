package com.ixdatia.datasdk.rxutils;

/**
 * The callback type RxHelper.enqueue takes; callers subclass it with both methods.
 */
public abstract class RxCallback<T> implements CallbackListener<T> {
}
