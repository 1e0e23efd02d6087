package com.jalmebex.whitingturner.helpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dates as the database stores them ("yyyy-MM-dd HH:mm:ss").
 */
public class DateFormatter {

    /**
     * Start of the current day as "yyyy-MM-dd", which SQLite's date() reads as midnight.
     */
    public static String begginingOfCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /**
     * Parses a stored date; null when it is null or not in the stored form.
     */
    public static Date getDate(String date) {
        if (date == null) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
