package com.zenletia.database.dbmodel;

import com.dordero.model.GeoHash;
import com.dordero.model.LonLat;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class MeasurePoint {
    @Id
    private Long id;
    private double longitude=0;//Number	经度
    private double latitude=0;//Number	纬度
    private double altitude=0;//Number	海拔
    private long datetime=0;	//DateTime 测量日期
    private Long measure_id=0L;	//Number 定点测量标识（指向测量记录）
    private java.lang.String note ="";	//String 注释
    private java.lang.String geohash ="";	//String geohash

    public MeasurePoint() {
    }

    public MeasurePoint(LonLat ll, double alt) {
        this.setLL(ll);
        altitude = alt;
        datetime = System.currentTimeMillis();
    }

    public MeasurePoint(LonLat ll, Long id_Measure) {
        this.setLL(ll);
        measure_id =id_Measure;
        datetime = System.currentTimeMillis();
    }

    @Generated(hash = 305663836)
    public MeasurePoint(Long id, double longitude, double latitude, double altitude, long datetime,
            Long measure_id, java.lang.String note, java.lang.String geohash) {
        this.id = id;
        this.longitude = longitude;
        this.latitude = latitude;
        this.altitude = altitude;
        this.datetime = datetime;
        this.measure_id = measure_id;
        this.note = note;
        this.geohash = geohash;
    }


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public LonLat getLL(){
        return new LonLat(longitude,latitude);
    }

    public void setLL(LonLat ll){
        if(ll!=null){
            longitude = ll.GetLon();
            latitude = ll.GetLat();
            GeoHash geoHash =new GeoHash(latitude,longitude);
            geoHash.sethashLength(10);
            geohash =geoHash.getGeoHashBase32();
        }
    }

    public double getLongitude() {
        return longitude;
    }
    public void setLongitude(double Longitude) {
        this.longitude = Longitude;
    }
    public double getLatitude() {
        return latitude;
    }
    public void setLatitude(double Latitude) {
        this.latitude = Latitude;
    }

    public double getAltitude() {
        return altitude;
    }
    public void setAltitude(double Altitude) {
        this.altitude = Altitude;
    }
    public long getDatetime() {
        return  datetime;
    }
    public void  setDatetime(long Datetime) {
        this. datetime = Datetime;
    }

    public Long getMeasure_id() {
        return measure_id;
    }
    public void setMeasure_id(Long fkid) {
        this.measure_id = fkid;
    }
    public java.lang.String getGeohash() {
        return geohash;
    }
    public void setGeohash(java.lang.String Geohash) {
        this.geohash = Geohash;
    }
    public java.lang.String getNote() {
        return note;
    }
    public void setNote(java.lang.String Note) {
        this.note = Note;
    }

}
