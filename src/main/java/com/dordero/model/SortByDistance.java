/*
 * Orders POI descriptions by distance from the current map centre, nearest first. The centre is
 * read on every comparison, so it must not move while a sort runs.
 */
package com.dordero.model;

import com.dordero.NavFrameSDK;
import com.dordero.naviframe.Start;

import java.util.Comparator;

public class SortByDistance implements Comparator {

	@Override
	public int compare(Object obj1, Object obj2) {
		NavFrameSDK.POIDescription poi1 = (NavFrameSDK.POIDescription)obj1;
		NavFrameSDK.POIDescription poi2 = (NavFrameSDK.POIDescription)obj2;
		LonLat ll = Start.getInstance().MapKit().getMapCenter();
		double dis1 = Start.getInstance().MapKit().getDistance(ll, new LonLat(poi1.position.lon,poi1.position.lat));
		double dis2 = Start.getInstance().MapKit().getDistance(ll, new LonLat(poi2.position.lon,poi2.position.lat));
		if(dis1>dis2) return 1;
		if(dis1<dis2) return -1;
		
		return 0;
	}   

}
