/*
 * 普通转向行：路名、转向图标资源 id、距离文字。
 */
package com.dordero.model;

public class BaseTurn implements TurnItem {
	private final String name;
	private final int type;
	private final String distanceStr;

	public BaseTurn(String name, int type, String distanceStr) {
		this.name = name;
		this.type = type;
		this.distanceStr = distanceStr;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getDistanceStr() {
		return distanceStr;
	}

	@Override
	public int getType() {
		return type;
	}
}
