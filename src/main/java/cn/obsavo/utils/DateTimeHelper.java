package cn.obsavo.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeHelper {

    /**
     * 解析 "yyyy-MM-dd" 格式的日期，解析失败返回当前时间
     */
    public static Date stringToDate(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
            return new Date();
        }
    }
}
