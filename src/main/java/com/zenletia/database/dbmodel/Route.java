package com.zenletia.database.dbmodel;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Transient;

import java.util.ArrayList;

@Entity
public class Route {
    public  static final int MAX_WAYPOINT = 300;

    @Id
    private Long id;
    private java.lang.String name = "";
    private long datetime = 0l;
    private java.lang.String waypoint = "";
    private java.lang.String note = "";

    @Transient
    public ArrayList<WayPoint> waypointList = new ArrayList<WayPoint>();
    @Transient
    public java.lang.String strDate = "";

    public Route() {
    }


    public Route(String Name) {
        id = null;
        name = Name;
        datetime = System.currentTimeMillis();
    }

    @Generated(hash = 671484217)
    public Route(Long id, java.lang.String name, long datetime, java.lang.String waypoint,
            java.lang.String note) {
        this.id = id;
        this.name = name;
        this.datetime = datetime;
        this.waypoint = waypoint;
        this.note = note;
    }


    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public java.lang.String getName() {
        return name;
    }
    public void setName(java.lang.String name) {
        this.name = name;
    }
    public long getDatetime() {
        return datetime;
    }
    public void setDatetime(long datetime) {
        this.datetime = datetime;
    }
    public java.lang.String getWaypoint() {
        return waypoint;
    }
    public void setWaypoint(java.lang.String waypoint) {
        this.waypoint = waypoint;
    }
    public java.lang.String getNote() {
        return note;
    }
    public void setNote(java.lang.String note) {
        this.note = note;
    }
}
