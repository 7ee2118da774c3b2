/*
 * Holds five string fields of a sign-in signature, exposed through getters only; nothing in the
 * class assigns them, so each stays null until filled from outside.
 */
package com.ixdatia.datasdk.model;

/**
 * The backend's signature for a WeChat QR sign-in (IDiffDevOAuth.auth).
 */
public class WXSignatureModel {
    private String appid;
    private String scope;
    private String noncestr;
    private String timestamp;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getScope() {
        return scope;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
