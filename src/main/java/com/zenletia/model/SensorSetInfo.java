/*
 * Keeps one shared set of sensor options in memory and mirrors it to the "sensorset" preferences
 * through save() and load(). useHeightCalibration derives a new height_qiya from a known altitude
 * and a reading, then stores it through the setter. It changes only memory, so save() must follow
 * for the value to persist. Missing preference keys leave the in-memory values unchanged.
 */
package com.zenletia.model;

import android.content.Context;
import android.content.SharedPreferences;

import zuo.biao.library.base.BaseModel;

public class SensorSetInfo extends BaseModel{
    private static final long serialVersionUID = 1L;
    private static SensorSetInfo instance = new SensorSetInfo();
    public static SensorSetInfo getInstance() {
        return instance;
    }

    private double height_qiya = 1013.25;
    /**
     * A fresh instance starts at 0, but reset() sets 35, so the default depends on which path ran.
     */
    private float wenduX = 0;
    private boolean heightuse = true;
    private boolean gpsautojz = false;
    private int qiyamode = 0;

    private static String SENSORSETINFO = "sensorset";
    private static String SENSORSET_HEIGHTQIYA = "sensorset_heightqiyad";
    private static String SENSORSET_WENDU = "sensorset_wendux";
    private static String SENSORSET_HEIGHTUSE = "sensorset_heightuse";
    private static String SENSORSET_AUTOJZ = "sensorset_autojz";
    private static String SENSORSET_QIYAMODE = "sensorset_qiyamode";
    public void save(Context mContext) {
        if (mContext == null) return;
        SharedPreferences sp = mContext.getSharedPreferences(SENSORSETINFO, mContext.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Stored as a string to keep the full double; load() parses it back with Double.valueOf,
        // which throws on malformed text.
        editor.putString(SENSORSET_HEIGHTQIYA, ""+height_qiya);
        editor.putFloat(SENSORSET_WENDU, wenduX);
        editor.putBoolean(SENSORSET_HEIGHTUSE, heightuse);
        editor.putBoolean(SENSORSET_AUTOJZ, gpsautojz);
        editor.putInt(SENSORSET_QIYAMODE, qiyamode);
        editor.commit();
    }

    public void load(Context mContext) {
        if (mContext == null) return;
        SharedPreferences sp = mContext.getSharedPreferences(SENSORSETINFO, mContext.MODE_PRIVATE);
        height_qiya = Double.valueOf(sp.getString(SENSORSET_HEIGHTQIYA, ""+height_qiya));
        wenduX = sp.getFloat(SENSORSET_WENDU, wenduX);
        heightuse = sp.getBoolean(SENSORSET_HEIGHTUSE, heightuse);
        gpsautojz = sp.getBoolean(SENSORSET_AUTOJZ, gpsautojz);
        qiyamode = sp.getInt(SENSORSET_QIYAMODE, qiyamode);
    }

    /**
     * Resets memory only; call save() to persist.
     */
    public void reset() {
        height_qiya = 1013.25;
        wenduX = 35;
        gpsautojz = false;
        heightuse = true;
        qiyamode = 0;
    }

    public int getQiyamode() {
        return qiyamode;
    }

    public void setQiyamode(int qiyamode) {
        this.qiyamode = qiyamode;
    }

    public double getHeight_qiya() {
        return height_qiya;
    }

    public void setHeight_qiya(double height_qiya) {
        this.height_qiya = height_qiya;
    }

    public float getWenduX() {
        return wenduX;
    }

    public void setWenduX(float wenduX) {
        this.wenduX = wenduX;
    }

    public boolean isHeightuse() {
        return heightuse;
    }

    public void setHeightuse(boolean heightuse) {
        this.heightuse = heightuse;
    }

    public boolean isGpsautojz() {
        return gpsautojz;
    }

    public void setGpsautojz(boolean gpsautojz) {
        this.gpsautojz = gpsautojz;
    }

    protected boolean isCorrect() {
        return id > 0;
    }

    public void useHeightCalibration(double altitude, double p) {
        //h=44330*[1-(p/p0)^(1/5.255)],其中p0为校准基准点，当前的海平面气压，需要通过其它方式开获得。
        //拿到已知海拔值h  p0 = h
        //p = p0*(1-h/44330)^5.255
        p = 1013.25d*Math.pow( (1 + ((altitude - 44330000d*(1 - Math.pow(( p/1013.25 ), 1d/5255d))) / 44330000d) ), 5255d );
        setHeight_qiya(p);
    }
}
