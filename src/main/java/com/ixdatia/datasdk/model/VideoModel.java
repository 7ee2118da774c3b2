/*
 * Serializable video record filled from JSON through fromJson or as a BasicService payload;
 * isCanWatch derives playability from two of its fields.
 */
package com.ixdatia.datasdk.model;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.Serializable;

public class VideoModel implements Serializable {
    public int child_id;
    public int rid;
    public String cover_url;
    public String corner;
    public String title;
    public String age;
    public String res_type;
    public String position;
    public String description;
    public int duration;
    /**
     * Defaults to -1, so a response without is_order does not count as 0 in isCanWatch.
     */
    public int is_order = -1;
    public String createtime;
    public String resource_url;
    public String totlefee;
    public String access_type;
    public String total;
    public int week_num;
    public String datetime;
    public int is_fav;
    public String fav_time;
    public int is_pay;
    /**
     * 是否可看
     */
    private boolean isCanWatch;
    public String msg;
    public String uid;
    public int next_child_id;

    public boolean isCanWatch() {
        // The result is recomputed on each call, so the private field is only as fresh as the last
        // call; for example, is_order 1 with an empty resource_url gives false.
        if (is_order == 0 || !TextUtils.isEmpty(resource_url)) {
            isCanWatch = true;
        } else {
            isCanWatch = false;
        }
        return isCanWatch;
    }

    public static VideoModel fromJson(String response) {
        return new Gson().fromJson(response, VideoModel.class);
    }
}
