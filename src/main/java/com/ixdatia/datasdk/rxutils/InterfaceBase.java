package com.ixdatia.datasdk.rxutils;

import io.reactivex.disposables.Disposable;

/**
 * A screen that owns the subscriptions RxHelper starts for it.
 */
public interface InterfaceBase {
    void addDisposable(Disposable disposable);

    void removeDisposable(Disposable disposable);

    void dispose();
}
