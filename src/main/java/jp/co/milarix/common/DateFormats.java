/*
 * Formats epoch milliseconds with one cached SimpleDateFormat per pattern, using English names and
 * the default time zone read fresh on every call.
 */
package jp.co.milarix.common;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class DateFormats {
    private static final Map<String,DateFormat> formatCache =
            new HashMap<String,DateFormat>();
    /**
     * Synchronized because the HashMap cache and each cached formatter are shared and not
     * thread-safe; getFormat is only reached through here.
     */
    public static synchronized String format2(String pattern,long time){
        return getFormat(pattern).format(new Date(time));
    }
    private static DateFormat getFormat(String pattern){
        DateFormat format;
        if(formatCache.containsKey(pattern)){
            format = formatCache.get(pattern);
        }else{
            format = new SimpleDateFormat(pattern,Locale.ENGLISH);
            formatCache.put(pattern, format);
        }
        format.setTimeZone(TimeZone.getDefault());
        return format;
    }
}
