package com.tcl.usercenter.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stands in for TCL's user centre AIDL IUserCenterService (com.tcl.usercenter.aidl), bound with
 * action "com.tcl.usercenter.UserCenterService" in package "com.tcl.usercenter". Every call
 * answers through the listener added for the same client id. Hand-written, in-process only:
 * asInterface gives the binder's local interface (no Parcel marshalling).
 */
public interface IUserCenterService extends IInterface {

    void addListener(IUserCenterListener listener, String clientId) throws RemoteException;

    void getUserLoginStatus(String clientId) throws RemoteException;

    void getUserDetailInfo(String clientId) throws RemoteException;

    void userLogin(String clientId, String packageName, boolean showLoginPage, String tag) throws RemoteException;

    void userPayAndLogin(String clientId, String tradeInfo, String userInfo, String tag) throws RemoteException;

    abstract class Stub extends Binder implements IUserCenterService {
        private static final String DESCRIPTOR = "com.tcl.usercenter.aidl.IUserCenterService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IUserCenterService asInterface(IBinder binder) {
            return binder == null ? null : (IUserCenterService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
