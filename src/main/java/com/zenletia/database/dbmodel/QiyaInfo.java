package com.zenletia.database.dbmodel;

import com.zenletia.model.SensorSetInfo;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class QiyaInfo {
    @Id
    private Long id;
    float sPV =0;
    private double altitude =0; 	//Number 海拔
    private long datetime =0;//DateTime 测量的日期
    private java.lang.String note ="";	//String	注释
    private double up =0; 	//Number 涨幅

    public QiyaInfo(){

    }

    public QiyaInfo(float PV){
        sPV = PV;
        datetime =System.currentTimeMillis();

        // altitude estimated from pressure relative to the reference pressure
        SensorSetInfo setInfo =SensorSetInfo.getInstance();
        double tempH =setInfo.getHeight_qiya();
        altitude = 44330000*(1-Math.pow(PV/tempH, 1/5255.0));
    }

    @Generated(hash = 2097698156)
    public QiyaInfo(Long id, float sPV, double altitude, long datetime, String note) {
        this.id = id;
        this.sPV = sPV;
        this.altitude = altitude;
        this.datetime = datetime;
        this.note = note;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public float getSPV() {
        return sPV;
    }

    public void setSPV(float spv) {
        this.sPV = spv;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double Altitude) {
        this.altitude = Altitude;
    }


    public long getDatetime() {
        return datetime;
    }

    public void setDatetime(long Datetime) {
        this.datetime = Datetime;
    }

    public double getUp() {
        return up;
    }

    public void setUp(double up) {
        this.up = up;
    }

    public java.lang.String getNote() {
        return note;
    }

    public void setNote(java.lang.String Note) {
        this.note = Note;
    }
}
