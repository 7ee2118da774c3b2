package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * WeChat's sns/oauth2/access_token reply (no envelope); Serializable as it travels in a Bundle.
 */
public class WXAccessTokenModel implements Serializable {
    private String access_token;

    public String getAccess_token() {
        return access_token;
    }
}
