package com.tcl.usercenter.aidl;

import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for TCL's user centre service (the TV's com.tcl.usercenter app): the binder a host
 * returns for the bind intent (action "com.tcl.usercenter.UserCenterService", package
 * "com.tcl.usercenter"). No TCL account is signed in on this TV and none can sign in, so it
 * answers: not logged in, login failed, and every payment failed (unpaid).
 */
public class UserCenterStandIn extends IUserCenterService.Stub {
    private final Map<String, IUserCenterListener> mListeners = new HashMap<>();

    @Override
    public void addListener(IUserCenterListener listener, String clientId) {
        mListeners.put(clientId, listener);
    }

    @Override
    public void getUserLoginStatus(String clientId) throws RemoteException {
        mListeners.get(clientId).isUserLogin(false);
    }

    /** Details need a signed-in user: the answer is that nobody is. */
    @Override
    public void getUserDetailInfo(String clientId) throws RemoteException {
        mListeners.get(clientId).isUserLogin(false);
    }

    @Override
    public void userLogin(String clientId, String packageName, boolean showLoginPage, String tag) throws RemoteException {
        mListeners.get(clientId).onLoginFail();
    }

    @Override
    public void userPayAndLogin(String clientId, String tradeInfo, String userInfo, String tag) throws RemoteException {
        String tradeNo;
        try {
            tradeNo = new JSONObject(tradeInfo).optString("out_trade_no");
        } catch (JSONException e) {
            tradeNo = "";
        }
        mListeners.get(clientId).onPayFail("未支付", "", tradeNo);
    }
}
