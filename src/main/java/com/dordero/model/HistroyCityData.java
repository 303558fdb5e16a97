/*
 * Serializable city record with a name and coordinates. Construction and revert reset it to an
 * empty name and the LonLat invalid markers (180, 90).
 */
package com.dordero.model;

import java.io.Serializable;

public class HistroyCityData implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 城市名称
	 */
	public String name = "";

	/**
	 * 城市经度
	 */
	public double lon;

	/**
	 * 城市纬度
	 */
	public double lat;

	public HistroyCityData() {
		revert();
	}

	public void revert() {
		name = "";
		lon = LonLat.INVALID_LON;
		lat = LonLat.INVALID_LAT;
	}

	/**
	 * 获取经纬度
	 */
	public LonLat getLl() {
		return new LonLat(lon, lat);
	}

	/**
	 * 设置经纬度
	 */
	public void setLl(LonLat ll) {
		// Copies the two doubles out of ll, so later changes to ll do not affect this record.
		this.lon = ll.GetLon();
		this.lat = ll.GetLat();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		HistroyCityData other = (HistroyCityData) obj;
		// Coordinates are compared by bit pattern, so 0.0 and -0.0 differ while two NaN values
		// count as equal.
		if (Double.doubleToLongBits(lat) != Double.doubleToLongBits(other.lat))
			return false;
		if (Double.doubleToLongBits(lon) != Double.doubleToLongBits(other.lon))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}
}
