package com.dordero.model;

import java.io.Serializable;

/**
 * POI 城市数据
 */
public class PoiCityData implements Serializable {
	private static final long serialVersionUID = 1L;
}
