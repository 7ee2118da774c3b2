package com.ixdatia.datasdk.model;

import java.util.ArrayList;

/**
 * A series (info) and one page of its items (list).
 */
public class ReadyVideoModel {
    public VideoModel info;
    public ArrayList<VideoModel> list;
}
