/*
 * Gives formatted times that follow the server's clock, and turns stored message times into short
 * relative labels. getServerTime adds the time passed since the last sync to the server time saved
 * in preferences, and uses the device clock when those values are missing. formatRelativeDate and
 * formatMessageDate split both that result and their input on the space. They then call
 * getPreviousDay twice to find yesterday and the day before, and compare date parts as plain
 * strings, so a match needs both sides in the yyyy-MM-dd form.
 */
package com.quaralia.mobileim.data;

import android.os.SystemClock;
import android.text.TextUtils;

import com.quaralia.frame.core.date.DateFormatUtil;
import com.quaralia.frame.core.config.prefs.PrefUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    public static String getServerTime() {
        String str = null;
        try {
            String sDate = PrefUtil.getConfigValue("ServerDate");
            String cTime = PrefUtil.getConfigValue("CurrentTime");
            if (!TextUtils.isEmpty(sDate) && !TextUtils.isEmpty(cTime)) {
                long serverDateAsMilliseconds = Long.parseLong(sDate);
                long currentTimeAsMilliseconds = Long.parseLong(cTime);
                long mCurrentTimeAsMilliseconds = SystemClock.elapsedRealtime();
                // elapsedRealtime counts from boot and ignores changes to the wall clock, so the
                // difference is the time passed since the sync stored both values; e.g. ServerDate
                // 1,000,000, CurrentTime 5,000 and an elapsed time of 8,000 now give 1,003,000 ms.
                long serverTime = serverDateAsMilliseconds + mCurrentTimeAsMilliseconds
                        - currentTimeAsMilliseconds;

                Date date = new Date(serverTime);
                str = DateFormatUtil.format(date, "yyyy-MM-dd HH:mm:ss.SSS");
            }
            if (str != null)
                return str;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // When either preference is empty or a value fails to parse, str stays null and this
            // block returns the device clock in the same pattern.
            if (null == str) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",
                        Locale.ENGLISH);
                return sdf.format(new Date());
            }
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",
                Locale.ENGLISH);
        return sdf.format(new Date());
    }

    /**
     * Today's times keep only the part after the space, the previous two days get a label followed
     * by that time part, older times come back whole, and null gives an empty string.
     */
    public static String formatRelativeDate(String time) {
        //先判断是几天前的时间
        String inputTime = null;
        if (time == null) {
            return "";
        }
        else {
            //格式 yyyy-MM-dd HH:mm:ss
            String[] str = time.split(" ");
            inputTime = str[0];//日期部分
            // Only the date part of the server time is used, so its fraction of a second plays no
            // part.
            String[] now = getServerTime().split(" ");
            String nowTime = now[0];//当前日期
            String beforeOneDay = getPreviousDay(nowTime);//昨天日期
            String beforeTwoDay = getPreviousDay(beforeOneDay);//前天日期
            String relevantDate = null;

            if (inputTime.equals(nowTime)) {//今天
                relevantDate = time.split(" ")[1];
            }
            else if (beforeOneDay.equals(inputTime)) {//昨天
                relevantDate = "昨天" + " " + time.split(" ")[1];
            }
            else if (beforeTwoDay.equals(inputTime)) {//前天
                relevantDate = "前天" + " " + time.split(" ")[1];
            }
            else {//更早的日期
                relevantDate = time;
            }
            return relevantDate;
        }
    }

    /**
     * Compares only the first two colon-separated fields, so for hour-minute-second strings only
     * an hour or minute change counts: 10:05:30 against 10:05:59 gives false, 10:05 against 10:06
     * gives true.
     */
    public static boolean isTimeDifferent(String currentTime, String lastTime) {
        String[] currentFields = currentTime.split(":");
        String[] lastFields = lastTime.split(":");
        if (!currentFields[1].equals(lastFields[1]) || !currentFields[0].equals(lastFields[0])) {
            return true;
        }
        return false;
    }

    /**
     * Uses the device clock rather than the server time, and yields 14 digits with no separators.
     */
    public static String getCurrentTimestamp() {
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        return sf.format(new Date());
    }
    
    /**
     * Unlike formatRelativeDate, yesterday and the day before become a label plus a trailing space
     * with no time, older messages keep only the date part, and null or text without a space is
     * returned unchanged.
     */
    public static String formatMessageDate(String time) {
        //先判断是几天前的时间
        String inputTime = null;
        if (time == null
                || !time.contains(" ")) {
            return time;
        }
        else {
            //格式 yyyy-MM-dd HH:mm:ss
            String[] str = time.split(" ");
            inputTime = str[0];//日期部分
            String[] now = getServerTime().split(" ");
            String nowTime = now[0];//当前日期
            String beforeOneDay = getPreviousDay(nowTime);//昨天日期
            String beforeTwoDay = getPreviousDay(beforeOneDay);//前天日期
            String relevantDate = null;

            if (inputTime.equals(nowTime)) {//今天
                relevantDate = time.split(" ")[1];
            }
            else if (beforeOneDay.equals(inputTime)) {//昨天
                relevantDate = "昨天" + " ";
            }
            else if (beforeTwoDay.equals(inputTime)) {//前天
                relevantDate = "前天" + " ";
            }
            else {//更早的日期
                relevantDate = time.split(" ")[0];
            }
            return relevantDate;
        }
    }

    /**
     * Parses a yyyy-MM-dd date and subtracts one from the day of month; the lenient Calendar rolls
     * day 0 into the last day of the previous month, and of the previous year in January.
     */
    public static String getPreviousDay(String dateString) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date d = null;
        try {
            d = sf.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        calendar.setTime(d);
        int day = calendar.get(Calendar.DATE);
        calendar.set(Calendar.DATE, day - 1);
        return sf.format(calendar.getTime());
    }
}
