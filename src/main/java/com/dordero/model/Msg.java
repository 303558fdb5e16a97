/*
 * Integer message codes shared across the app, grouped loosely by area: navigation, search, map
 * panning and zoom, list clicks, tabs and account events. The codes only need to be distinct where
 * handlers compare them, and a few repeat.
 */
package com.dordero.model;

public interface Msg {


	int MSG_CLICK_QUITMENU_ITEM = 1001; // 快捷菜单
	/**
	 * Shares no block with its neighbours: 123 sits among the navigation codes above.
	 */
	int SEACHSELECTEDONE = 123;
	int BACK_FROM_USERCENTER = 1104;
	int MSG_BUY_MAP_SUCCESS = 2012;

	// 被其他程序调用
	int REQUEST_SHOW_ON_MAP = 3;
	// 显示收藏\历史后返回页面
	int BACK_MAP_ID = 105;
	// 导航后，返回地图界面
	int BACKTOMAIN = 102;
	// 系统退出
	int SYSTEMEXIT = 100;
	// 系统重启
	int SYSTEMRESTART = 101;
	// 选位消息
	int SHOW_ON_LOCATION = 104;
	// 起始点消息
	int NAVI_TO_DEST = 106;
	// 模拟导航
	int NAVI_SIMU = 108;
	// 开始导航
	int NAVI_TONAVI = 109;
	// 路线管理返回
	int CHANGE_ROUTEMGR = 107;

	// 直达导航建路线
	int NAVI_BY_ROUTE = 124;
	int EDITED_CONTENT = 103;
	// 城市改变
	int CITY_CHANGED = 111;
	// 搜索附近
	int MAP_SEARCHARROUNT = 113;
	// 国家改变
	int COUNTRY_CHANGED = 110;
	// 查看搜索POI详情
	int TO_TIPDETAIL = 114;

	// 依靠导航信息填充详细信息
	int TO_NAVIINFO = 115;
	// 约伴保存点成功
	int YJEDITOK = 116;
	// 约伴开始发送位置
	int YJSENDSTART = 117;
	// 结束约伴的定位
	int FINISHYJUPLOAD = 118;
	/**
	 * Has the same value, 119, as CHECKUPLOAD below, so one switch cannot give them separate
	 * cases.
	 */
	int RESTART = 119;

	// 出现错误时，重起上传线程
	int CHECKUPLOAD = 119;
	/**
	 * Lies in the 60x block below, next to UPDATEMAP (603) and UPDATETRACELOG (608).
	 */
	int FINISHUPDATEMAP = 607;
	int DOUMENGMESSAGE = 121;
	// 地图包版本信息跳转
	int TOMAPMANAGER = 120;
	int DELETE_THIS = 125;
	// 刷新GPS状态
	int REFRESH_GPSSTATUS = 126;

	// ============================================================//
	int FINISHROUTE = 601;
	int BEGINROUTE = 602;
	int UPDATEMAP = 603;
	// 路线加载解析成功
	int ROUTE_LOAD = 604;
	int TOBEGINCAL = 605;
	int SHOWTIP = 606;
	// 更新轨迹Log
	int UPDATETRACELOG = 608;
	// 更新当前导航路线
	int NAVILINENEXT = 610;
	int ONLOCAL = 611;
	// ============================================================//
	// 显示
	int SHOWCONTENT = 1000;
	// 搜索结束
	int SEARCHFINISH = 1100;
	// 搜索改变城市
	int SEARCHCITYCHANGE = 1102;
	// 搜索种类改变
	int SEARCHTYPECHANGE = 1101;
	// 搜索下一页
	int SEARCHNEXT = 1103;
	int OVER_NAVI = 112;

	// ============================================================//
	int MAPZOOMIN = 2016;
	int MAPZOOMOUT = 2017;
	int MAPUP = 2019;
	int MAPDOWN = 2020;
	int MAPLEFT = 2021;
	int MAPRIGHT = 2022;

	/**
	 * The two values bound a block of 1000 codes, 5000 through 5999.
	 */
	int CLICKLISTVIEWITEM0 = 5000;
	int CLICKLISTVIEWITEMMAX = 5999;

	int EDITMYROUTENAME = 900;
	int DOSHOWTAB = 898;
	int DOHIDETAB = 897;
	int DOAUTOTAB = 899;
	// ========================================================================//

	int USER_REGISTER_SUC = 211;
	int SHOW_CHNAGE_BAOYUE = 1105;
	
	// ========================================================================//
	int ADCHANGED = 1011;
	int ADCLICKED = 1012;
	
	int SEARCH_KEY = 3002;
	
	int ADDMARKER = 2607;
	int ADDMARKERW = 2610;
	int CHANGEMAPINFO = 2608;
	int TOMOVINGMODE = 2609;
	int NAVI2TIP = 2611;

	int NAVITRACK_NAVI = 1898;
	int NAVITRACK_NAVIBACK = 1899;
	

}
