package com.torvoto.ivyleague.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formats for the player's clock.
 */
public class DateFormate {

    /**
     * The time of day as "HH:mm", for example "09:05".
     */
    public static String dateToStringHM(Date date) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
    }
}
