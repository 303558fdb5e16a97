/*
 * Serializable record of a visited place, used as the source for favourites through
 * FavoriteFileHandle. The constructor and revert() set the same unset state: empty strings,
 * position 180/90 and eid 0. equals compares only lat, lon and name, so visits to the same named
 * spot count as one entry whatever their time, address or eid. getDataTime formats the stored
 * millisecond time.
 */
package com.dordero.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HistoryData implements Serializable {
    public boolean isValid() {
    	// An entry counts as valid only once it has a non-empty name. Position is not checked.
    	return name.length() != 0;
    }
    
	/**
	 * Stored entries are read back by Java serialization, so changing this value makes files
	 * written earlier unreadable.
	 */
	private static final long serialVersionUID = 2L;
	public double lon, lat;
	public String name, address, phoneNum;
	public long currentTimeMillis;
	public String countryID = "";
	public String pcode = ""; //POI类型编码
	public int eid;

	public HistoryData() {
		name = address = phoneNum = "";
		// 180/90 is the same "no position" value that FavoriteData uses.
		lon = 180.0;
		lat = 90.0;
		eid = 0;
		countryID = pcode = "";
	}

	public void revert() {
		name = address = phoneNum = "";
		lon = 180.0;
		lat = 90.0;
		eid = 0;
		pcode = "";
		countryID = "";
	}

	public LonLat getLl() {
		return new LonLat(lon, lat);
	}

	public void setLl(LonLat newLl) {
		lon = newLl.GetLon();
		lat = newLl.GetLat();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public long currentTimeMillis() {
		return currentTimeMillis;
	}

	public void setCurrentTimeMillis(long currentTimeMillis) {
		this.currentTimeMillis = currentTimeMillis;
	}

	public String getDataTime() {
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(currentTimeMillis);
		String str = formatter.format(curDate);
		return str;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		HistoryData other = (HistoryData) obj;
		// Bit-pattern comparison treats NaN as equal to itself and 0.0 as different from -0.0.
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

	/**
	 * setEid
	 * @param i
	 */
	public void setEid(int i) {
		eid = i;
		
	}
	
	/**
	 * getEid
	 * @return int
	 */
	public int getEid() {
		return eid;
	}
}
