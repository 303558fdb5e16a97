/*
 * Holds a pair of name strings, a longitude/latitude position and a separate N/E pair, both copied
 * in from LonLat objects; a null LonLat leaves its fields unchanged.
 */
package com.zenletia.model;

import com.dordero.model.LonLat;

import zuo.biao.library.base.BaseModel;

public class DJZParamInfo extends BaseModel{
	private static final long serialVersionUID = 1L;
	
	private String name1;
	private String name2;
	private double lon;
	private double lat;
	private double N;
	private double E;
		
	public DJZParamInfo() {
		super();

		name1 = "";
		name2 = "";
		lon = 0;
		lat = 0;
		
		N = 0;
		E = 0;
	}
	
	/**
	 * Only the implicit super() runs here, not this(); fields left unset by a null LonLat still
	 * read 0, the Java default, matching the no-argument constructor.
	 */
	public DJZParamInfo (String _name1,String _name2,LonLat _LLBJS,LonLat _NE) {
		name1 = _name1;
		name2 = _name2;
		setLL(_LLBJS);
		setNE(_NE);
	}
	
	/**
	 * N comes from GetLon and E from GetLat, so the LonLat passed here must carry the N value in
	 * its lon slot and the E value in its lat slot.
	 */
	public void setNE(LonLat _NE) {
		if(_NE != null){
			N = _NE.GetLon();
			E = _NE.GetLat();
		}
	}
	
	public void setLL(LonLat _LL) {
		if(_LL != null){
			lon = _LL.GetLon();
			lat = _LL.GetLat();
		}
	}
	/**
	 * Returns a new LonLat on every call, so changing the result does not change this object.
	 */
	public LonLat getLL(){
		return new LonLat(lon, lat);
	}
		
	public String getName1() {
		return name1;
	}

	public void setName1(String name1) {
		this.name1 = name1;
	}

	public String getName2() {
		return name2;
	}

	public void setName2(String name2) {
		this.name2 = name2;
	}


	public double getLon() {
		return lon;
	}


	public void setLon(double lon) {
		this.lon = lon;
	}


	public double getLat() {
		return lat;
	}


	public void setLat(double lat) {
		this.lat = lat;
	}


	public double getN() {
		return N;
	}


	public void setN(double n) {
		N = n;
	}


	public double getE() {
		return E;
	}


	public void setE(double e) {
		E = e;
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
