/*
 * Holds a location's city label, longitude, latitude, a UTM zone text and a coordinate format
 * code, and renders the position as a map with "lon" and "lat" entries. Codes 3 and 4 use the
 * three-decimal text from getLLStr; every other code goes through Utils.LL2DMS.
 */
package com.zenletia.model;

import com.dordero.model.LonLat;
import com.dordero.util.Utils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import zuo.biao.library.base.BaseModel;

public class HCLocationInfo  extends BaseModel{
	private static final long serialVersionUID = 1L;
	
	private String city;

	private double lon;
	private double lat;
	private String UtmZone;
	/**
	 * Set only by the four-argument constructor; 0 otherwise, which selects the LL2DMS output.
	 */
	int coord_format = 0 ;
		
	public HCLocationInfo() {
		super();
		city = "";
		lon = 0;
		lat = 0;
		UtmZone = "";
	}
	
	public HCLocationInfo(long id) {
		this();
		this.id = id;
	}
	
	public HCLocationInfo (String _city,LonLat _LLBJS,String _utmzone,int coord_format) {
		this();
		// Null arguments become "" so that getLLStr can always call UtmZone.length().
		city = "";
		if(_city != null)
			city = _city;
		UtmZone = "";
		if(_utmzone!= null)
			UtmZone = _utmzone;
		this.coord_format = coord_format;
		setLL(_LLBJS);
	}
	
	public LonLat getLL(){
		return new LonLat(lon, lat);
	}
	
	public Map<String, String> getLLDMS(){
		switch (coord_format) {
		case 0:
		case 1:
		case 2:
			return Utils.LL2DMS(getLL());
		case 3:
		case 4:
			return getLLStr();
		default:
			return Utils.LL2DMS(getLL());
		}
		
	}
	public Map<String, String> getLLStr(){
			Map<String, String> strmap = new HashMap<String, String>();
			// Three decimals of the absolute value plus a hemisphere letter; the test is strict,
			// so 0 counts as W or S. For example, lon -0.1234 gives "0.123 W".
			String strlon = new DecimalFormat("0.000").format(Math.abs(lon)) + (lon > 0. ? " E" : " W");
			String strlat = new DecimalFormat("0.000").format(Math.abs(lat)) + (lat > 0. ? " N" : " S");
			
			// A non-empty zone is put before the longitude only, so zone "50N" with lon 116.3974
			// gives "50N 116.397 E".
			if(UtmZone.length() > 0)
				strmap.put("lon", UtmZone+" "+strlon);
			else
				strmap.put("lon", strlon);
			strmap.put("lat", strlat);
			return strmap;
	}
	
	public void setLL(LonLat _LL) {
		if(_LL != null){
			lon = _LL.GetLon();
			lat = _LL.GetLat();
		}
	}
	
	public void setLL(double _lon,double _lat) {
		lon = _lon;
		lat = _lat;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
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
