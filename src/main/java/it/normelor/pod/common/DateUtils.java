package it.normelor.pod.common;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    public static final String TIME_FORMAT = "HH:mm:ss";

    /*** permite obtener una fecha con una variación en días a partir del momento actual*/
    public static Date GetAddDaysToCurrentDate(int days) {
        Calendar now = Calendar.getInstance();
        Date myDate = now.getTime();
        return GetAddDaysToDate(myDate, days);
    }

    /*** permite obtener una fecha con una variación en días a partir de la fecha enviada*/
    public static Date GetAddDaysToDate(Date mydate, int days) {
        // Calendar carries overflow into the month and year. The 30th of a 31-day month plus 3
        // days lands on the 2nd of the next month. Negative days go back in time, and the time of
        // day is kept.
        Calendar c = Calendar.getInstance();
        c.setTime(mydate);
        c.add(Calendar.DATE, days);

        return c.getTime();
    }

    /*** permite saber la diferencia entre dos fechas*/
    public static long GetDaysFromDatesDifference(Date startDate, Date endDate) {
        //milliseconds
        long different = startDate.getTime() - endDate.getTime();

        // A day is fixed at 86,400,000 ms, and integer division truncates toward zero. So 36 hours
        // gives 1 and minus 36 hours gives -1. A 23-hour gap across a clock change gives 0.
        long secondsInMilli = 1000;       long minutesInMilli = secondsInMilli * 60;      long hoursInMilli = minutesInMilli * 60;      long daysInMilli = hoursInMilli * 24;

        return different / daysInMilli;
    }

    public static String GetCurrentDate() {
        Calendar now = Calendar.getInstance();

        System.out.println("Current time => " + now.getTime());

        // A new formatter is built on each call because SimpleDateFormat is not thread-safe. It
        // uses the device's default time zone and locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT);
        return simpleDateFormat.format(now.getTime());
    }

    public static String GetCurrentTime() {
        Calendar now = Calendar.getInstance();

        System.out.println("Current time => " + now.getTime());

        SimpleDateFormat simpleTimeFormat = new SimpleDateFormat(TIME_FORMAT);
        return simpleTimeFormat.format(now.getTime());
    }

    /*** permite saber la fecha actual en formato datetime*/
    public static Date GetCurrentDateTime() {
        Calendar calendar = Calendar.getInstance();

        System.out.println("Current time => " + calendar.getTime());

        return calendar.getTime();
    }

    /*** permite saber la fecha actual en formato datetime*/
    public static String GetCurrentDateTimeInStringForUser() {
        Calendar calendar = Calendar.getInstance();

        System.out.println("Current time => " + calendar.getTime());

        // HH is the 24-hour clock, so there is no AM/PM marker.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(calendar.getTime());
    }

    /*** permite saber la fecha actual en formato datetime*/
    public static String GetCurrentDateTimeInStringForFilesOrLogs() {
        Calendar calendar = Calendar.getInstance();

        System.out.println("Current time => " + calendar.getTime());

        // Always 15 characters with no separators or spaces, so the names sort in time order as
        // plain text.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return simpleDateFormat.format(calendar.getTime());
    }

    /*** permite obtener la fecha enviada en formato para archivos o logs*/
    public static String GetCurrentDateTimeInStringForFilesOrLogs(Date d) {
        // Same pattern as the overload without arguments, applied to the given date, which must
        // not be null.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return simpleDateFormat.format(d);
    }
}
