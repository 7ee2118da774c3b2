package com.ixdatia.datasdk.model;

/**
 * The app configuration that start() returns.
 */
public class ConfigModel {
    /**
     * 试看时长, in seconds.
     */
    public int free_time;
}
