/*
 * Keeps one shared GPS state holder for the app. initGPSProvider must run first: it stores the
 * context, takes a partial wake lock and registers the NMEA, GPS location and GPS status listeners
 * on the system LocationManager. Location callbacks cache the latest fix. When no NMEA log exists
 * and a fix is held, they pass each valid point to SysUtils as a coordinate and as a TrackPoint
 * with a 10-character geohash. Satellite events refresh the satellite list and the per-satellite
 * arrays, and set mFixed from how many satellites are used in the fix. The getters read that
 * cached state and return fallback values before any fix arrives.
 */
package com.dordero.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.widget.Toast;

import com.dordero.model.GeoHash;
import com.dordero.model.LonLat;
import com.dordero.naviframe.Start;
import com.dordero.util.SysUtils;
import com.bhc.mapper.R;
import com.zenletia.database.dbmodel.TrackPoint;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class GPSProvider {

    //位置更新的最短时间间隔
    private static final int MINTIME = 2000;
    //位置信息更新的最小距离
    private static final int MININSTANCE = 2;
    /**
     * Assigned by callers who want each network position as a LonLat; while it is null, network
     * fixes are still cached but nobody is notified.
     */
    public NetPosCallBack mNetCallback = null;
    //定义GPS对象和网络位置对象
    private LocationManager networkLocationManager;
    /**
     * Stays null until initGPSProvider gets the location service. isGPSEnabled and openGPS check
     * for that; openGpsStatus and closeGpsStatus do not.
     */
    private LocationManager mlocManager = null;
    private Context mContext;
    //最新的合法坐标
    private Location mlastValidLoc = null;
    //网络定位的合法坐标
    private Location mNetValidLoc = null;
    //GPS状态
    private GpsStatus mGpsStatus = null;
    //定位的卫星数量，信噪比等
    private Iterable<GpsSatellite> mAllSatellites = null;
    //是否定位成功
    private boolean mFixed = false;
    //是否已有 NMEA 日志（有则不保存经纬度）
    public boolean mHaveNMEALog = false;
    /**
     * 是否需要保存gps日志
     **/
    private boolean mNeedSaveGpslog = false;
    private FileOutputStream fos = null;
    private FileOutputStream fos2 = null;
    /**
     * Holds the NMEA sentences of the current batch, which starts at an RMC sentence; see
     * setNmeaStr.
     */
    private String nmeaStr = "";
    /**
     * Counts RMC sentences but is clamped back to 1 whenever a second one arrives, so past the
     * first RMC it only marks that a batch is open.
     */
    private Integer RMCTimes = 0;
    /**
     * NMEA 监听，需要时写入 GPS 日志文件
     */
    GpsStatus.NmeaListener nmeaListener = new GpsStatus.NmeaListener() {
        public void onNmeaReceived(long timestamp, String str) {

            // Every sentence is buffered for getNmeaStr before the log check. Any exception here,
            // including write failures, is swallowed so the location callback never throws.
            try {
                setNmeaStr(str);

                if (mNeedSaveGpslog) //保存GPS日志
                {
                    // Sentences under 50 characters are kept out of the log file but were already
                    // buffered above.
                    if (str.length() < 50) return; //保存GPS日志字符串不应该太短

                    // The log file opens lazily on the first long sentence, and that sentence is
                    // written once the file is open, like later ones. The file name comes from the
                    // current month, day, hour and minute under Start.RUNDIR.
                    if (fos == null) {
                        try {

                            String strGPSLogFileName;
                            String dateStr = new SimpleDateFormat("MMdd-HHmm").format(new Date(System.currentTimeMillis()));
                            strGPSLogFileName = Start.RUNDIR + "/nmea" + dateStr + ".txt";

                            // If the file cannot be created, fos stays null and the next long
                            // sentence tries to open it again.
                            fos = new FileOutputStream(strGPSLogFileName);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    if (fos != null) {
                        byte[] bfStr = str.getBytes();
                        fos.write(bfStr);
                        // Flushing after every sentence keeps the log current on disk if the
                        // process stops abruptly.
                        fos.flush();
                    }
                }
            } catch (Exception e) {

            }
        }
    };

    //网络位置监听器
    private final LocationListener netlocationListener = new LocationListener() {
        /** 位置改变事件触发 */
        public void onLocationChanged(Location location) {
            double lon;
            double lat;
            if (location != null) {
                mNetValidLoc = location;
                lon = mNetValidLoc.getLongitude();
                lat = mNetValidLoc.getLatitude();
                LonLat newLL = new LonLat(lon, lat);
                if (mNetCallback != null) {
                    mNetCallback.updateNetPos(newLL);
                }

                long time = System.currentTimeMillis();
                if (location.getTime() >= time) //有时候 android 系统 GPS 的时间确实比运行时间晚，所以需要做修正
                    time = location.getTime();
                if (!mHaveNMEALog) //若有 nmea log ，不用保存经纬度
                {
                    if (newLL.IsValid() && time > 1497921620000L && mFixed) {

                        saveLL(newLL);

                        GeoHash hash = new GeoHash(newLL);
                        hash.sethashLength(10);
                        String hashstr = hash.getGeoHashBase32();

                        TrackPoint trackPoint = new TrackPoint(null, lon, lat,
                                location.getAltitude(),
                                location.getSpeed(),
                                location.getBearing(),
                                location.getAccuracy(),
                                time, Long.valueOf(0), hashstr, "");
                        SysUtils.getInstance().saveTrackPoint(trackPoint);
                    }
                }
            }
        }

        /** 状态改变事件触发 */
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        /** Gps 开启事件触发 */
        public void onProviderEnabled(String provider) {
        }

        /** Gps 关闭事件触发 */
        public void onProviderDisabled(String provider) {
        }

    };

    //GPS坐标监听器
    private final LocationListener mlocListener = new LocationListener() {
        /** 位置改变事件触发 */
        public void onLocationChanged(Location location) {
            if (location != null) {
                mlastValidLoc = location;

                double dLongitude, dLatitude;

                dLongitude = mlastValidLoc.getLongitude();
                dLatitude = mlastValidLoc.getLatitude();
                LonLat l_ll = new LonLat(dLongitude, dLatitude);

                // The stored time is the later of the device clock and the fix time. For example,
                // a clock of 1000 with a fix time of 1500 gives 1500, while a fix time of 800
                // keeps 1000.
                long l_lTime = System.currentTimeMillis();
                if (mlastValidLoc.getTime() >= l_lTime) //有时候 android 系统 GPS 的时间确实比运行时间晚，所以需要做修正
                    l_lTime = mlastValidLoc.getTime();

                if (!mHaveNMEALog) //若有 nmea log ，不用保存经纬度
                {
                    // A point is recorded only when LonLat.IsValid passes, the chosen time exceeds
                    // the fixed threshold and mFixed is set. Until a status or satellite callback
                    // sets mFixed, fixes are cached in mlastValidLoc but not saved.
                    if (l_ll.IsValid() && l_lTime > 1497921620000L && mFixed) {
                        //保存GPS数据
                        saveLL(l_ll);

                        GeoHash hash = new GeoHash(l_ll);
                        // The geohash is limited to 10 base-32 characters before encoding.
                        hash.sethashLength(10);
                        String hashstr = hash.getGeoHashBase32();

                        // Altitude, speed, bearing and accuracy come straight from the Location,
                        // but the time is the corrected value rather than the Location's own time.
                        TrackPoint trackPoint = new TrackPoint(null, dLongitude, dLatitude,
                                mlastValidLoc.getAltitude(),
                                mlastValidLoc.getSpeed(),
                                mlastValidLoc.getBearing(),
                                mlastValidLoc.getAccuracy(),
                                l_lTime, Long.valueOf(0), hashstr, "");
                        SysUtils.getInstance().saveTrackPoint(trackPoint);
                    }
                }
            }
        }

        /** 状态改变事件触发 */
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // AVAILABLE sets mFixed, while OUT_OF_SERVICE and TEMPORARILY_UNAVAILABLE clear
            // it. The next satellite-status event overrides this through setSatelliteList's
            // satellite count.
            if (status == android.location.LocationProvider.AVAILABLE)
                mFixed = true;
            else if (status == android.location.LocationProvider.OUT_OF_SERVICE) {
                mFixed = false;
            } else if (status == android.location.LocationProvider.TEMPORARILY_UNAVAILABLE) {
                mFixed = false;
            }

        }

        /** Gps 开启事件触发 */
        public void onProviderEnabled(String provider) {
        }

        /** Gps 关闭事件触发 */
        public void onProviderDisabled(String provider) {
        }
    };

    // GPS属性信息监听
    private final GpsStatus.Listener mStatusListener = new GpsStatus.Listener() {
        public void onGpsStatusChanged(int event) {

            // The status is read fresh on every event so the satellite data matches the event
            // being handled; passing null lets the manager supply a new GpsStatus object.
            mGpsStatus = mlocManager.getGpsStatus(null); // 获取当前状态

            switch (event) {
                case GpsStatus.GPS_EVENT_FIRST_FIX: { // 第一次定位
                    mGpsStatus.getTimeToFirstFix();
                    break;
                }
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS: {// 卫星状态改变
                    // The satellite iterable is kept for GetSatellite and getGPSNum, then copied
                    // into the list and arrays.
                    mAllSatellites = mGpsStatus.getSatellites();
                    setSatelliteList();
                    break;
                }
                default:
                    break;
            }
        }
    };

    //gps状态列表
    private ArrayList<GpsSatellite> mSatelliteList = new ArrayList<GpsSatellite>();
    /**
     * The arrays hold at most 32 satellites. Slots beyond the current count are not cleared, so
     * they keep values from an earlier, larger update.
     */
    private final int MAX_GPS_SATELLITE_NUM = 32;
    public int nPRN[] = new int[MAX_GPS_SATELLITE_NUM];
    public float nSNR[] = new float[MAX_GPS_SATELLITE_NUM];
    public float nElevation[] = new float[MAX_GPS_SATELLITE_NUM];
    public float nAzimuth[] = new float[MAX_GPS_SATELLITE_NUM];

    // 唯一实例
    private static GPSProvider instance = new GPSProvider();

    /**
     * The instance is created when the class loads, so this never returns null, but it stays inert
     * until initGPSProvider is called.
     */
    public static GPSProvider getInstance() {
        return instance;
    }

    public String getNmeaStr() {
        return nmeaStr;
    }

    public void setNmeaStr(String nmeaStr) {
        // From the second RMC sentence on, each RMC replaces the buffer and every other sentence
        // is appended. For example, RMC, GGA, GSA, RMC, GGA ends with the buffer holding the last
        // RMC followed by the last GGA.
        if (nmeaStr.contains("RMC")) RMCTimes++;
        if (RMCTimes > 1) {
            RMCTimes = 1;
            this.nmeaStr = nmeaStr;
        } else {
            this.nmeaStr += nmeaStr;
        }
    }

    public boolean isNeedNeedSaveGpslog() {
        return mNeedSaveGpslog;
    }

    // 传入context进行初始化
    public void initGPSProvider(Context context) {
        mContext = context;

        try {
            File f = new File(Start.RUNDIR + "/SaveGpslog.txt");
            if (f.exists()) {
                // Logging is switched on only by the presence of SaveGpslog.txt at init time; its
                // content is not read, and creating it later has no effect until initGPSProvider
                // runs again.
                mNeedSaveGpslog = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        // The partial wake lock keeps the CPU running with the screen off so location callbacks
        // keep arriving. It is acquired without a timeout.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "CPUKeepRunning");
        wakeLock.acquire();

        // GPS updates are requested every 1000 ms with a 0 m minimum distance, so every fix the
        // provider produces is delivered.
        try {
            // 获取系统的位置服务
            mlocManager = (LocationManager) mContext
                    .getSystemService(Context.LOCATION_SERVICE);
            // 增加 nmea 日志监听
            mlocManager.addNmeaListener(nmeaListener);

            // 获取GPS的经纬度信息
            // 位置更新条件
            mlocManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 1000L, 0.0F,
                    mlocListener);
        } catch (Exception e) {
            // If any call above throws, the method returns before the status listener is added or
            // the toast is shown, so satellite counts and arrays stay empty.
            e.printStackTrace();
            return;
        }
        // 添加GPS状态监听
        openGpsStatus();
        // 判断 GPS 是否正常启动
        openGPS();

    }

    public void openGpsStatus() {
        // Requires a successful initGPSProvider first, because mlocManager is used without a null
        // check.
        mlocManager.addGpsStatusListener(mStatusListener);
    }

    public void closeGpsStatus() {
        mlocManager.removeGpsStatusListener(mStatusListener);
    }

    // 判断 GPS 是否正常启动
    public boolean isGPSEnabled() {
        // Before initialization this reports false rather than querying the provider.
        if (mlocManager == null) {
            return false;
        }

        if (mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return true;
        } else {
            return false;
        }
    }

    // 检测 GPS 是否打开
    public void openGPS() {
        if (mlocManager == null) {
            return;
        }

        // Only informs the user with one of two string resources and changes no state.
        if (mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Toast.makeText(mContext, R.string.gpsykq,
                    Toast.LENGTH_SHORT).show();
        } else // 没有可用的位置提供器，弹出Toast提示用户
        {
            Toast.makeText(mContext, R.string.gpswkqbndh,
                    Toast.LENGTH_SHORT).show();
        }
    }

    // 获取Location Provider
    private String getProvider() {
        if (mlocManager == null) {
            return null;
        }

        // 构建位置查询条件
        Criteria criteria = new Criteria();
        // 查询精度：高
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        // 是否查询海拨：否
        criteria.setAltitudeRequired(false);
        // 是否查询方位角 : 否
        criteria.setBearingRequired(false);
        // 是否允许付费：是
        criteria.setCostAllowed(true);
        // 电量要求：低
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        // 返回最合适的符合条件的provider，第2个参数为true表示只返回已启用的provider
        return mlocManager.getBestProvider(criteria, true);
    }

    // 保存经纬度
    private void saveLL(LonLat ll) {
        SysUtils.getInstance().saveLL(ll);
    }

    public Iterable<GpsSatellite> GetSatellite() {
        return mAllSatellites;
    }

    public float getSpeed() {
        // Speed drops to 0 once the fix is lost even though the last Location is kept. Direction,
        // accuracy, time, position and altitude keep returning the last values regardless of
        // mFixed.
        if (mlastValidLoc == null || !mFixed)
            return 0.0f;
        return mlastValidLoc.getSpeed();
    }

    public float getDirection() {
        if (mlastValidLoc == null)
            return 0.0f;
        return mlastValidLoc.getBearing();
    }

    public float getAccuracy() {
        // Before any fix this returns 100 m as the accuracy, so callers see a poor accuracy
        // instead of an exact one.
        if (mlastValidLoc == null)
            return 100.0f;
        return mlastValidLoc.getAccuracy();
    }

    public long getTime() {
        if (mlastValidLoc == null)
            return 0;
        return mlastValidLoc.getTime();
    }

    public LonLat getPos() {
        if (mlastValidLoc == null)
            return null;
        // A new LonLat is built on each call, so callers can keep or change it without touching
        // the cached Location.
        return new LonLat(mlastValidLoc.getLongitude(), mlastValidLoc
                .getLatitude());
    }

    public double getAltitude() {
        if (mlastValidLoc == null)
            return 0.0;

        return mlastValidLoc.getAltitude();
    }

    public boolean isFixed() {
        return mFixed;
    }

    public int getGPSNum() {
        // Counts the satellites used in the fix, and also rebuilds mSatelliteList, so calling it
        // refreshes what getGpsSatellite returns. If iteration throws, the partial count so far is
        // returned.
        if (mGpsStatus == null || mAllSatellites == null)
            return 0;

        int num = 0;

        mSatelliteList.clear();

        try {
            for (GpsSatellite satellite : mAllSatellites) {
                mSatelliteList.add(satellite);
                if (satellite.usedInFix()) {
                    num++;
                }
            }
        } catch (Exception e) {
        }
        return num;
    }

    public ArrayList<GpsSatellite> getGpsSatellite() {
        // Returns the live list itself, which the status callback and getGPSNum clear and refill.
        return mSatelliteList;
    }

    private void setSatelliteList() {
        if (mGpsStatus == null)
            return;

        mSatelliteList.clear();
        int num = 0;
        for (GpsSatellite satellite : mAllSatellites) {
            mSatelliteList.add(satellite);
            if (satellite.usedInFix()) {
                num++;
            }
        }
        // Four or more satellites used in the fix set mFixed and fewer clear it; for example, 3
        // used out of 9 visible gives false.
        if (num >= 4) {
            mFixed = true;
        } else {
            mFixed = false;
        }

        // The four arrays are index-aligned: slot i of each describes the same satellite, in the
        // order the status reported them.
        for (int i = 0; i < mSatelliteList.size() && i < MAX_GPS_SATELLITE_NUM; i++) {
            nAzimuth[i] = mSatelliteList.get(i).getAzimuth();
            nElevation[i] = mSatelliteList.get(i).getElevation();
            nSNR[i] = mSatelliteList.get(i).getSnr();
            nPRN[i] = mSatelliteList.get(i).getPrn();
        }
    }

    // 唤醒 CPU 时的变量
    private PowerManager pm;
    private PowerManager.WakeLock wakeLock;

    public interface NetPosCallBack {

        /**
         * Receives each network fix as a LonLat before that fix is checked for saving.
         */
        public void updateNetPos(LonLat netPos);
    }
}
