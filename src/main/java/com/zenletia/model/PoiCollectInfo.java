/*
 * Holds one shared set of point-collection options, saved to the "poicollectinfo" preferences.
 * Each option is a small integer index into parallel label and value arrays. Setters accept any
 * index; the readers clamp an out-of-range index and write the clamped value back, so a bad stored
 * value is corrected on first read. autocollect selects the mode (0 manual, 1 time, 2 distance,
 * per the comment below). It also decides whether the interval readers and setIntervalmode use the
 * time index or the distance index.
 */
package com.zenletia.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.bhc.mapper.R;

import zuo.biao.library.base.BaseModel;

public class PoiCollectInfo extends BaseModel{
    private static final long serialVersionUID = 1L;
    private static PoiCollectInfo instance = new PoiCollectInfo();
    public static PoiCollectInfo getInstance() {
        return instance;
    }

    public static String[] SAVEMODE_NAMES = new String[]{"\u5feb\u901f\u4fdd\u5b58", "\u624b\u52a8\u4fdd\u5b58"};

    public static String[] COLLECTMODE_NAMES = new String[]{"\u65f6\u95f4", "\u8ddd\u79bb"}; //时间/距离
    /**
     * Each label array lines up index for index with INTERVAL_TIMES or INTERVAL_DISTANCES; keep
     * the lengths equal, because the numeric getters bounds-check against the label arrays.
     */
    public static String[] INTERVALSTR_TIMES = new String[]{"1\u79d2", "5\u79d2", "10\u79d2", "15\u79d2", "30\u79d2", "60\u79d2"};
    public static String[] INTERVALSTR_DISTANCES = new String[]{"5\u7c73", "10\u7c73", "15\u7c73", "20\u7c73", "50\u7c73"};
    public static int[] INTERVAL_TIMES = new int[]{1, 5, 10, 15, 30, 60};
    public static int[] INTERVAL_DISTANCES = new int[]{5, 10, 15, 20, 50};

    private static String POICOLLECTINFO = "poicollectinfo";
    private static String POICOLLECTSET_SAVEMODE = "poicollectset_savemode";
    private static String POICOLLECTSET_INTERVAL_T = "poicollectset_interval_t";
    private static String POICOLLECTSET_INTERVAL_D = "poicollectset_interval_d";
    private static String POICOLLECTSET_AUTO = "poicollectset_auto";
    /**
     * Stores the raw indexes without checking them; commit() writes synchronously.
     */
    public void save(Context mContext) {
        if (mContext == null) return;
        SharedPreferences sp = mContext.getSharedPreferences(POICOLLECTINFO, mContext.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(POICOLLECTSET_SAVEMODE, savemode);
        editor.putInt(POICOLLECTSET_INTERVAL_T, intervalmode_t);
        editor.putInt(POICOLLECTSET_INTERVAL_D, intervalmode_d);
        editor.putInt(POICOLLECTSET_AUTO, autocollect);
        editor.commit();
    }

    public void load(Context mContext) {
        if (mContext == null) return;
        // Replaces the static label array from resources for every user of the class, before the
        // saved index is read.
        SAVEMODE_NAMES = mContext.getResources().getStringArray(R.array.poicinfo_savemode_names);
        SharedPreferences sp = mContext.getSharedPreferences(POICOLLECTINFO, mContext.MODE_PRIVATE);
        // Missing keys keep the current in-memory values.
        savemode = sp.getInt(POICOLLECTSET_SAVEMODE, savemode);
        intervalmode_t = sp.getInt(POICOLLECTSET_INTERVAL_T, intervalmode_t);
        intervalmode_d = sp.getInt(POICOLLECTSET_INTERVAL_D, intervalmode_d);
        autocollect = sp.getInt(POICOLLECTSET_AUTO, autocollect);
    }

    public void reset() {
        savemode = 1; // 手动保存
        intervalmode_t = 0; //1秒
        intervalmode_d = 1; //10米
        autocollect = 0; // 否
    }

    /**
     * These defaults match reset(): save mode 1, no automatic collection, time index 0 (1 s) and
     * distance index 1 (10 m).
     */
    private int savemode = 1;
    private int autocollect = 0;
    private int intervalmode_t = 0;
    private int intervalmode_d = 1;
    public String getSavemodeStr() {
        // An out-of-range save mode falls back to 0, unlike the interval readers, which fall back
        // to 1.
        if (savemode < 0 || savemode >= SAVEMODE_NAMES.length) {
            savemode = 0;
        }
        return SAVEMODE_NAMES[savemode];
    }

    public int getSavemode() {
        return savemode;
    }

    public void setSavemode(int savemode) {
        this.savemode = savemode;
    }

    public int getIntervalmode_t() {
        // Example: a stored 9 is out of range and is replaced by 1, so the method returns 5
        // seconds.
        if (intervalmode_t < 0 || intervalmode_t >= INTERVALSTR_TIMES.length) {
            intervalmode_t = 1;
        }
        return INTERVAL_TIMES[intervalmode_t];
    }

    public void setIntervalmode_t(int intervalmode_t) {
        this.intervalmode_t = intervalmode_t;
    }

    public int getIntervalmode_d() {
        if (intervalmode_d < 0 || intervalmode_d >= INTERVALSTR_DISTANCES.length) {
            intervalmode_d = 1;
        }
        return INTERVAL_DISTANCES[intervalmode_d];
    }

    public void setIntervalmode_d(int intervalmode_d) {
        this.intervalmode_d = intervalmode_d;
    }

    public int getAutocollect() {
        return autocollect;
    }

    public void setAutocollect(int autocollect) {
        this.autocollect = autocollect;
    }

    public String getCollectmodeStr() {
        // Only mode 2 maps to the second label; modes 0 and 1 both get the first.
        if (autocollect == 2) {
            return COLLECTMODE_NAMES[1]; //按照距离
        }
        return COLLECTMODE_NAMES[0]; //自动采集时的采集方式: 0:手动; 1: 按时间采集; 2: 按照距离采集
    }

    public String getIntervalStr() {
        // Any mode other than 1, including manual mode 0, reports the distance interval.
        if (autocollect == 1) {
            if (intervalmode_t < 0 || intervalmode_t >= INTERVALSTR_TIMES.length) intervalmode_t = 1;
            return INTERVALSTR_TIMES[intervalmode_t];
        }
        if (intervalmode_d < 0 || intervalmode_d >= INTERVALSTR_DISTANCES.length) intervalmode_d = 1;
        return INTERVALSTR_DISTANCES[intervalmode_d];
    }

    public void setIntervalmode(int intervalmode) {
        // Writes to the same index that getIntervalStr reads for the current autocollect value, so
        // set autocollect first.
        if (autocollect == 1) {
            intervalmode_t = intervalmode; //按照时间间隔
        }else {
            intervalmode_d = intervalmode; //按照距离
        }
    }

    protected boolean isCorrect() {
        return id > 0;
    }
}
