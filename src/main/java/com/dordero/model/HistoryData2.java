/*
 * Serializable name and note with a position kept in llo/lla, which getLl and setLl convert to and
 * from LonLat.
 */
package com.dordero.model;

import java.io.Serializable;

public class HistoryData2 implements Serializable {
	private static final long serialVersionUID = 2L;
	public double llo, lla;
	public String name = "";
	public String note = "";

	public LonLat getLl() {
		return new LonLat(llo, lla);
	}

	public void setLl(LonLat newLl) {
		llo = newLl.GetLon();
		lla = newLl.GetLat();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
