package com.tcl.usercenter.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stands in for TCL's user centre AIDL IUserCenterListener (com.tcl.usercenter.aidl): the answers
 * of IUserCenterService. Hand-written, in-process only (no Parcel marshalling).
 */
public interface IUserCenterListener extends IInterface {

    void isUserLogin(boolean isLogin) throws RemoteException;

    void userDetail(String info) throws RemoteException;

    void onGetAddressSuccess(String list) throws RemoteException;

    void onGetAddressFail(String reason) throws RemoteException;

    void onMemberExpires(String info) throws RemoteException;

    void onEditAddressFinish() throws RemoteException;

    void onLoginSuccess() throws RemoteException;

    void onLoginFail() throws RemoteException;

    void onAutoLoginSuccess(String token) throws RemoteException;

    void onAutoLoginFail() throws RemoteException;

    void onLogoutSuccess() throws RemoteException;

    void onLogoutFail() throws RemoteException;

    void onPayQRCodeSuccess(String qrUrl, String payType, String tradeNum) throws RemoteException;

    void onPayQRCodeFail(String reason, String payType, String tradeNum) throws RemoteException;

    void onPaySuccess(String payType, String tradeNum) throws RemoteException;

    void onPayFail(String reason, String payType, String tradeNum) throws RemoteException;

    /**
     * Unlike an Android AIDL Stub, this one has no onTransact override, Proxy or static
     * asInterface, so transactions from another process never reach these methods.
     */
    abstract class Stub extends Binder implements IUserCenterListener {
        private static final String DESCRIPTOR = "com.tcl.usercenter.aidl.IUserCenterListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
