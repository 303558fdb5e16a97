/*
 * Holds one compass reading: a speed, a direction name, a real direction name and an azimuth in
 * whole degrees. reset gives every field a placeholder, and the two str getters turn the numbers
 * into display text, with a negative azimuth standing for no valid reading.
 */
package com.zenletia.model;

import java.text.DecimalFormat;

import zuo.biao.library.base.BaseModel;

public class CompassDatainfo extends BaseModel{
	private static final long serialVersionUID = 1L;

	private float currentvel;
	private String dirname;
	private int azimuth;	//负值表示无效
	private String realdirname;

	public CompassDatainfo(){
		super();
		reset();
	}
	
	/**
	 * reset runs again after this(), which already reset; the id is assigned in between and is not
	 * touched by reset, so it survives.
	 */
	public CompassDatainfo(long id) {
		this();
		this.id = id;

		reset();
	}
	
	public void reset() {
		currentvel = 0;
		dirname = "-----";
		azimuth = -1;
		realdirname = "-----";
	}

	
	public String getCurrentvelstr () {
		// The pattern pads to two integer digits and one decimal, so a speed of 7.5 shows as
		// "07.5".
		return new DecimalFormat("00.0").format(currentvel);
	}
	
	public String getAzimuthstr () {
		// Any negative value, not only the -1 from reset, gives the dashed placeholder; 0 and up
		// print with a degree sign, so 45 shows as "45°".
		if(azimuth<0)
			return "- - - - -";
		else
			return azimuth+"°";
	}
	
	public float getCurrentvel() {
		return currentvel;
	}

	public void setCurrentvel(float currentvel) {
		this.currentvel = currentvel;
	}

	public String getDirname() {
		return dirname;
	}

	public void setDirname(String dirname) {
		this.dirname = dirname;
	}

	public int getAzimuth() {
		return azimuth;
	}

	public void setAzimuth(int azimuth) {
		this.azimuth = azimuth;
	}

	public String getRealdirname() {
		return realdirname;
	}

	public void setRealdirname(String realdirname) {
		this.realdirname = realdirname;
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
