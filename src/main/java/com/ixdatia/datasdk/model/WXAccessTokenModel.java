package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * WeChat's sns/oauth2/access_token reply (no envelope); Serializable as it travels in a Bundle.
 */
public class WXAccessTokenModel implements Serializable {
    private String access_token;
    private int expires_in;
    private String refresh_token;
    private String openid;
    private String unionid;

    public String getAccess_token() {
        return access_token;
    }
}
