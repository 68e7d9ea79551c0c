/*
 * Static helpers for time arithmetic and formatting, dp/px conversion, fixed-decimal text, view
 * measuring, file opening and weekday names. Most of the time helpers take epoch values in seconds
 * or milliseconds and tell them apart by digit count. A 10-digit value counts as seconds and is
 * multiplied by 1000. getWeek always expects seconds.
 */
package com.ixmevo.managecenter.utils;

import android.content.Context;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Utils {

    /**
     * 返回小时和分钟
     */
    public static String getTimeDiff (Long timestart,Long timeEnd){
        //传过来的长度为10位 需要换成13位毫秒
        if (timestart.toString().length() == 10)
            timestart = timestart*1000;
        // Both arguments must be non-null because toString() is called on them.
        if (timeEnd.toString().length() == 10)
            timeEnd = timeEnd*1000;
        long diffMillis = (timeEnd - timestart);
        // The order of the arguments does not matter because the difference is made positive.
        if (diffMillis < 0) diffMillis = - diffMillis;
        // Whole days are dropped by the modulo. For example, 5,400,000 ms gives 1小时30分, while a
        // gap of 25 hours gives 1小时0分.
        String hour = diffMillis%(24*60*60*1000)/(60 * 60 * 1000)+"小时";
        String minite = diffMillis%(60*60*1000) /(60 * 1000)+"分";
        return hour + minite;
    }

    /**
     * 返回时间格式相应的时间
     * @param times 14/13/10
     */
    public static String convertTimeToString (Long times,String fmt){
        //传过来的长度为10位 需要换成13位毫秒
        if (times.toString().length() == 10)
            times = times * 1000;
       // SimpleDateFormat.format accepts a Number as epoch milliseconds and uses the default
       // locale and time zone.
       return  new SimpleDateFormat(fmt).format(times);
    }

    /**
     * 返回不同格式的字符串时间，不可能进行天数判断
     */
    public static Long converStringToTime (String times,String fmt){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(fmt);
        Long ts = new Date().getTime();
        try {
             ts = simpleDateFormat.parse(times).getTime();
        }
        catch (Exception e){

        }
        // On a parse failure, the current time is returned, not an error, so the caller cannot
        // tell a bad string from "now".
        return ts;
    }

    /**
     * 当前月份-需要格式为yyyy-MM-dd HH:mm格式
     * @param date
     */
    public static String subMonth(String date, int mouth) {
        // The input must match this pattern. A negative mouth subtracts months; Calendar.add
        // carries into the year and clamps the day to the length of the target month.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date dateTime = null;
        try {
            dateTime = simpleDateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateTime);
        calendar.add(Calendar.MONTH, mouth);//增加月份
        return simpleDateFormat.format(calendar.getTime());
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 10dp at density
        // 2.75 gives 27.5 + 0.5, which is 28px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // For example, 28px at density 2.75 gives 10.18 + 0.5, which truncates to 10dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 保留指定位数的小数
     */
    public static String bigDecimalFormat(double vale, int decimal) {
        // decimal must be zero or more for the pattern to be valid. For example, (3.14159, 2)
        // gives "3.14". The default locale decides the decimal separator.
        return String.format("%." + decimal + "f", vale);
    }

    /**
     * 测量View宽高
     */
    public static void measureWidthAndHeight(View view) {
        // UNSPECIFIED specs let the view report its natural size. Read it afterwards from
        // getMeasuredWidth/Height.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    /**
     * Opening and reading the file makes a missing or unreadable path throw IOException here. Only
     * the File for the path is returned, not its bytes.
     */
    public static File fileString2FileInputStream(String certFile) throws IOException {
        // 根据路径创建File
        File file = new File(certFile);
        // 打开文件输入流
        FileInputStream inputStream = new FileInputStream(file);
        // 流的方式进行读取文件
        byte[] b = new byte[(int) file.length()];
        inputStream.read(b);
        inputStream.close();
        return file;
    }

    public static String getWeek(long time) {
        Calendar instance = Calendar.getInstance();
        // time is taken as seconds and read in the device's default time zone.
        instance.setTime(new Date(time*1000));
        // Calendar numbers the days from 1 for Sunday to 7 for Saturday, which the branches below
        // map to 周日 through 周六.
        int i = instance.get(Calendar.DAY_OF_WEEK);
        if (i == 1) return "周日";
        if (i == 2) return "周一";
        if (i == 3) return "周二";
        if (i == 4) return "周三";
        if (i == 5) return "周四";
        if (i == 6) return "周五";
        if (i == 7) return "周六";
        return null;
    }
}
