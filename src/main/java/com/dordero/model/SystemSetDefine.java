/*
 * Holds the fixed titles, button labels, dialog type codes and option lists shown by the
 * system-settings screens. Every member is a compile-time constant reachable through the
 * interface, so all users read the same values. Several arrays are read by position: the comment
 * on MAP_STYLE_ARRAY ties index 0 and 1 to its entries, so reordering elements changes what a
 * stored index means.
 */
package com.dordero.model;

public interface SystemSetDefine {
	/** 系统设置标题 */
	public final static String TITLE = "系统设置";
	/** 车标风格标题 */
	public final static String CAR_STYLE_TITLE = "车标风格";

	public final static String OK_TEXT = "确定";
	public final static String CANCLE_TEXT = "取消";

	/** 对话框类型 */
	public final static int DLG_NAVISET = 0;
	/**
	 * The dialog codes 0, 1 and 2 only need to stay distinct from each other.
	 */
	public final static int DLG_DATORNIGHT = 1;
	public final static int DLG_MAPDIM = 2;

	public final static String COM_WEBSITE = "http://www.navi-vendor.example";
	public final static String COM_WEBSITE2 = "http://www.map-product.example";
	public final static String COM_WEBSITE3 = "http://www.anzhi.com/intro.php?softid=YOUR_SOFT_ID&auth=1";

	/**
	 * The offline list leaves out the real-time traffic entry, so from the sixth item on the two
	 * lists differ by one place: index 5 is traffic settings in the full list but version
	 * information in the offline list.
	 */
	public final static String[] SYSTEMSETARRAY = { "导航选项", "路径设置",
			"地图风格", "车标风格", "语言选择", "实时路况设置", "版本信息", "用户指南", "默认设置" };
	/** 仅本机地图模式 */
	public final static String[] SYSTEMSETARRAY_NONNET = { "导航选项", "路径设置",
			"地图风格", "车标风格", "语言选择", "版本信息", "用户指南", "默认设置" };

	// ------------导航选项
	public final static String NAVISET_TITLE = "导航选项";
	/**
	 * Four switches, index 0 through 3.
	 */
	public final static String[] NAVISET_ARRAY = { "语言导航", "测速照相语音", "重新路径演算语音",
			"收藏夹语音" };

	// ------------s3白天黑夜切换
	public final static String DAY_NIGHT_TITLE = "日夜切换";
	/**
	 * Night comes first here (0 night, 1 day, 2 auto), while MAP_STYLE_ARRAY puts day at index 0,
	 * so an index cannot be shared between the two arrays.
	 */
	public final static String[] DAY_NIGHT_ARRAY = { "夜间", "日间", "自动" };

	// ------------s4地图二维三维模式切换
	public final static String MAP_DIM_TITLE = "2D/3D";
	/**
	 * Index 0 is 2D and index 1 is 3D.
	 */
	public final static String[] MAP_DIM_ARRAY = { "2D模式", "3D模式" };

	// ------------s4地图日夜风格切换
	public final static String MAP_STYLE_TITLE = "地图风格";

	/** 地图风格 0 日间，1夜间 */
	public final static String[] MAP_STYLE_ARRAY = { "日间", "夜间" };
	/** 白天主题 */
	public final static String[] MAP_STYLE_ARRAY_DayContents = { "轻盈和风",
			"明媚春光", "戈壁风情", "柔和夏日" };
	/** 黑夜主题 */
	public final static String[] MAP_STYLE_ARRAY_NightContents = { "神秘夜色",
			"军营夜景", "海底世界", "晚风霓光" };

	// ------------s5语言选择
	public final static String MAP_LANG_TITLE = "语言语音选择";
	/**
	 * Index 0 is Chinese and index 1 is English.
	 */
	public final static String[] MAP_LANG_ARRAY = { "中文", "英文" };

	// ------------s6车方向
	public final static String CARDIR_TITLE = "行车方向";
	public final static String[] CARDIR_ARRAY = { "车头朝上", "地图正北" };
	/**
	 * Holds only the first entry of CARDIR_ARRAY, so index 0 means the same in both arrays and
	 * index 1 exists only in the full list.
	 */
	public final static String[] CARDIR_ARRAY2 = { "车头朝上" };

	// ------------s7版本信息
	public final static String DEVICE_TITLE = "版本信息";
	public final static String MAP_VERSION = "2012.Q1";
	public final static String SERIVCE_TEL = "4000-000-000";

	// ------------s11用户指南
	public final static String[] USRE_GUIDE_TITLE = { "什么是本机地图查询",
			"什么是网路应用", "什么是旅游书下载", "什么是实时路况", "如何设置起点和终点", "如何模拟导航", "如何自由导航", "如何实时导航",
			"为什么GPS没有信号" };
	/**
	 * Pairs by position with USRE_GUIDE_TITLE; both hold nine entries, so adding or moving a title
	 * needs the same change here. Embedded newlines split the step-by-step answers into lines.
	 */
	public final static String[] USER_GUIDE_TEXT = {
			"所有的数据都存在本地，查询不需要联网，不产生流量。",
			"您需要连接到互联网查询数据，我们在网络上提供了包括吃穿住用行大量的生活导航信息，极大的方便您的使用，我们不收取任何费用，但建议您在WIFI场合使用或者使用运营商上网套餐。",
			"这是我们推荐的图文并茂的生活旅游信息（电话/地址/网站/简介/图片等），让您更全面的了解景点信息，但您需要连接互联网才可以使用。",
			"这是用于查询当前城市路况的工具，我们提供了六个城市供您选择，既可以文字显示路况，也可以图片显示，但您需要连接到互联网才可以使用。",
			"您可以使用”目的地查询“或者使用”网路应用“，然后长按查询列表，在”详细信息“中选择”设为导航目的地“，设置终点，选择”修改为当前位置“，设置起点。",
			"1. 设置导航目的地，并修改当前位置\n 2. 选择“导航”，计算出路径\n 3. 选择“模拟导航”，开始模拟导航。",
			"1. 插入GPS硬件\n 2. 直接选择“导航”，并确认切换到自由导航 ",
			"1. 插入GPS硬件\n 2. 定位当前位置，并设置导航目的地\n 3. 选择“导航”，计算路径\n 4. 选择“实时导航”，开始实时导航。",
			"请在主地图画面上点击GPS图标，观察当前GPS信号。如果可以定位，证明信号良好；如果显示搜星，请耐心等待，或者换一个地点测试。如果您使用GPS硬件，则还可以查看当前的卫星图" };
}
