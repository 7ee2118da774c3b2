package com.ixdatia.datasdk.rxutils;

import android.text.TextUtils;

import com.ixdatia.datasdk.BuildConfig;
import com.ixdatia.datasdk.app.DatasdkInstance;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.UserInfo;
import com.ixdatia.datasdk.service.BasicService;
import com.ixdatia.datasdk.utils.SharedPreferencesCache;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Runs BasicService calls: the request goes out on an io thread and the result comes back on the
 * main thread, unwrapped from the {code, message, data} envelope. Code 200 is success.
 */
public class RxHelper {
    private static final int CODE_SUCCESS = 200;
    private static final RxHelper sInstance = new RxHelper();
    private static BasicService sService;

    public static RxHelper getInstance() {
        return sInstance;
    }

    /**
     * The one service, built on first use. Every request carries the saved channel and, when the
     * caller gave no uid, the current user's id (if there is one).
     */
    public static synchronized BasicService apiService() {
        if (sService == null) {
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    HttpUrl url = request.url();
                    HttpUrl.Builder builder = url.newBuilder();
                    if (url.queryParameter("channel") == null) {
                        builder.addQueryParameter("channel", SharedPreferencesCache.loadChannel(DatasdkInstance.getContext()));
                    }
                    String uid = UserInfo.getInstance().id;
                    if (!TextUtils.isEmpty(uid) && url.queryParameter("uid") == null) {
                        builder.addQueryParameter("uid", uid);
                    }
                    return chain.proceed(request.newBuilder().url(builder.build()).build());
                }
            }).build();
            sService = new Retrofit.Builder()
                    .baseUrl(BuildConfig.BASE_URL)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(BasicService.class);
        }
        return sService;
    }

    /**
     * Subscribes to the call. The subscription is handed to base (when not null) until it ends.
     * A success envelope gives onSuccess, even when its data is null; an error envelope gives
     * onFailure(message, code); a failed call gives onFailure(error message, -1).
     */
    public <T> void enqueue(final InterfaceBase base, Observable<BaseModel<T>> observable, final RxCallback<T> callback) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel<T>>() {
                    private Disposable mDisposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable = d;
                        if (base != null) {
                            base.addDisposable(d);
                        }
                    }

                    @Override
                    public void onNext(BaseModel<T> model) {
                        if (model.code == CODE_SUCCESS) {
                            callback.onSuccess(model.data, new CallbackListener.EntityBody(model.code, model.message));
                        } else {
                            callback.onFailure(model.message, model.code);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        release();
                        callback.onFailure(e.getMessage(), -1);
                    }

                    @Override
                    public void onComplete() {
                        release();
                    }

                    private void release() {
                        if (base != null) {
                            base.removeDisposable(mDisposable);
                        }
                    }
                });
    }
}
