/*
 * Gives each thread its own SimpleDateFormat for the date plus 24-hour time to the second, created
 * on first get().
 */
package cn.dalrorix.spireader.util;

import java.text.SimpleDateFormat;

final class DateTimeThreadLocal extends ThreadLocal {

    protected SimpleDateFormat createFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    @Override
    protected Object initialValue() {
        return createFormat();
    }
}
