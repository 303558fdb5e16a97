package com.zenletia.database.dbmodel;

import android.graphics.Color;

import com.dordero.model.LonLat;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Transient;
import org.osmdroid.util.GeoPoint;

@Entity
public class WayTrail {
    private static final String COLORS[] = {"#AA181818","#AADD3833", "#AA47B1F9", "#AA868755", "#AAF4AA2B"} ;
    @Id(autoincrement = true)
    private Long id;
    private String name = "";
    private double trail_distance = 0;
    private double line_distance = 0;
    private double up = 0;
    private double down = 0;
    private long starttime = 0;
    private long endtime = 0;
    private int totaltime = 0;
    private int movingtime = 0;
    private int stoptime = 0;
    private float averagevel = 0;
    private int area = 0;
    private int movingdistance = 0;
    private int num = 0;
    private int minalt = 0;
    private int maxalt = 0;
    private int calorie = 0;
    private int colorstyle = 1;
    private int pathstyle = 0;
    private boolean isshow = true ;
    private String note = "";

    @Transient
    private boolean isPause = false;
    @Transient
    private double distance2pt = 0;
    @Transient
    public int interval = 0;
    @Transient
    public boolean isReverse = false;
    @Transient
    public String  strDate = "";
    @Transient
    public ArrayList<TrackPoint> trackPointList = null;

    @Transient
    List<TrackPoint> points_3 = new ArrayList<>() ;
    @Transient
    List<TrackPoint> points_4 = new ArrayList<>() ;


    public List<GeoPoint> getGPlist(int accuracy, boolean isGCJ02) {
        List<GeoPoint> list = new ArrayList<>() ;
        if( trackPointList == null || trackPointList.size() < 1) {
            points_3.clear();
            points_4.clear();
            return list ;
        }

        if( trackPointList.size() != num) {
            // 数量不一致,进行重新计算
            points_3.clear() ;
            points_4.clear() ;
            num = trackPointList.size() ;
        }

        List<TrackPoint> points = new ArrayList<>() ;
        if( accuracy == 3 && points_3.size() > 1) {
            points = points_3 ;
        }else if( accuracy == 4 && points_4.size() > 1) {
            points = points_4 ;
        }else {
            int size  = trackPointList.size() ;
            String now_gh = null ;
            for( int i = 0 ; i < size ; i++) {
                TrackPoint tp = trackPointList.get(i) ;
                String gh = tp.getGeohash(accuracy) ;
                if( now_gh == null || !gh.equalsIgnoreCase(now_gh)){
                    now_gh  = gh ;
                    points.add(tp) ;
                }
            }
            if( accuracy == 3) {
                points_3 = points ;
            }else if( accuracy == 4) {
                points_4 = points ;
            }
        }

        if( isReverse) {
            ArrayList<TrackPoint> tps = new ArrayList<>() ;
            for( int i = 0 ; i < points.size() ; i++) {
                TrackPoint tp = points.get(i) ;
                tps.add(0, tp) ;
            }
            points = tps ;
        }

        for( int i = 0; i < points.size() ;i++ ) {
            TrackPoint p1 = points.get(i);
            LonLat ll = p1.getLL();
            if( isGCJ02) {
                ll = p1.getLL_gcj() ;
            }
            list.add(new GeoPoint(ll.GetLat(), ll.GetLon()));
        }
        return list ;
    }

    public void checkGeohash() {
        int size  = trackPointList.size() ;
        for( int i = 0 ; i < size ; i++) {
            TrackPoint tp = trackPointList.get(i) ;
            tp.getGeohash(10) ;
        }
    }

    public WayTrail(String name1 ){
        id = null;
        name = name1 ;
        starttime = System.currentTimeMillis();
        endtime = System.currentTimeMillis();
        randColor();
    }

    public void clone(WayTrail wtl) {
        if( wtl==null) {
            return;
        }
        trackPointList = new ArrayList<>() ;
        for( int i = 0 ; i < wtl.trackPointList.size() ;i++)
        {
            TrackPoint ptp = wtl.trackPointList.get(i) ;
            TrackPoint  tp = new TrackPoint(null,
                    ptp.getLongitude(),
                    ptp.getLatitude(),
                    ptp.getAltitude(),
                    ptp.getSpeed(),
                    ptp.getDir(),
                    ptp.getAccuracy(),
                    ptp.getDatetime(),
                    (long)0,"","");
            trackPointList.add(tp) ;
        }
        name = wtl.name ;
        trail_distance = wtl.trail_distance;
        line_distance = wtl.line_distance;
        up = wtl.up;
        down = wtl.down;
        starttime = wtl.starttime;
        endtime = System.currentTimeMillis();
        totaltime = (int) ((endtime - wtl.starttime) / 1000) ;
        movingtime = wtl.movingtime;
        stoptime = wtl.stoptime;
        averagevel = wtl.averagevel;
        area = wtl.area;
        movingdistance = wtl.movingdistance;
        num = wtl.num;
        minalt = wtl.minalt;
        maxalt = wtl.maxalt;
        calorie = wtl.calorie;
        colorstyle = wtl.colorstyle;
        pathstyle = wtl.pathstyle;
        isshow = wtl.isshow;
        isReverse = wtl.isReverse;
        colorstyle = 1 ;
    }

