/*
 * 路线详情列表的一行：路名、距离文字（"change" 表示换乘）和转向图标的资源 id。
 */
package com.dordero.model;

public interface TurnItem {
	String getName();

	String getDistanceStr();

	int getType();
}
