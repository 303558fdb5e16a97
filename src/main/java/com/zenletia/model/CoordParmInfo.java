/*
 * Holds five double parameters, DX, DY, DZ, DA and DF, all zero on construction and after reset;
 * CoordParmFileHandle persists one of these as JSON.
 */
package com.zenletia.model;

import zuo.biao.library.base.BaseModel;

public class CoordParmInfo extends BaseModel{
	private static final long serialVersionUID = 1L;
	public double DX = 0.0;
	public double DY = 0.0;
	public double DZ = 0.0;
	public double DA = 0.0;
	public double DF = 0.0;
	public CoordParmInfo() {
		super();
		reset();
	}
	public void reset() {
		DX = 0.0;
		DY = 0.0;
		DZ = 0.0;
		DA = 0.0;
		DF = 0.0;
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
