/*
 * One placemark: a list of coordinates plus name, description, style URL, a long timestamp and an
 * altitude mode, all starting empty or zero.
 */
package com.zenletia.model;

import java.util.ArrayList;

import zuo.biao.library.base.BaseModel;

public class KMLPlacemark extends BaseModel {
	private static final long serialVersionUID = 1L;

	public ArrayList<Coordinate> coordList;
	public String name;
	public String description;
	public String styleUrl;
	public long datetime;
	public String altitudeMode;
	public boolean haveLineString;
	
	
	public KMLPlacemark() {
		super();

		coordList = new ArrayList<Coordinate>();
		
		name = "";
		description = "";
		styleUrl = "";
		datetime = 0;
		altitudeMode = "";
		// Starts true, so a new placemark counts as having a line string until this is set false;
		// the empty reset afterwards keeps it.
		haveLineString = true;
		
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
