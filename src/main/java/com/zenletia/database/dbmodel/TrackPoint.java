/*
 * greenDAO entity for one recorded position fix. Coordinates are stored as given and are converted
 * to GCJ-02 only on request through getLL_gcj, which treats them as WGS-84. The geohash column
 * works as a cache, which getGeohash(int) fills with a 10-character hash the first time it is
 * needed.
 */
package com.zenletia.database.dbmodel;

import com.dordero.model.GeoHash;
import com.dordero.model.LonLat;
import com.dordero.util.Utils;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class TrackPoint {
    @Id
    private Long id;
    private double longitude = 0;//经度
    private double latitude = 0;//纬度
    private double altitude = 0;//海拔
    private double speed = 0;//速度 米/秒
    private double dir = 0;//方向
    private double accuracy = 0;//精度
    private long datetime = 0;//时间
    private Long waytrail_id = 0L;//所属轨迹，0 表示不属于任何轨迹
    /**
     * Empty until getGeohash(int) computes it; a stored value of 10 or more characters is kept as
     * it is.
     */
    private String geohash = "";
    private String note = "";

    public TrackPoint() {
    }

    public TrackPoint(Long id, double longitude, double latitude, double altitude, double speed, double dir,
            double accuracy, long datetime, Long waytrail_id, String geohash, String note) {
        this.id = id;
        this.longitude = longitude;
        this.latitude = latitude;
        this.altitude = altitude;
        this.speed = speed;
        this.dir = dir;
        this.accuracy = accuracy;
        this.datetime = datetime;
        this.waytrail_id = waytrail_id;
        this.geohash = geohash;
        this.note = note;
    }

    /**
     * Builds a new LonLat from the stored values on each call, with no conversion.
     */
    public LonLat getLL() {
        return new LonLat(longitude, latitude);
    }

    public LonLat getLL_gcj() {
        return Utils.wgs84togcj02(longitude, latitude);
    }

    /**
     * A null argument leaves both coordinates unchanged.
     */
    public void setLL(LonLat ll) {
        if (ll != null) {
            longitude = ll.GetLon();
            latitude = ll.GetLat();
        }
    }

    /** 前 len 位 geohash，未计算时先按 10 位计算并保存 */
    public String getGeohash(int len) {
        // Recomputes when the hash is null or shorter than 10 characters, which includes the empty
        // default. A cached hash is not refreshed when the coordinates change later.
        if (geohash == null || geohash.length() < 10) {
            GeoHash geoHash = new GeoHash(latitude, longitude);
            geoHash.sethashLength(10);
            geohash = geoHash.getGeoHashBase32();
        }
        // The length is clamped: len 6 gives the first 6 characters, len 15 gives all 10, and 0 or
        // a negative len gives an empty string.
        return geohash.substring(0, Math.max(0, Math.min(len, geohash.length())));
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public double getDir() {
        return dir;
    }

    public void setDir(double dir) {
        this.dir = dir;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public long getDatetime() {
        return datetime;
    }

    public void setDatetime(long datetime) {
        this.datetime = datetime;
    }

    public Long getWaytrail_id() {
        return waytrail_id;
    }

    public void setWaytrail_id(Long waytrail_id) {
        this.waytrail_id = waytrail_id;
    }

    /**
     * Returns the stored field without computing it, so the result may be empty.
     */
    public String getGeohash() {
        return geohash;
    }

    public void setGeohash(String geohash) {
        this.geohash = geohash;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
