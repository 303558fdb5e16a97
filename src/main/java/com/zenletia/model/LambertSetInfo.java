/*
 * Holds one projection's settings: origin latitude and longitude, two standard parallels, the utmc
 * and TY factors, and two additive constants. reset restores the same defaults as the field
 * initialisers, and LambertParmFileHandle persists these as JSON through their public fields.
 */
package com.zenletia.model;

import zuo.biao.library.base.BaseModel;

public class LambertSetInfo extends BaseModel {
	private static final long serialVersionUID = 1L;

	public double ZLAT = 0.0;//坐标原点纬度
	public double ZLON = 117.0;//坐标原点经度
	public double parallel1 = 60.0;//基准纬线1
	public double parallel2 = 30.0;//基准纬线2
	public double utmc = 1.0;
	public double TY = 1.0;//横轴缩放
	public int EW = 500000;//加常数
	public int SN = 0;//加常数


	public LambertSetInfo() {
		super();
		reset();
	}
	
	public void reset() {
		ZLAT = 0.0;
		ZLON = 117.0;
		TY = 1.0;
		parallel1 = 60.0;
		parallel2 = 30.0;
		utmc = 1.0;
		EW = 500000;
		SN = 0;
	}

	/**
	 * 判断是否是正确的对象
	 * @return
	 */
	@Override
	protected boolean isCorrect() {
		return id > 0;
	}
}
