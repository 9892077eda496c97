/*
 * Checks StringUtils.friendlyTime's labels for times from seconds to eleven days ago, and isBlank
 * on null, empty, whitespace-only and non-blank strings. The friendlyTime test pins the default
 * time zone so that it is noon, then restores the original zone.
 */
package cn.dalrorix.spireader.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class StringUtilsTest {

    /**
     * One hour in milliseconds; DAY is 24 of them.
     */
    static final long HOUR = 3600000;
    static final long DAY = 24 * HOUR;

    /** On a new thread, so friendlyTime makes its date format in the zone set by the test. */
    static String friendly(Date time) throws InterruptedException {
        String[] out = new String[1];
        Thread t = new Thread(() -> out[0] = StringUtils.friendlyTime(time));
        t.start();
        t.join();
        return out[0];
    }

    @Test
    public void friendlyTimeNamesHowLongAgo() throws Exception {
        TimeZone saved = TimeZone.getDefault();
        long now = System.currentTimeMillis();
        // a zone where it is noon now, so a few hours back is still today
        TimeZone.setDefault(new SimpleTimeZone((int) (12 * HOUR - now % DAY), "noon"));
        try {
            assertEquals("未知", friendly(null));
            // 20 seconds ago is still reported as one minute.
            assertEquals("1分钟前", friendly(new Date(now - 20000)));
            // 150 minutes is 2.5 hours, shown as 2 hours.
            assertEquals("2小时前", friendly(new Date(now - 150 * 60000)));
            assertEquals("昨天", friendly(new Date(now - DAY)));
            assertEquals("前天", friendly(new Date(now - 2 * DAY)));
            assertEquals("10天前", friendly(new Date(now - 10 * DAY)));
            Date old = new Date(now - 11 * DAY);
            // From 11 days back the label is the date in yyyy-MM-dd, formatted here in the same
            // noon zone.
            assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(old), friendly(old));
        } finally {
            // Restoring the zone in finally keeps the noon zone from leaking into later tests,
            // even when an assertion fails.
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void blankIsNullEmptyOrOnlySpacesTabsAndLineBreaks() {
        assertTrue(StringUtils.isBlank(null));
        assertTrue(StringUtils.isBlank(""));
        assertTrue(StringUtils.isBlank(" \t\r\n"));
        assertFalse(StringUtils.isBlank(" a "));
    }
}
