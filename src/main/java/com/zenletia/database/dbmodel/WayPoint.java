package com.zenletia.database.dbmodel;

import com.dordero.NavFrameSDK;
import com.dordero.model.GeoHash;
import com.dordero.model.LonLat;
import com.dordero.util.Utils;
import com.bhc.mapper.R;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Transient;

@Entity
public class WayPoint {
    public static final int[] TYPE_IDS = {
            R.drawable.tourism_type01,
            R.drawable.tourism_type02,
            R.drawable.tourism_type03,
            R.drawable.tourism_type04,
            R.drawable.tourism_type05,
            R.drawable.tourism_type06,
            R.drawable.tourism_type07,
            R.drawable.tourism_type08,
            R.drawable.tourism_type09,
            R.drawable.tourism_type10,
            R.drawable.tourism_type11,
            R.drawable.tourism_type12,
    };
    public static final int[] TYPE_IDS_L = {
            R.drawable.tourism_type01_l,
            R.drawable.tourism_type02_l,
            R.drawable.tourism_type03_l,
            R.drawable.tourism_type04_l,
            R.drawable.tourism_type05_l,
            R.drawable.tourism_type06_l,
            R.drawable.tourism_type07_l,
            R.drawable.tourism_type08_l,
            R.drawable.tourism_type09_l,
            R.drawable.tourism_type10_l,
            R.drawable.tourism_type11_l,
            R.drawable.tourism_type12_l,
    };


    @Id
    private Long id;

    private int icon_num = 0;
    private String name = "";    //String	航点名称
    private double longitude = 0;//Number	经度
    private double latitude = 0;//Number	纬度
    private double altitude = 0;//Number	海拔
    private String note = "";    //String	注释
    private double depth = 0; //Number	水深
    private long datetime = 0;    //DateTime 测量日期
    private String picurl = "";    //String

    private int type = 0;
    private double range = 0; //Number 范围
    private int localtype = 0;    //Number 本地航点(1:普通航点;2:视频航点;7:图片航点)地理航点（3:水文航点; 4：安全航点）
    private Long routeid = 0L;    //Number 航线标识
    private String geohash = "";

    @Transient
    private double distance = 0;
    @Transient
    public String strDate = "";
    public String strLL = "";

    public int coord_mode = 0;//Number 坐标系 (0：WGS84 1：GCJ02 2：BD09）
    public int coord_format = 0;//Number 坐标格式 (0：小数类型；1：度分秒类型： 度分类型）

    @Transient
    private LonLat ll_gcj = new LonLat(0,0);


    public WayPoint(){

    }

    public WayPoint(NavFrameSDK.POIDescription poi){
        this.id = null;

        if(poi ==null) return;

        this.name = poi.name;
        this.longitude = poi.position.lon;
        this.latitude = poi.position.lat;
        this.datetime = System.currentTimeMillis();

        GeoHash geoHash =new GeoHash(this.latitude,this.longitude);
        geoHash.sethashLength(10);
        geohash =geoHash.getGeoHashBase32();
    }

    public WayPoint(WayPoint waypoint, long id_Route){
        if(waypoint ==null)return;
        this.icon_num = waypoint.getIcon_num();
        this.name = waypoint.getName();
        this.longitude = waypoint.getLongitude();
        this.latitude = waypoint.getLatitude();
        this.altitude = waypoint.getAltitude();
        this.note = waypoint.getNote();
        this.depth = waypoint.getDepth();
        this.datetime = System.currentTimeMillis();
        this.picurl = waypoint.getPicurl();
        this.type = waypoint.getType();
        this.range = waypoint.getRange();
        this.localtype = waypoint.getLocaltype();
        this.routeid = id_Route;
        GeoHash geoHash =new GeoHash(this.latitude,this.longitude);
        geoHash.sethashLength(10);
        geohash =geoHash.getGeoHashBase32();
    }

    public WayPoint(String WPName,LonLat ll){
        if(ll ==null)
            ll =new LonLat();

        if(WPName==null || WPName.length() < 1)
            WPName ="";

        this.id = null;
        this.name = WPName;
        this.longitude = ll.GetLon();
        this.latitude = ll.GetLat();
        this.datetime = System.currentTimeMillis();
    }

    @Generated(hash = 644225140)
    public WayPoint(Long id, int icon_num, String name, double longitude, double latitude, double altitude,
            String note, double depth, long datetime, String picurl, int type, double range, int localtype,
            Long routeid, String geohash, String strLL, int coord_mode, int coord_format) {
        this.id = id;
        this.icon_num = icon_num;
        this.name = name;
        this.longitude = longitude;
        this.latitude = latitude;
        this.altitude = altitude;
        this.note = note;
        this.depth = depth;
        this.datetime = datetime;
        this.picurl = picurl;
        this.type = type;
        this.range = range;
        this.localtype = localtype;
        this.routeid = routeid;
        this.geohash = geohash;
        this.strLL = strLL;
        this.coord_mode = coord_mode;
        this.coord_format = coord_format;
    }

    public LonLat getLL_gcj(){
        return Utils.wgs84togcj02(longitude,latitude);
    }

    public LonLat getLL(){
        return new LonLat(longitude,latitude);
    }

    public void setLL(LonLat ll){
        if(ll!=null){
            this.longitude = ll.GetLon();
            this.latitude = ll.GetLat();
        }
    }

    public void setLL(double lon,double lat){
        this.longitude = lon;
        this.latitude = lat;
    }

    public int getTypeIcon(){
        int ilen =TYPE_IDS.length;
        if(icon_num<0 || icon_num>=ilen)
            icon_num =0;
        return  TYPE_IDS[icon_num];
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getIcon_num() {
        return icon_num;
    }

    public void setIcon_num(int icon_num) {
        this.icon_num = icon_num;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public double getDepth() {
        return depth;
    }

    public void setDepth(double depth) {
        this.depth = depth;
    }

    public long getDatetime() {
        return datetime;
    }

    public void setDatetime(long datetime) {
        this.datetime = datetime;
    }

    public String getPicurl() {
        return picurl;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLocaltype() {
        return localtype;
    }

    public void setLocaltype(int localtype) {
        this.localtype = localtype;
    }

    public Long getRouteid() {
        return routeid;
    }

    public void setRouteid(Long routeid) {
        this.routeid = routeid;
    }

    public double getRange() {
        return range;
    }

    public void setRange(double range) {
        this.range = range;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }


    public String getGeohash() {
        return geohash;
    }

    public void setGeohash(String geohash) {
        this.geohash = geohash;
    }

    public int getCoord_mode() {
        return coord_mode;
    }

    public void setCoord_mode(int coord_mode) {
        this.coord_mode = coord_mode;
    }

    public int getCoord_format() {
        return coord_format;
    }

    public void setCoord_format(int coord_format) {
        this.coord_format = coord_format;
    }

    public String getStrLL() {
        return strLL;
    }

    public void setStrLL(String stringLL) {
        this.strLL = stringLL;
    }
}
