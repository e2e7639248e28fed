/*
 * Converts between the "yyyy-MM-dd'T'HH:mm:ss" form and the "yyyy-MM-dd HH:mm:ss" display form,
 * both read and written in UTC. It also offers relative-time text, a last-sync label and
 * millisecond helpers. Each call builds its own SimpleDateFormat, so no formatter instance is
 * shared between threads. Failure handling differs by method: null, empty string, the current
 * time, zero, or a thrown ParseException.
 */
package com.server.auditor.ssh.client.utils;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.annotation.Nullable;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.synchronization.SyncConstants;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateFormatter {

    /**
     * Parses a UTC date time in "yyyy-MM-dd'T'HH:mm:ss" format and converts it
     * to a string in display format ("yyyy-MM-dd HH:mm:ss")
     * @param dateTimeStr a string representing date and time in "yyyy-MM-dd'T'HH:mm:ss" format
     * @return a string containing formatted date and time in the new format, or null
     */
    public static String fromIsoToDisplay(String dateTimeStr) {
        if (TextUtils.isEmpty(dateTimeStr)) {
            return null;
        }

        final SimpleDateFormat sdf = createUtcFormat("yyyy-MM-dd'T'HH:mm:ss");
        String result = null;
        try {
            // A parse failure only prints the stack trace, and result stays null.
            final Date date = sdf.parse(dateTimeStr);
            result = formatDisplayDate(date);
        } catch (ParseException pe) {
            pe.printStackTrace();
        }

        return result;
    }

    /** The date as the database keeps it (interaction dates of hosts): "yyyy-MM-dd HH:mm:ss", UTC. */
    public static String formatDate(Date date) {
        return formatDisplayDate(date);
    }

    public static String formatDisplayDate(Date date) {
        // createUtcFormat pins the English locale and UTC, so the output does not depend on device
        // settings.
        SimpleDateFormat format = createUtcFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    /**
     * Converts a date from "yyyy-MM-dd HH:mm:ss" into "yyyy-MM-dd'T'HH:mm:ss" format
     * @param date - input date in "yyyy-MM-dd HH:mm:ss" format; unparsable input yields the current time
     * @return date in "yyyy-MM-dd'T'HH:mm:ss" format
     */
    public static String normalizeToIso(String date) {
        if (date == null) {
            return null;
        }

        // parseDisplayDate falls back to the current time, so unparsable input gives "now" in the
        // T form rather than null.
        Date parsed = parseDisplayDate(date);
        return createUtcFormat("yyyy-MM-dd'T'HH:mm:ss").format(parsed);
    }

    @Nullable
    public static Date parseUtcIso(String iso) {
        final SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        displayFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // A ParseException is swallowed, and the method returns null.
            return displayFormat.parse(iso);
        } catch (ParseException e) {
        }
        return null;
    }

    public static long millisToDays(long millis) {
        // Integer division truncates, so 129,600,000 ms (1.5 days) gives 1.
        return millis / 1000 / 60 / 60 / 24;
    }

    public static long parseUtcMillis(String date) throws ParseException {
        // Unlike createUtcFormat this uses the default locale, and a ParseException propagates to
        // the caller.
        final SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        displayFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return displayFormat.parse(date).getTime();
    }

    private static Calendar nowCalendar() {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        return calendar;
    }

    public static String formatLastSync(String lastSyncTime) {
        try {
            // If the parsed sync time has the same DAY_OF_YEAR as now, it is reformatted with the
            // "today" format. Otherwise the input string is returned unchanged, and a
            // ParseException yields "".
            final Date date = SyncConstants.LastSyncTime.sLastSyncFormat.parse(lastSyncTime);
            final Calendar syncTimeCalendar = Calendar.getInstance();
            syncTimeCalendar.setTime(date);
            final Calendar todayCalendar = nowCalendar();
            if (syncTimeCalendar.get(Calendar.DAY_OF_YEAR) == todayCalendar.get(Calendar.DAY_OF_YEAR)) {
                return SyncConstants.LastSyncTime.sLastSyncFomratToday.format(date);
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }

        return lastSyncTime;
    }

    public static CharSequence getRelativeTime(long timeInMillis) {
        final long now = System.currentTimeMillis();
        final long res = timeInMillis;
        // With DAY_IN_MILLIS as the minimum resolution, anything within the current day reads as
        // days. The "0 days ago" text is swapped for the app's today string.
        CharSequence relativeTime = DateUtils.getRelativeTimeSpanString(res, now, DateUtils.DAY_IN_MILLIS);
        if (relativeTime.equals("0 days ago")) {
            final Context context = TermiusApplication.getAppContext();
            relativeTime = context.getString(R.string.relative_day_today);
        }
        return relativeTime;
    }

    public static SimpleDateFormat createUtcFormat(String pattern) {
        final SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        // Every call returns a new UTC, English-locale formatter.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static Date parseDisplayDate(String date) {
        try {
            SimpleDateFormat format = createUtcFormat("yyyy-MM-dd HH:mm:ss");
            return format.parse(date);
        } catch (ParseException e) {
            // Unparsable input yields the current time instead of an exception.
            return new Date();
        }
    }

    public static long parseDisplayMillis(String date) {
        // Null or empty input gives 0.
        if (date == null || TextUtils.isEmpty(date)) {
            return 0;
        }

        // Replacing every "T" with a space lets both the T form and the display form parse with
        // the same pattern.
        String revisedDate = date.replaceAll("T", " ");
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        final ParsePosition pos = new ParsePosition(0);
        // This parse overload with a ParsePosition does not throw ParseException.
        final Date dateObj = sdf.parse(revisedDate, pos);
        return dateObj.getTime();
    }
}
