/*
 * Serializable holder that pairs a screen point and a LonLat with altitude and scale values. The
 * no-argument constructor fills every field. The four-argument constructor leaves aalt at its
 * default of 0.
 */
package com.zenletia.srtm;

import android.graphics.Point;

import com.dordero.model.LonLat;

import java.io.Serializable;

/**
 * 高程类定义
 */
public class SrtmData implements Serializable
{  
	public  double alt;
	public double scale;		
    public Point xy;//当前中心屏幕坐标
	public LonLat ll;  //当前中心点经纬度

	public int aalt=0;//高程
	
	private final double MAPSCALE[]={
			10,50,125,250,500,1000,2500,5000,10000,25000,50000,100000,150000,200000,400000};//米/图标尺

	public SrtmData(){
		this.alt=0.0;
		this.scale=0.0;
	    this.ll=new LonLat();
		this.xy=new android.graphics.Point();
	    this.aalt=0;
	}
	
	public SrtmData(Point xy,LonLat p,double a,double b){
		this.ll=p;
		this.alt=a;
		this.scale=b;
		this.xy=xy;
	}

   
}
