/*
 * Plain holder for a POI category's display data: an icon resource id, two type strings, a name
 * and a selected-state color, all set in the constructor and public.
 */
package com.dordero.model;

public class POITypeObj {
	public int resTypeIcon;
	public String strType1;
	public String strType2;
	public String strTypeName;
	public int selectedClr;

	public POITypeObj(int resTypeIcon, String strType1, String strType2,
			String strTypeName, int selectedClr) {
		this.resTypeIcon = resTypeIcon;
		this.strType1 = strType1;
		this.strType2 = strType2;
		this.strTypeName = strTypeName;
		this.selectedClr = selectedClr;
	}
}
