/*
 * Carries the parameters of one search. revert, also run by the constructor, restores the
 * defaults, setting both coordinate pairs to the out-of-range 180/90 markers that mean no
 * position.
 */
package com.dordero.model;

import java.io.Serializable;

public class SearchParm  implements Serializable
{
	private static final long serialVersionUID = 123L;
	public static final double INVALID_LON = 180;
	public static final double INVALID_LAT = 90;
	public String keyword;
    public String poiType;
    public int owner;
    public int type;
    public boolean isABC;
    public int range;
    public double dLon;
    public double dLat;
    public double dLonCar;
    public double dLatCar;

    public SearchParm()
    {
		revert();
    }
    public void revert()
    {
    	keyword = "";
    	poiType = "";
	    owner = 0;
        type = 19;
        isABC = false;
        range = 0;
        dLon = INVALID_LON;
        dLat = INVALID_LAT;
		dLonCar = INVALID_LON;
		dLatCar = INVALID_LAT;
    }
}