    public  void randColor() {
       Random rand = new Random() ;
       colorstyle = rand.nextInt(COLORS.length) ;
    }

    @Generated(hash = 226520610)
    public WayTrail(Long id, String name, double trail_distance, double line_distance, double up, double down, long starttime,
            long endtime, int totaltime, int movingtime, int stoptime, float averagevel, int area, int movingdistance, int num,
            int minalt, int maxalt, int calorie, int colorstyle, int pathstyle, boolean isshow, String note) {
        this.id = id;
        this.name = name;
        this.trail_distance = trail_distance;
        this.line_distance = line_distance;
        this.up = up;
        this.down = down;
        this.starttime = starttime;
        this.endtime = endtime;
        this.totaltime = totaltime;
        this.movingtime = movingtime;
        this.stoptime = stoptime;
        this.averagevel = averagevel;
        this.area = area;
        this.movingdistance = movingdistance;
        this.num = num;
        this.minalt = minalt;
        this.maxalt = maxalt;
        this.calorie = calorie;
        this.colorstyle = colorstyle;
        this.pathstyle = pathstyle;
        this.isshow = isshow;
        this.note = note;
    }

    @Generated(hash = 1778587759)
    public WayTrail() {
    }

    public void reset() {
        trail_distance = 0;
        line_distance = 0;
        up = 0;
        down = 0;
        starttime = System.currentTimeMillis();
        endtime = System.currentTimeMillis();;
        totaltime = 0;
        movingtime = 0;
        stoptime = 0;
        averagevel = 0;
        area = 0;
        movingdistance = 0;
        num = 0;
        minalt = 0;
        maxalt = 0;
        isshow = true ;
        if( trackPointList !=null) {
            trackPointList.clear();
        }
    }

    public int getColor() {
        if( colorstyle < 0 ||  colorstyle >= COLORS.length) {
            colorstyle = 0 ;
        }
        return Color.parseColor(COLORS[colorstyle]);
    }

    public boolean getIsPause() {
        return isPause;
    }

    public void setIsPause(boolean isPause) {
        this.isPause = isPause;
    }


    public Long getId() {
        return this.id;
    }


    public void setId(Long id) {
        this.id = id;
    }


    public String getName() {
        return this.name;
    }


    public void setName(String name) {
        this.name = name;
    }


    public double getTrail_distance() {
        return this.trail_distance;
    }


    public void setTrail_distance(double trail_distance) {
        this.trail_distance = trail_distance;
    }


    public double getLine_distance() {
        return this.line_distance;
    }


    public void setLine_distance(double line_distance) {
        this.line_distance = line_distance;
    }


    public double getUp() {
        return this.up;
    }


    public void setUp(double up) {
        this.up = up;
    }


    public double getDown() {
        return this.down;
    }


    public void setDown(double down) {
        this.down = down;
    }


    public long getStarttime() {
        return this.starttime;
    }


    public void setStarttime(long starttime) {
        this.starttime = starttime;
    }


    public long getEndtime() {
        return this.endtime;
    }


    public void setEndtime(long endtime) {
        if( !isPause ) {
            this.endtime = endtime;
        }
    }


    public int getTotaltime() {
        return this.totaltime;
    }


    public void setTotaltime(int totaltime) {
        this.totaltime = totaltime;
    }


    public int getMovingtime() {
        return this.movingtime;
    }


    public void setMovingtime(int movingtime) {
        this.movingtime = movingtime;
    }


    public int getStoptime() {
        return this.stoptime;
    }


    public void setStoptime(int stoptime) {
        this.stoptime = stoptime;
    }


    public float getAveragevel() {
        return this.averagevel;
    }


    public void setAveragevel(float averagevel) {
        this.averagevel = averagevel;
    }


    public int getArea() {
        return this.area;
    }


    public void setArea(int area) {
        this.area = area;
    }


    public int getMovingdistance() {
        return this.movingdistance;
    }


    public void setMovingdistance(int movingdistance) {
        this.movingdistance = movingdistance;
    }


    public int getNum() {
        return this.num;
    }


    public void setNum(int num) {
        this.num = num;
    }


    public int getMinalt() {
        return this.minalt;
    }


    public void setMinalt(int minalt) {
        this.minalt = minalt;
    }


    public int getMaxalt() {
        return this.maxalt;
    }


    public void setMaxalt(int maxalt) {
        this.maxalt = maxalt;
    }


    public int getCalorie() {
        return this.calorie;
    }


    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }


    public int getColorstyle() {
        return this.colorstyle;
    }


    public void setColorstyle(int colorstyle) {
        this.colorstyle = colorstyle;
    }


    public int getPathstyle() {
        return this.pathstyle;
    }


    public void setPathstyle(int pathstyle) {
        this.pathstyle = pathstyle;
    }


    public boolean getIsshow() {
        return this.isshow;
    }


    public void setIsshow(boolean isshow) {
        this.isshow = isshow;
    }


    public String getNote() {
        return this.note;
    }


    public void setNote(String note) {
        this.note = note;
    }


}
