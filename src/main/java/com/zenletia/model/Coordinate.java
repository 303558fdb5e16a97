/*
 * Plain longitude, latitude and altitude point that starts at all zeros; KMLOne and KMLPlacemark
 * keep lists of these.
 */
package com.zenletia.model;

import zuo.biao.library.base.BaseModel;

public class Coordinate extends BaseModel {
	private static final long serialVersionUID = 1L;

	public double longitude;
	public double latitude;
	public double altitude;
	
	
	public Coordinate() {
		super();

		longitude = 0;
		latitude = 0;
		altitude = 0;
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
