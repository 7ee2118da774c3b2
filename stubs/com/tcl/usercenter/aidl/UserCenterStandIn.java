package com.tcl.usercenter.aidl;

import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for TCL's user centre service (the TV's com.tcl.usercenter app): the binder a host
 * returns for the bind intent (action "com.tcl.usercenter.UserCenterService", package
 * "com.tcl.usercenter"). No TCL account is signed in at first; its login page signs one in
 * at once. There is no TCL pay service here, so every payment fails (unpaid).
 */
public class UserCenterStandIn extends IUserCenterService.Stub {
    private final Map<String, IUserCenterListener> mListeners = new HashMap<>();
    /** The signed-in TCL account, null while nobody is. */
    private String mAccount;

    @Override
    public void addListener(IUserCenterListener listener, String clientId) {
        mListeners.put(clientId, listener);
    }

    @Override
    public void getUserLoginStatus(String clientId) throws RemoteException {
        mListeners.get(clientId).isUserLogin(mAccount != null);
    }

    /** Details need a signed-in user: without one the answer is that nobody is. */
    @Override
    public void getUserDetailInfo(String clientId) throws RemoteException {
        if (mAccount == null) {
            mListeners.get(clientId).isUserLogin(false);
        } else {
            mListeners.get(clientId).userDetail("{\"accountId\":\"" + mAccount + "\",\"clientId\":\"" + clientId + "\"}");
        }
    }

    @Override
    public void userLogin(String clientId, String packageName, boolean showLoginPage, String tag) throws RemoteException {
        mAccount = "tcl_" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        mListeners.get(clientId).onLoginSuccess();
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
