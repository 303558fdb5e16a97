/*
 * Serializable longitude/latitude pair. (180, 90) marks it as invalid, and the no-argument
 * constructor also uses that value.
 */
package com.dordero.model;

import com.dordero.NavFrameSDK;

import java.io.Serializable;

public class LonLat implements Serializable {
	private static final long serialVersionUID = -870520749171665437L;

	public static final double INVALID_LON = 180.0;
	public static final double INVALID_LAT = 90.0;
	public static final double MAXLAT = 90;
	public static final double MAXLNG = 180;
	public static final double MINLAT = -90;
	public static final double MINLNG = -180;
	private double dLon;
	private double dLat;
	private String geoHash = "";

	public LonLat(double Lon, double Lat) {
		dLon = Lon;
		dLat = Lat;
	}

	public LonLat(NavFrameSDK.CLonLat clonlat) {
		dLon = clonlat.lon;
		dLat = clonlat.lat;
	}

	public LonLat() {
		dLon = 180;
		dLat = 90;
	}

	public double GetLon() {
		return dLon;
	}

	public double GetLat() {
		return dLat;
	}

	public int SetLonLat(double Lon, double Lat) {
		dLon = Lon;
		dLat = Lat;
		return 1;
	}

	public void SetInvalid() {
		dLon = INVALID_LON;
		dLat = INVALID_LAT;
	}

	/**
	 * A point is valid only strictly inside ±180 and ±90, with neither coordinate at its marker
	 * and not at (0, 0). So (180, 30), (10, -90) and (0, 0) are all invalid.
	 */
	public boolean IsValid() {
		if (dLon == INVALID_LON || dLat == INVALID_LAT)
			return false;
		if (dLon == 0 && dLat == 0)
			return false;
		if (dLon >= 180 || dLon <= -180)
			return false;
		if (dLat >= 90 || dLat <= -90)
			return false;
		return true;
	}

	public boolean IsInvalid() {
		if (IsValid()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Allows a tolerance of 0.000003 degrees on each axis. For example, 116.000002 matches 116.0
	 * but 116.000004 does not.
	 */
	public boolean IsSame(double Lon, double Lat) {
		double a = this.dLon - Lon;
		double b = this.dLat - Lat;

		return ((a < 0 ? -a : a) < 0.000003)
				&& ((b < 0 ? -b : b) < 0.000003);
	}

	/**
	 * Bounds are inclusive on all four sides, and min must hold the smaller longitude and
	 * latitude.
	 */
	public boolean isInRect(LonLat min, LonLat max) {
		if (this.dLon < min.dLon)
			return false;
		if (this.dLon > max.dLon)
			return false;
		if (this.dLat < min.dLat)
			return false;
		if (this.dLat > max.dLat)
			return false;
		
		return true;
	}

	public String getGeoHash() {
		return geoHash;
	}

	public void setGeoHash(String geoHash) {
		this.geoHash = geoHash;
	}

	/**
	 * Unlike IsInvalid(), this static check needs both values to equal their markers, so (180, 30)
	 * does not count as invalid here.
	 */
	public static boolean IsInvalid(double dlon, double dlat) {
		if (dlon == INVALID_LON && dlat == INVALID_LAT)
			return true;

		return false;
	}
}
