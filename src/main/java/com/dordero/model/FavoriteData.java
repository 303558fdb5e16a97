/*
 * Serializable record of one saved place: position, display text, icon and sound indexes, an
 * action state and a POI type code. Every constructor runs revert(), so a new object always starts
 * from the same unset state with action 1. equals compares only lat, lon, name and strExInfo, so
 * FavoriteFileHandle treats two entries as the same place when those four match.
 */
package com.dordero.model;

import android.content.Context;

import com.dordero.naviframe.Start;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FavoriteData implements Serializable {
	public double lon, lat;
	public String name, address, phoneNum, note;
	public int icon;
	public int sound;
	public int action;
	public int eid;
	private static final long serialVersionUID = 1L;
	private String uuid;
	public long currentTimeMillis;
	public FavoriteData() {
		name = address = phoneNum = note = "";
		revert();
	}

	/**
	 * Starts from the reverted state and then overrides only the action, so 3 here builds an entry
	 * that already counts as deleted.
	 */
	public FavoriteData(int action) {
		name = address = phoneNum = note = "";
		revert();
		this.action = action;
	}

	public FavoriteData(String switchPoiString) {
		name = address = phoneNum = note = "";
		revert();
	}

	public String countryID = "";
	public String pcode = ""; //POI类型编码
	/**
	 * 是否为酒店<br>
	 * @return
	 */
	public boolean isHotel()
	{
		// An empty pcode has to stop here, because "P441".contains("") is true and an empty code
		// would otherwise count as a hotel.
		if(pcode.length() < 1)
			return false;
		
		// For countryID "TWN" in any case, the pcode is looked up as a substring of the joined
		// list, so "P952" matches. Any other country only matches within "P441".
		if(countryID.length() > 1 && countryID.compareToIgnoreCase("twn") == 0)
		{
			if( "P951P952P953P954".contains(pcode) )
				return true;
		}
		else if("P441".contains(pcode))
		{
			return true;
		}
		
		return false;
	}
	
	public String strExInfo; //额外信息

	public void revert() {
		name = address = phoneNum = note = "";
		// The value 180/90 is outside the strict range that FavoriteFileHandle.isFavPosValid
		// accepts, so a reverted entry reads as having no position. currentTimeMillis is not reset
		// here.
		lon = 180.0;
		lat = 90.0;
		icon = -1;
		sound = 1;
		eid = 0;
		uuid = null;
		action = 1;
		strExInfo = "";
		countryID = "";
		pcode = "";
	}

	// action 3 表示已删除
	public boolean isEclipse() {		
		// Action 3 is set by FavoriteFileHandle.delete for entries kept in the list, and add()
		// changes it back to 2.
		return action == 3;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void playSound(Context context) {
		// 播放铃声
		if (getSound().length() <= 0)
			return;
	}

	public LonLat getLl() {
		return new LonLat(lon, lat);
	}

	public void setLl(LonLat newLl) {
		lon = newLl.GetLon();
		lat = newLl.GetLat();
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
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

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getSound() {
		String path = new String();
		// For example, sound 1 gives Start.RUNDIR + "/sound/sound1.wav".
		path = String.format("/sound/sound%d.wav", sound);
		return Start.RUNDIR + path;
	}

	public int getSoundInt() {
		return sound;
	}

	public void setSoundInt(int sound) {
		this.sound = sound;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		FavoriteData other = (FavoriteData) obj;
		// Comparing bit patterns makes NaN equal to NaN but 0.0 unequal to -0.0.
		if (Double.doubleToLongBits(lat) != Double.doubleToLongBits(other.lat))
			return false;
		if (Double.doubleToLongBits(lon) != Double.doubleToLongBits(other.lon))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (strExInfo == null) {
			if (other.strExInfo != null)
				return false;
		} else if (!strExInfo.equals(other.strExInfo))
			return false;
		return true;
	}

	public long currentTimeMillis() {
		return currentTimeMillis;
	}

	public void setCurrentTimeMillis(long currentTimeMillis) {
		this.currentTimeMillis = currentTimeMillis;
	}
	
	public void setExInfo(String strExInfo) {
		this.strExInfo = strExInfo;
	}
	
	public String getExInfo() {
		return strExInfo;
	}
	
	public String getDataTime() {
		// The month is not zero-padded while the day is, so month 3, day 5 prints as "-3-05".
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-M-dd HH:mm:ss");
		Date curDate = new Date(currentTimeMillis);
		String str = formatter.format(curDate);
		return str;
	}
}
