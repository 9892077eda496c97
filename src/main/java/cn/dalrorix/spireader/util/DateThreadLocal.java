/*
 * Gives each thread its own yyyy-MM-dd SimpleDateFormat, created on that thread's first get().
 */
package cn.dalrorix.spireader.util;

import java.text.SimpleDateFormat;

final class DateThreadLocal extends ThreadLocal {

    protected SimpleDateFormat createFormat() {
        return new SimpleDateFormat("yyyy-MM-dd");
    }

    @Override
    protected Object initialValue() {
        return createFormat();
    }
}
