/*
 * Plain data for the two-point method: the latitudes and longitudes of two points, the utmc and TY
 * factors, and the EW and SN offsets. The constructor calls reset, which restores the same
 * defaults the field initializers give.
 */
package com.zenletia.model;

import zuo.biao.library.base.BaseModel;

/**
 * 两点一法信息数据
 *
 */
public class TwoPointsInfo extends BaseModel {
	private static final long serialVersionUID = 1L;
	public double ctnipt = 10.0;

	public double lat_pt1 = 60.0;
	public double lat_pt2 = 30.0;
	public double lon_pt1 = 0.0;
	public double lon_pt2 = 0.0;
	
	public double utmc = 1.0;//PCF值
	public double TY = 1.0;
	public int EW = 500000;//EW是东加数
	public int SN = 0;//SN是北加数
	
 
	
	public TwoPointsInfo() {
	    reset();
	}

	 /**初始化数据
	 */
    public void reset(){
    	ctnipt = 10.0;
    	
    	lat_pt1 = 60.0;
    	lat_pt2 = 30.0;
    	lon_pt1 = 0.0;
    	lon_pt2 = 0.0;
    	
    	utmc= 1.0;
    	TY = 1.0;
    	EW = 500000;
    	// 00000 is an octal literal, and its value is still zero.
    	SN = 00000;
    }

	@Override
	protected boolean isCorrect() {
		return id > 0;
	}
	
	
}
