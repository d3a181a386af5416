/*
 * Reads the device clock through DateTime.getNow. _getcurrenttime returns it unchanged. _gettoday
 * copies it into a Calendar and zeroes the hour, minute, second and millisecond fields, giving the
 * epoch millis of that day's start.
 */
package com.welvivex.dlock;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.keywords.DateTime;

import java.util.Calendar;

/**
 * Time source of the app (comfuncs.ntpClient). Here the device clock is the time.
 */
public class sntp extends B4AClass.ImplB4AClass {
    public long _getcurrenttime() throws Exception {
        return DateTime.getNow();
    }

    /** Start of the current day, local time, in ms. */
    public long _gettoday() throws Exception {
        // Calendar.getInstance uses the default time zone, so the result is local midnight and
        // shifts with the device's zone setting.
        Calendar _c = Calendar.getInstance();
        _c.setTimeInMillis(DateTime.getNow());
        _c.set(Calendar.HOUR_OF_DAY, 0);
        _c.set(Calendar.MINUTE, 0);
        _c.set(Calendar.SECOND, 0);
        _c.set(Calendar.MILLISECOND, 0);
        return _c.getTimeInMillis();
    }
}
