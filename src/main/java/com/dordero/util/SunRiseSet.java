/*
 * Computes sunrise and sunset clock times for a LonLat and a timestamp with a simple solar model.
 * Times are carried as degrees of Greenwich rotation, where 360 is one day and 180 is noon UT,
 * until a final step converts them to hours. A date becomes a day count since 2000, then a
 * fraction of a Julian century. From that come the Sun's mean longitude and anomaly, its ecliptic
 * longitude, the obliquity and the declination. Declination, latitude and a fixed altitude give
 * the hour angle, and GHA adds a time correction. UT_rise or UT_set combine these into an event
 * time, which result_rise or result_set refine before getSunrise or getSunset format it in the
 * default time zone.
 */
package com.dordero.util;

import com.dordero.model.LonLat;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 日出日落计算类
 * 由于日出日落计算需要太阳赤纬，而赤纬每天变化
 * 所以必须要把时间和赤纬相关联
 */

public class SunRiseSet {
    private static final double utNoon = 180.0; //格林尼治正午地理经度
    /**
     * Index 0 is January; days only reads this table when leap_year reports false.
     */
    private static int[] days_of_month_1 = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31}; //每月的天数1
    /**
     * Same table with February at 29, read only for leap years.
     */
    private static int[] days_of_month_2 = {31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31}; //每月的天数2

    /**
     * 判断某一年是否闰年
     * @param year 年
     * @return 闰年返回true，否则返回false
     */

    public static boolean leap_year(int year) {
        // Gregorian rule: 2000 gives true, 1900 gives false, 2024 gives true.
        return (year % 400 == 0) || ((year % 100 != 0) && (year % 4 == 0));
    }

    /**
     * 返回给定年月日距离2000年1月1日离的天数
     * @param year 年
     * @param month 月
     * @param day 日
     * @return 距离2000年1月1日的总天数
     */

    public static int days(int year, int month, int day) {
        // Whole years are counted upward from 2000, so a year before 2000 adds nothing and only
        // the month and day count.
        int le = 2000;
        int day_total = 0;
        int i;
        //统计年的天数
        while (le < year) {
            if (leap_year(le))
                day_total = day_total + 366;
            else
                day_total = day_total + 365;
            le++;
        }
        // Only the months before the given one are summed, so month must be 1 to 12; for example
        // days(2000, 3, 1) adds 31 and 29, then 1, giving 61.
        if (leap_year(year)) { //当年是闰年时，检查月份天数(为闰月时)
            for (i = 0; i < month - 1; i++)
                day_total = day_total + days_of_month_2[i];
        } else { //不是闰年时
            for (i = 0; i < month - 1; i++)
                day_total = day_total + days_of_month_1[i];
        }
        // January 1 2000 yields 1, not 0, because day is added as given.
        return day_total + day; //返回全部的天数
    }

    /**
     * 太阳黄道经度
     * @param l_sun 太阳几何平均经度
     * @param G 太阳几何平均距角
     * @return 太阳黄道经度
     */

    public static double ecliptic_longitude(double l_sun, double G) {
        double d_ecliptic_longitude;//太阳的黄道经度
        // All inputs are in degrees and are converted to radians only inside the sine calls; the
        // result is not reduced to 0 to 360.
        d_ecliptic_longitude = l_sun + 1.915*Math.sin(G*Math.PI/180) + 0.020*Math.sin(2*G*Math.PI/180);
        return d_ecliptic_longitude;
    }

    /**
     * 太阳赤纬
     * @param deg_tilt 中心点（黄道）倾斜角
     * @param d_ecliptic_longitude 太阳的黄道经度
     * @return 太阳赤纬
     */

    public static double sun_deviation(double deg_tilt, double d_ecliptic_longitude) {
        double d_sun_deviation;//太阳的赤纬
        // Computes asin(sin(tilt) times sin(longitude)) and converts back to degrees, so the
        // result always lies between -90 and 90.
        d_sun_deviation = 180/Math.PI*(Math.asin(Math.sin(deg_tilt*(Math.PI/180))*Math.sin(Math.PI/180*d_ecliptic_longitude)));
        return d_sun_deviation;
    }

    /**
     * 状态角规
     * @param ut_noon 当地正午的世界时
     * @param G 太阳几何平均距角
     * @param d_ecliptic_longitude 太阳的黄道经度
     * @return 状态角规
     */

    public static double GHA(double ut_noon, double G, double d_ecliptic_longitude) {
        double d_GHA;//状态角规
        // Starts from ut_noon minus 180, subtracts the same two sine terms that ecliptic_longitude
        // adds, then adds terms in twice and four times the ecliptic longitude. The result is in
        // degrees of time and goes into the V argument of UT_rise and UT_set.
        d_GHA = ut_noon - 180 - 1.915*Math.sin(G*Math.PI/180)
                - 0.020*Math.sin(G*2*Math.PI/180)
                + 2.466*Math.sin(d_ecliptic_longitude*2*Math.PI/180)
                - 0.053*Math.sin(d_ecliptic_longitude*4*Math.PI/180);
        return d_GHA;
    }

    /**
     * 时间角
     * @param deg_sunrise_h 太阳高度角
     * @param deg_latitude 当地纬度
     * @param d_sun_deviation 太阳赤纬
     * @return 时间角
     */

    public static double e(double deg_sunrise_h, double deg_latitude, double d_sun_deviation) {
        double d_HA;//时间角
        // When the acos argument falls outside -1 to 1 (polar day or night), Math.acos returns NaN,
        // which flows through UT_rise or UT_set; getSunrise and getSunset then show "--:--".
        // Otherwise the result lies from 0 to 180 degrees.
        d_HA = 180/Math.PI*(Math.acos(
                (Math.sin(deg_sunrise_h*Math.PI/180)
                        - Math.sin(deg_latitude*Math.PI/180)*Math.sin(d_sun_deviation*Math.PI/180))
                        /(Math.cos(deg_latitude*Math.PI/180)*Math.cos(d_sun_deviation*Math.PI/180))
        ));
        return d_HA;
    }

    /**
     * 日出时间计算(精度0.1度)
     * @param est_rise_time 日出时间预估
     * @param alt_est_rise_time 上一次的日出时间预估
     * @param deg_longitude 当地经度
     * @param deg_latitude 当地纬度
     * @param year 年
     * @param month 月
     * @param day 日
     * @return 当地日出时间
     */

    public static double result_rise(double est_rise_time, double alt_est_rise_time, double deg_longitude, double deg_latitude, int year, int month, int day) {
        double d_1 = est_rise_time;
        double d_2 = alt_est_rise_time;
        double d_sun_deviation;//太阳赤纬

        // Both branches do the same work and differ only in the sign of the gap test. A pass runs
        // only when the two estimates differ by at least 0.1 degrees.
        if(d_1 >= d_2) {
            if((d_1 - d_2) >= 0.1) {
                // The declination is evaluated at the current estimate d_1, so it matches the time
                // being refined rather than the 180 noon guess.
                d_sun_deviation = sun_deviation(earth_tilt(t_century(days(year, month, day), d_1)),
                        ecliptic_longitude(L_sun(t_century(days(year, month, day), d_1)),
                                G_sun(t_century(days(year, month, day), d_1))));
                // The current estimate becomes the previous one before the new estimate is derived
                // from it.
                d_2 = d_1;
                d_1 = UT_rise(d_2,
                        GHA(d_2, G_sun(t_century(days(year, month, day), d_2)),
                                ecliptic_longitude(L_sun(t_century(days(year, month, day), d_2)),
                                        G_sun(t_century(days(year, month, day), d_2)))),
                        deg_longitude, e(sunAltitudeCorrection, deg_latitude, d_sun_deviation));
                d_1 = result_rise(d_1, d_2, deg_longitude, deg_latitude, year, month, day);
            }
        } else {
            if((d_2 - d_1) >= 0.1) {
                d_sun_deviation = sun_deviation(earth_tilt(t_century(days(year, month, day), d_1)),
                        ecliptic_longitude(L_sun(t_century(days(year, month, day), d_1)),
                                G_sun(t_century(days(year, month, day), d_1))));
                d_2 = d_1;
                d_1 = UT_rise(d_2,
                        GHA(d_2, G_sun(t_century(days(year, month, day), d_2)),
                                ecliptic_longitude(L_sun(t_century(days(year, month, day), d_2)),
                                        G_sun(t_century(days(year, month, day), d_2)))),
                        deg_longitude, e(sunAltitudeCorrection, deg_latitude, d_sun_deviation));
                d_1 = result_rise(d_1, d_2, deg_longitude, deg_latitude, year, month, day);
            }
        }
        return d_1;
    }

    /**
     * 日落时间计算(精度0.1度)
     * @param est_rise_time 日落时间预估
     * @param alt_est_rise_time 上一次的日落时间预估
     * @param deg_longitude 当地经度
     * @param deg_latitude 当地纬度
     * @param year 年
     * @param month 月
     * @param day 日
     * @return 当地日落时间
     */

    public static double result_set(double est_rise_time, double alt_est_rise_time, double deg_longitude, double deg_latitude, int year, int month, int day) {
        double d_1 = est_rise_time;
        double d_2= alt_est_rise_time;
        double d_sun_deviation;//太阳赤纬

        // Mirrors result_rise step for step, but derives the new estimate with UT_set.
        if(d_1 >= d_2) {
            if((d_1 - d_2) >= 0.1) {
                d_sun_deviation = sun_deviation(earth_tilt(t_century(days(year, month, day), d_1)),
                        ecliptic_longitude(L_sun(t_century(days(year, month, day), d_1)),
                                G_sun(t_century(days(year, month, day), d_1))));
                d_2 = d_1;
                d_1 = UT_set(d_2,
                        GHA(d_2, G_sun(t_century(days(year, month, day), d_2)),
                                ecliptic_longitude(L_sun(t_century(days(year, month, day), d_2)),
                                        G_sun(t_century(days(year, month, day), d_2)))),
                        deg_longitude, e(sunAltitudeCorrection, deg_latitude, d_sun_deviation));
                d_1 = result_set(d_1, d_2, deg_longitude, deg_latitude, year, month, day);
            }
        } else {
            if((d_2 - d_1) >= 0.1) {
                d_sun_deviation = sun_deviation(earth_tilt(t_century(days(year, month, day), d_1)),
                        ecliptic_longitude(L_sun(t_century(days(year, month, day), d_1)),
                                G_sun(t_century(days(year, month, day), d_1))));
                d_2 = d_1;
                d_1 = UT_set(d_2,
                        GHA(d_2, G_sun(t_century(days(year, month, day), d_2)),
                                ecliptic_longitude(L_sun(t_century(days(year, month, day), d_2)),
                                        G_sun(t_century(days(year, month, day), d_2)))),
                        deg_longitude, e(sunAltitudeCorrection, deg_latitude, d_sun_deviation));
                d_1 = result_set(d_1, d_2, deg_longitude, deg_latitude, year, month, day);
            }
        }
        return d_1;
    }

    public static String getSunrise(LonLat lonLat, final long timestamp) {
        double deg_longitude = lonLat.GetLon();
        double deg_latitude = lonLat.GetLat();
        // The pattern carries no leading zeros and formats in the default time zone, so the split
        // always gives three numeric parts for the local calendar date.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
        Date curDate = new Date(timestamp);
        String[] ymd = sdf.format(curDate).split("-");

        int year = Integer.valueOf(ymd[0]);
        int month = Integer.valueOf(ymd[1]);
        int day = Integer.valueOf(ymd[2]);

        // 180 degrees is noon UT, used as the first guess for the declination and the GHA.
        double est_sunrise = 180.0;
        double d_sun_deviation;//太阳赤纬

        d_sun_deviation = sun_deviation(earth_tilt(t_century(days(year, month, day), est_sunrise)),
                ecliptic_longitude(L_sun(t_century(days(year, month, day), est_sunrise)),
                        G_sun(t_century(days(year, month, day), est_sunrise))));
        est_sunrise = UT_rise(est_sunrise,
                GHA(est_sunrise, G_sun(t_century(days(year, month, day), est_sunrise)),
                        ecliptic_longitude(L_sun(t_century(days(year, month, day), est_sunrise)),
                                G_sun(t_century(days(year, month, day), est_sunrise)))),
                deg_longitude, e(sunAltitudeCorrection, deg_latitude, d_sun_deviation));
        // 180.0 is passed as the previous estimate, so refinement runs whenever the first estimate
        // lies at least 0.1 degrees from noon.
        est_sunrise = result_rise(est_sunrise, 180.0, deg_longitude, deg_latitude, year, month, day);
        if (Double.isNaN(est_sunrise))
            return "--:--";

        DecimalFormat df = new DecimalFormat("00");
        TimeZone tz = TimeZone.getDefault();
        String desc = tz.getDisplayName(false, TimeZone.SHORT);
        String tzid = tz.getID();
        // getOffset includes daylight saving at this instant, and dividing milliseconds by 3600000
        // gives hours.
        double rawOffset = tz.getOffset(timestamp)/3600000.0; ///< 根据时区和夏令时调整
        // 360/24 is integer division giving 15, so degrees become hours. For example an estimate
        // of 97.5 with offset 0 gives t1 = 6.5, so i = 6 and m = 30, formatted as "06:30".
        double t1 = rawOffset + (est_sunrise/(360/24));
        t1 = (t1 % 24 + 24) % 24; // 当地钟点在 0~24 内
        int i = (int)t1;
        double f = t1 - i;
        // Minutes are truncated, not rounded.
        int m = (int)((f) * 60);

        String sunrise = df.format(i)+":"+df.format(m);
        return sunrise;
    }

    public static String getSunset(LonLat lonLat, final long timestamp) {
        double deg_longitude = lonLat.GetLon();
        double deg_latitude = lonLat.GetLat();
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
        Date curDate = new Date(timestamp);
        String[] ymd = sdf.format(curDate).split("-");

        int year = Integer.valueOf(ymd[0]);
        int month = Integer.valueOf(ymd[1]);
        int day = Integer.valueOf(ymd[2]);

        // Starts from the same noon guess as getSunrise; only UT_set and result_set differ.
        double est_sunset = 180.0;
        double d_sun_deviation;//太阳赤纬

        d_sun_deviation = sun_deviation(earth_tilt(t_century(days(year, month, day), est_sunset)),
                ecliptic_longitude(L_sun(t_century(days(year, month, day), est_sunset)),
                        G_sun(t_century(days(year, month, day), est_sunset))));
        est_sunset = UT_set(est_sunset,
                GHA(est_sunset, G_sun(t_century(days(year, month, day), est_sunset)),
                        ecliptic_longitude(L_sun(t_century(days(year, month, day), est_sunset)),
                                G_sun(t_century(days(year, month, day), est_sunset)))),
                deg_longitude, e(sunAltitudeCorrection, deg_latitude, d_sun_deviation));
        est_sunset = result_set(est_sunset, 180.0, deg_longitude, deg_latitude, year, month, day);
        if (Double.isNaN(est_sunset))
            return "--:--";

        DecimalFormat df = new DecimalFormat("00");
        TimeZone tz = TimeZone.getDefault();
        String desc = tz.getDisplayName(false, TimeZone.SHORT);
        String tzid = tz.getID();
        double rawOffset = tz.getOffset(timestamp)/3600000.0; ///< 根据时区和夏令时调整
        // Same degree-to-hour conversion as in getSunrise, with minutes truncated.
        double t1 = rawOffset + (est_sunset/(360/24));
        t1 = (t1 % 24 + 24) % 24; // 当地钟点在 0~24 内
        int i = (int)t1;
        double f = t1 - i;
        int m = (int)((f) * 60);

        String sunset = df.format(i)+":"+df.format(m);
        return sunset;
    }

    /**
     * 太阳几何平均距角
     * @param t 儒略世纪数
     * @return 太阳的几何平均距角
     */

    public static double G_sun(double t) {
        // Linear in t with no reduction to 0 to 360; the sine terms downstream make whole turns
        // harmless.
        return 35999.05*t + 357.528;
    }

    /**
     * 太阳几何平均经度
     * @param t 儒略世纪数
     * @return 太阳的几何平均经度
     */

    public static double L_sun(double t) {
        return 36000.77*t + 280.460;
    }

    /**
     * 日出的世界时计算
     * @param tf_0 当地正午的世界时
     * @param V 状态角规
     * @param deg_longitude 当地经度
     * @param t_HA 时间角
     * @return 当地日出的世界时
     */

    public static double UT_rise(double tf_0, double V, double deg_longitude, double t_HA) {
        // Rise subtracts the hour angle's sign from the set formula. With tf_0 = 180, V = 0,
        // longitude = 120 and t_HA = 90, rise is -30 and UT_set gives 150, so the two differ by 2
        // times t_HA.
        return tf_0-(V+deg_longitude+t_HA);
    }

    /**
     * 日落的世界时计算
     * @param tf_0 当地正午的世界时
     * @param V 状态角规
     * @param deg_longitude 当地经度
     * @param t_HA 时间角
     * @return 当地日落的世界时
     */

    public static double UT_set(double tf_0, double V, double deg_longitude, double t_HA) {
        // Uses the same terms as UT_rise with the hour angle's sign flipped.
        return tf_0-(V+deg_longitude-t_HA);
    }

    /**
     * 时区区域函数
     * @param deg_longitude 东经为正，西经为负
     * @return 当地时区
     */

    public static int Zone(double deg_longitude) {
        // Truncates toward zero, then steps one outward. For example 116.4 gives 7 + 1 = 8, -73.9
        // gives -4 - 1 = -5, and 0 through just under 15 gives 1.
        if(deg_longitude >= 0)
            return (int)(deg_longitude/15) + 1;
        else
            return (int)(deg_longitude/15) - 1;
    }

    /**
     * 中心点（黄道）倾斜角
     * @param t 儒略世纪数
     * @return 地球的倾斜角
     */

    public static double earth_tilt(double t) {
        // Obliquity in degrees, decreasing linearly with t.
        return 23.4393 - 0.013 * t;
    }

    /**
     * 儒略世纪数
     * @param days 格林威治平均时间2000年1月1日12:00到指定的时刻所经历的天数
     * @param ut_hour UT时间
     * @return 儒略世纪数
     */

    public static double t_century(int days, double ut_hour) {
        // ut_hour is in degrees of rotation, so dividing by 360 turns it into a fraction of a day.
        // For example days = 61 and ut_hour = 180 give 61.5 / 36525.
        return (days + ut_hour/360)/36525;
    }

    /**
     * Altitude in degrees passed as deg_sunrise_h to e by every rise and set computation.
     */
    private static final double sunAltitudeCorrection = -0.833;
}
