/*
 * Turns Date values and millisecond strings into display text for last-seen labels, message times
 * and conversation lists. Each formatter first picks today, yesterday or older using the
 * platform's isToday check, then fills a pattern through formatDate, which builds a new
 * SimpleDateFormat in the default locale on every call. Localized words such as today and
 * yesterday come from string resources reached through MyApplication's context, so that context
 * must exist before these methods run. The string parsers accept integer or decimal millisecond
 * values.
 */
package com.soldanix.zapbuddy.AppUtilities;

import android.content.res.Resources;
import android.util.Log;

import com.soldanix.zapbuddy.MyApplication;
import com.soldanix.zapbuddy.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DateFormatter {
    private static final String logTag = "v";

    public static boolean isToday(Date date) {
        return android.text.format.DateUtils.isToday(date.getTime());
    }

    public static boolean isYesterday(Date date) {
        // Shifting the time forward one day and asking whether that is today also works near
        // midnight: 23:50 yesterday plus 24 hours lands at 23:50 today.
        return android.text.format.DateUtils.isToday(date.getTime() + android.text.format.DateUtils.DAY_IN_MILLIS);
    }

    public static String formatDate(Date date, String pattern) {

        // Null yields an empty string rather than an exception, unlike formatDateStrict.
        if(date == null) return "";

        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        return formatter.format(date);
    }

    /**
     * Picks one of three resource templates: today, yesterday, or a full date plus time. The date
     * must not be null, since isToday reads its time first.
     */
    public static String formatLastSeen(Date date) {
        Resources r = MyApplication.getContext().getResources();
        String format;

        if (isToday(date))
            format = String.format(r.getString(R.string.last_seen_today),
                    formatDate(date, "hh:mm a"));
        else if (isYesterday(date))
            format = String.format(r.getString(R.string.last_seen_yesterday),
                    formatDate(date, "hh:mm a"));
        else {
            format = formatDate(date, "dd MMM yyyy");
            format = String.format(r.getString(R.string.last_seen_date_time),
                    format, formatDate(date, "hh:mm a"));
        }
        return format;
    }

    public static Date adjustForClockSkew(Date msgTime) {
        // Takes the gap between the current time and msgTime, then subtracts it from a second
        // clock read. If msgTime is 10 s ago, the result is 10 s before the second read, so it
        // differs from msgTime only by the time between the two reads.
        long timesApart = DateFormatter.now().getTime() - msgTime.getTime();
        long newTime = new Date().getTime() - timesApart;
        return new Date(newTime);
    }

    private static Date normalizeDateFormat(Date date) {
        // Printing to whole seconds and parsing back drops the milliseconds, e.g. 12:00:05.750
        // becomes 12:00:05.000. If parsing fails, the current time is returned instead.
        String sDate1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(date);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        try {
            return formatter.parse(sDate1);
        } catch (ParseException e) {
            e.printStackTrace();
            return DateFormatter.now();
        }
    }


    public static Date now() {
        return new Date();
    }

    public static Date getDateHoursAgo(int hours) {
        return new Date(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(hours));
    }


    /**
     * Integer strings parse directly. A decimal or exponent form such as "1.5E3" falls to the
     * Double branch and is truncated to 1500. A string neither parser accepts throws from
     * Double.parseDouble, because the fallback is not inside a try.
     */
    public static Long parseTimestamp(String t) {
        try {
            Long millis = Long.parseLong(t);
            return millis;
        } catch (Exception e) {
            Log.e(logTag, "invalid long");
            Double millis = Double.parseDouble(t);
            return millis.longValue();
        }

    }

    public static Date parseTimestampToDate(String t) {

        Date retDate;
        try {
            Long millis = Long.parseLong(t);
            retDate = new Date(millis);
        } catch (Exception e) {
            Log.e(logTag, "invalid long");
            Double millis = Double.parseDouble(t);
            retDate = new Date(millis.longValue());
        }

        // Unlike parseTimestamp, this rounds the result down to whole seconds.
        retDate = normalizeDateFormat(retDate);

        return retDate;
    }


    /**
     * No null guard: a null date throws from SimpleDateFormat.format.
     */
    public static String formatDateStrict(Date date, String pattern) {

        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        return formatter.format(date);
    }


    public static String formatMessageTime(Date timestamp) {

        if (timestamp == null) return "";

        // The skew-adjusted date only chooses the branch. The today and yesterday branches format
        // the original timestamp, while older dates format the adjusted one.
        Date adjustedForSkew = adjustForClockSkew(timestamp);
        Date d = adjustedForSkew;
        String s;
        if (isToday(d)) {
            // The replace calls turn a lowercase am or pm marker into AM or PM. An uppercase
            // marker passes through unchanged.
            s = formatDate(timestamp, "hh:mm a").replace("am", "AM").replace("pm", "PM");
        } else if (isYesterday(d)) {
            s = String.format(Locale.getDefault(), "%s at %s",
                    MyApplication.getContext().getString(R.string.yesterday), formatDate(timestamp, "hh:mm a"));
        } else {
            s = formatDate(d, "MM/dd/yyyy hh:mm:ss a");
        }

        return s;
    }


    public static String formatTimeWithDay(Date mid) {
        if (mid == null) return "";

        Date timestamp = mid;

        String time = DateFormatter.formatDate(mid, "hh:mm a");


        String dateString = "";
        if (DateFormatter.isToday(timestamp)) {
            dateString = time;
        } else if (DateFormatter.isYesterday(timestamp)) {
            dateString = MyApplication.getContext().getString(R.string.yesterday) + ", " + time;
        } else {

            dateString = DateFormatter.formatDate(timestamp, "dd/MM/yyyy") + ", " + time;
        }

        return dateString;
    }

    public static String formatElapsedTime(Date date) {

        // Thresholds in milliseconds: under 60000 is just now, under 120000 is a minute ago, and
        // under 3600000 is whole minutes, e.g. 150000 / 60000 = 2. A future date gives a negative
        // gap and also reports just now.
        long elapsedMillis = DateFormatter.now().getTime() - date.getTime();

        if (elapsedMillis < 60000) return MyApplication.getContext().getString(R.string.just_now);

        if (elapsedMillis < 120000) return MyApplication.getContext().getString(R.string.a_minute_ago);

        if (elapsedMillis < 3600000)
            return MyApplication.getContext().getString(R.string.minutes_ago, elapsedMillis / 60000);

        // An hour or more ago falls through to a day label (today, yesterday or dd/MM/yyyy), a
        // comma, then the clock time.
        String timeString = DateFormatter.formatDate(date, "hh:mm a").replace("am", "AM").replace("pm", "PM");

        String dateString;

        if (DateFormatter.isToday(date)) {
            dateString = MyApplication.getContext().getString(R.string.today);
        } else if (DateFormatter.isYesterday(date)) {
            dateString = MyApplication.getContext().getString(R.string.yesterday);
        } else {
            dateString = formatDate(date, "dd/MM/yyyy");
        }

        String format = "%s, %s";

        return String.format(Locale.getDefault(), format, dateString, timeString);
    }


    /**
     * Today shows only the time, yesterday only the word, and older dates only the day without a
     * time.
     */
    public static String formatConversationDate(Date date) {
        if (date == null) return "";

        if (DateFormatter.isToday(date)) {
            String s = DateFormatter.formatDate(date, "hh:mm a").replace("am", "AM").replace("pm", "PM");
            return s;
        }

        if (DateFormatter.isYesterday(date)) {
            return MyApplication.getContext().getString(R.string.yesterday);
        }

        return DateFormatter.formatDate(date, "dd/MM/yyyy");
    }

    public static String formatTimestampLabel(String timestamp) {
        // Goes through parseTimestampToDate, so the date is rounded to whole seconds and an
        // unparsable string throws.
        Date date = parseTimestampToDate(timestamp);
        if (date == null) return "";

        // Get relative day part
        String dayPart;
        if (DateFormatter.isToday(date)) {
            dayPart = MyApplication.getContext().getString(R.string.today);
        } else if (DateFormatter.isYesterday(date)) {
            dayPart = MyApplication.getContext().getString(R.string.yesterday);
        } else {
            dayPart = formatDate(date, "dd/MM/yyyy");
        }

        // Get time part
        String timePart = DateFormatter.formatDate(date, "hh:mm a").replace("am", "AM").replace("pm", "PM");

        // Combine with "at"
        String format = "%s at %s";
        return String.format(Locale.getDefault(), format, dayPart, timePart);
    }
}
