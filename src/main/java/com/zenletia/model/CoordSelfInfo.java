/*
 * Holds one projection's origin, axis scale and two additive constants; the field initialisers and
 * reset give the same defaults, and CoordParmFileHandle keeps several of these and persists them
 * as JSON.
 */
package com.zenletia.model;

import zuo.biao.library.base.BaseModel;

public class CoordSelfInfo extends BaseModel{
	private static final long serialVersionUID = 1L;
	public double ZLAT = 0.0;//坐标原点纬度
	public double ZLON = 117.0;//坐标原点经度
	public double TY = 1.0;//横轴缩放
	public int EW = 500000;//加常数
	public int SN = 0;//加常数
	public CoordSelfInfo() {
		super();
		reset();
	}
	public void reset() {
		ZLAT = 0.0;
		ZLON = 117.0;
		TY = 1.0;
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
