/*
 * Formats the current local time as fourteen digits from year to second, so later times sort after
 * earlier ones when compared as strings.
 */
package com.fennotix.arbook.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    /**
     * 当前时间，格式 yyyyMMddHHmmss，可按字符串排序
     */
    public static String getyyyyMMddHHmmss() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
    }
}
