package com.ixdatia.datasdk.model;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * A user as the backend and WeChat describe it. getInstance() is the signed-in (or device) user
 * of the app; cloneUser copies a reply into it.
 */
public class UserInfo implements Serializable {
    private static final UserInfo sCurrent = new UserInfo();

    public String id;
    public String name;
    public String openid;
    public String unionid;
    public String nickname;
    public String headimgurl;
    /**
     * 会员剩余天数, positive while the membership lasts.
     */
    public int remaindays;

    public static UserInfo getInstance() {
        return sCurrent;
    }

    public static void cloneUser(UserInfo user) {
        sCurrent.id = user.id;
        sCurrent.name = user.name;
        sCurrent.openid = user.openid;
        sCurrent.unionid = user.unionid;
        sCurrent.nickname = user.nickname;
        sCurrent.headimgurl = user.headimgurl;
        sCurrent.remaindays = user.remaindays;
    }

    public static String toJson(UserInfo user) {
        return new Gson().toJson(user);
    }
}
