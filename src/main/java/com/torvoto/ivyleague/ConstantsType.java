/*
 * Shared constants for two loop modes and for the resource and access-type strings that other
 * classes compare against.
 */
package com.torvoto.ivyleague;

public class ConstantsType {

    /**
     * Loop modes switched by the loop-mode button in CycleCoursesActivity.
     */
    public static final int MODE_LOOP_ONE = 0x01;
    public static final int MODE_LOOP_LIST = 0x02;
    /**
     * access_type values: "free" hides the VIP prompt, and "sale" together with is_pay 0 shows the
     * buy button.
     */
    public static final String TYPE_AUDIO = "audio";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_ALBUM = "album";
    public static final String TYPE_COURSE ="course";
    public static final String TYPE_vip ="vip";
    public static final String TYPE_FREE ="free";
    public static final String TYPE_SALE ="sale";
}
