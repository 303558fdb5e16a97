package com.zenletia.database.dbmodel;

import com.dordero.model.LonLat;
import com.dordero.naviframe.Start;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Transient;

import java.util.ArrayList;

@Entity
public class Measure {
    @Id
    private Long id;
    private java.lang.String name =""; 	//String 定点测量
    private double area =0; 	//Number 平方米
    private double perimeter =0; 	//Number 米
    private double fee =0; 	//Number
    private double per_price =0; 	//Number 测量单价(元/面积单位，如：亩)
    private double length=0; 	//Number 长度 米
    private long datetime =0;//DateTime 测量的日期
    private double areade =0; 	//Number 平方米
    private double width=0; 	//Number 米
    private double slopeangle=0; 	//Number 坡攻角度
    private int areatype=0;      //Number 测量区域类型, 默认为0
    private int type=0;//Number	测量图形类型（0：测量距离；1：测量面积；2：测量坡面）
    private java.lang.String note ="";	//String	注释

    @Transient
    public ArrayList<MeasurePoint> measurePtList = null;
    @Transient
    public int num = 0;

    public int getNum(){
        if(measurePtList == null) return num;
        else return measurePtList.size();
    };

    public void add(LonLat ll, double alt){
        if(ll==null || ll.IsInvalid() ) return;
        if(measurePtList==null) measurePtList = new ArrayList<MeasurePoint>();

        MeasurePoint mp = new MeasurePoint(ll, alt);

        int size =measurePtList.size();
        if(size>0){
            MeasurePoint mp1 =measurePtList.get(size-1);
            double dis =  Start.getInstance().MapKit().getDistance(mp1.getLL(),ll);
        }
        measurePtList.add(mp);
    }

    public Measure() {
    }

    public Measure(String Name) {
        id =null;
        name = Name;
        datetime =System.currentTimeMillis();
        measurePtList = new ArrayList<MeasurePoint>();

        if (Name != null && Name.compareToIgnoreCase("realtimeArea") == 0) {
            this.type = 1;
        }
    }

    @Generated(hash = 2094029736)
    public Measure(Long id, String name, double area, double perimeter, double fee, double per_price, double length,
            long datetime, double areade, double width, double slopeangle, int areatype, int type,
            String note) {
        this.id = id;
        this.name = name;
        this.area = area;
        this.perimeter = perimeter;
        this.fee = fee;
        this.per_price = per_price;
        this.length = length;
        this.datetime = datetime;
        this.areade = areade;
        this.width = width;
        this.slopeangle = slopeangle;
        this.areatype = areatype;
        this.type = type;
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

    public void setName(java.lang.String Name) {
        this.name = Name;
    }

    public double getArea() {
        return area;
    }

    public void setArea(double Area) {
        this.area = Area;
    }

    public double getPerimeter() {
        return perimeter;
    }

    public void setPerimeter(double Perimeter) {
        this.perimeter = Perimeter;
    }

    public double getFee() {
        return fee;
    }

    public void setFee(double Fee) {
        this.fee = Fee;
    }

    public double getPer_price() {
        return per_price;
    }

    public void setPer_price(double Per_price) {
        this.per_price = Per_price;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double Width) {
        this.width = Width;
    }

    public long getDatetime() {
        return datetime;
    }

    public void setDatetime(long Datetime) {
        this.datetime = Datetime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }


    public double getLength() {
        return length;
    }

    public void setLength(double length) {
        this.length = length;
    }


    public double getSlopeangle() {
        return slopeangle;
    }

    public void setSlopeangle(double slopeangle) {
        this.slopeangle = slopeangle;
    }

    public int getAreatype() {
        return areatype;
    }

    public void setAreatype(int areatype) {
        this.areatype = areatype;
    }


    public double getAreade() {
        return areade;
    }

    public void setAreade(double aread) {
        this.areade = aread;
    }

    public java.lang.String getNote() {
        return note;
    }

    public void setNote(java.lang.String Note) {
        this.note = Note;
    }

}
