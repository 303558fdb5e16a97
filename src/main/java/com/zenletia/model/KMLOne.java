/*
 * Groups a list of waypoints with a type code, a placemark name and a folder name, all starting
 * empty or zero; reset has an empty body, so calling it from the constructor changes nothing.
 */
package com.zenletia.model;

import java.util.ArrayList;

import zuo.biao.library.base.BaseModel;

public class KMLOne extends BaseModel {
	private static final long serialVersionUID = 1L;

	public ArrayList<Coordinate> waypointList;
	public int type;
	public String PlacemarkName;
	public String FolderName;
	
	
	public KMLOne() {
		super();

		waypointList = new ArrayList<Coordinate>();
		type = 0;
		PlacemarkName = "";
		FolderName = "";
		
		reset();
	}
	
	public void reset() {
		
	}
	
	/**判断是否是正确的对象
	 * @return
	 */
	@Override
	protected boolean isCorrect() {
		return id > 0;
	}
}
