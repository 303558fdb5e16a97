/*
 * Holds one saved route plan's name, country code and millisecond timestamp; the timestamp is the
 * key that ties it to its index row and its point table.
 */
package com.dordero.model;

import java.io.Serializable;

/**
 * RoutePlan, 路线对象，
 * 方便路线的识别
 */
public class RoutePlanIndex implements Serializable  {
	private static final long serialVersionUID = 1L;
	private String name;
	private long currentTimeMillis;
	public String countryID = "";
	public String getName() {
		return name;
	}
	public long getTimeStamp() {
		return currentTimeMillis;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setTimeStamp(long timestamp) {
		this.currentTimeMillis = timestamp;
	}
	
}
