package com.dalvovel.erp.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    /**
     * Parses "yyyy-MM-dd HH:mm:ss"; text that does not parse gives null.
     */
    public static Date strToDate(String str) {
        // A new format per call, since SimpleDateFormat must not be shared between threads. It
        // uses the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str, new ParsePosition(0));
    }

    /**
     * Whole seconds from one date to the other, negative when to is before from.
     */
    public static long diffSeconds(Date from, Date to) {
        // Integer division truncates toward zero: 1999 ms gives 1, and -1999 ms gives -1.
        return (to.getTime() - from.getTime()) / 1000;
    }
}
