/*
 * Lets a point expose its latitude and longitude and receive elevation.
 */
package com.zenletia.srtm;

/**
 * 高程接口
 */
 public interface Elevationable 
 {
	  double getLat();			//纬度
	  double getLon();			//经度
	  void setElevation(int ele);	//设置当前位置高程
}
