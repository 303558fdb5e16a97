/*
 * Holds the app's saved settings as public fields with their defaults; the serialized form is what
 * persists them. Coordinate pairs use 180/90 to mean unset, while the preview position has a fixed
 * default point. The LonLat accessors copy coordinates in and out, and getRouteOption turns the
 * routing flags into an SDK route option.
 */
package com.dordero.model;

import com.dordero.NavFrameSDK;

import java.io.Serializable;

/**
 * SystemSetData, 系统文件设置类
 * @see SystemSetFileHandle
 */
public class SystemSetData implements Serializable {

	private static final long serialVersionUID = 1L;
	 
	/**
	 * 180/90 lie at the edge of the valid ranges and mark home as unset. The company and
	 * real-start pairs use the same marker.
	 */
	public double homeLon = 180;
	public double homeLat = 90;

	public double companyLon = 180;
	public double companyLat = 90;

	public boolean voiceNavi = true;

	public boolean speedcamera = true;
	
	public int naviMapViewMode = 0;  //0：车头朝上，1：北向朝上

	public int naviCarposMode = 0;//0:车在中心，1：车在底部
	
	public boolean securityNaviVoice = true;

	public boolean SCVoice = true;

	public boolean opertionSound = true;

	public double naviScale = 100000;  //导航缺省比例尺

	public boolean favoritesSound = true;

	public boolean reRounteCalSound = true;

	public boolean SpeedWarning = true;

	// 0 : 通用男声 ,1 : 通用女声
	public int languageNaviVoice = 1;	

	public int speedLimitHWIndex = 1;
	public int speedLimitGDIndex = 1;
	public int speedLimitPMIndex = 1;
	
	//0:自动，1:日间模式，2:夜间模式
	public int DNMode = 2;
	//地图风格
	public int mapstyle = 11;
	//车标风格
	public int carstyle = 3;
	//0:汽车，1：摩托车，2：自行车，3：人走,
	public int carType = 0;
	
	//禁止转弯
	public boolean turnRestriction = true;
	//选择方式
	public boolean fastest = true;
	public boolean toll = false;
	public boolean highway = true;
	public boolean ferry = true;
	
	public boolean showTMC = true;

	public boolean showTSP = true;
	
	public boolean showFav = true;

	public boolean showSC = true;
	
	public boolean showMsn = true;

	public boolean havePic = false;

	public boolean showRCV = true;

	public boolean showSearchMenu = true;

	public boolean useTSP = true;

	public boolean TMCing = true;

	public boolean Eventing = true;
	public boolean EventFVing = true;
	public boolean EventSVing = true;

	public int updateTspTime = 300;   //unit: s

	public boolean isAutoJoinClub = true;

	public boolean isAutoPupoMeg = true;
	public boolean isAutoPupoDes = true;
	
	public boolean isRejectBYXX = true;
	public boolean isRejectCXTS = true;
	public boolean isRejectYHXX = true;
	public boolean isRejectOther = true;
	
	public  int qqORsina = 0;

	public boolean isRouteManage = false;

	//预览时的位置记录
	//新加坡
	public double previewLon = 103.845275;
	public double previewLat = 1.291623;
	public String preCountryId = "SGP";

	public double navRealStartLon = 180;
	public double navRealStartLat = 90;
	public String nameRealStart = "";
	public int queryowner = 110000;
	public String querycity = "北京市";
	/**
	 * Built from the preview defaults when the object is created, so later setPreview calls do not
	 * change it.
	 */
	public LonLat queryll = new LonLat(previewLon, previewLat);
	
	//日夜间切换时间设置
	public int fromDN = 8;
	public int toDN = 18;
	
	//0：中文，1：英文
	public int language = 0;
	
	public boolean isStartReNavi = false;

	//查看地图时：是否显示当前道路
	public boolean isShowCurRoad = false;
	//查看地图时：是否记住地图模式
	public boolean isSaveMapScreenMode = true;
	//查看地图时：地图模式(如果记住地图模式，下次直接设置地图模式)
	public int nMapScreenMode = 1;
	
	public boolean isYunEEyesSound = true;
	public boolean isFavEeyesSound = true;
	
	public void setHome(LonLat ll) {
		homeLon = ll.GetLon();
		homeLat = ll.GetLat();
	}

	/**
	 * Returns a new LonLat built from two doubles on each call, so changing it leaves the stored
	 * home unchanged.
	 */
	public LonLat getHome() {
		return new LonLat(homeLon, homeLat);
	}

	public void setCompany(LonLat ll) {
		companyLon = ll.GetLon();
		companyLat = ll.GetLat();
	}

	public LonLat getCompany() {
		return new LonLat(companyLon, companyLat);
	}
	public NavFrameSDK.RouteOption getRouteOption()
    {
		// A fresh option is made on each call through the SDK's inner-class constructor, so
		// callers may change it freely.
		NavFrameSDK.RouteOption option = NavFrameSDK.getInstance().new RouteOption();
		option.bFastest = fastest; 
		option.bFerry = ferry; 
    	option.bHighway = highway; 
    	option.bToll = toll; 
    	option.bTurnLimit = turnRestriction;     		
    	return option;
    }
	
	/**
	 * Unlike the no-argument form, this stores b in fastest first, so the choice stays in the
	 * settings.
	 */
	public NavFrameSDK.RouteOption getRouteOption(boolean b)
    {
		fastest = b;
		NavFrameSDK.RouteOption option = NavFrameSDK.getInstance().new RouteOption();
		option.bFastest = fastest; 
		option.bFerry = ferry; 
    	option.bHighway = highway; 
    	option.bToll = toll; 
    	option.bTurnLimit = turnRestriction;     		
    	return option;
    }
	
	/**
	 * Changes only the preview coordinates; preCountryId is left as it is.
	 */
	public void setPreview(LonLat ll) {
		previewLon = ll.GetLon();
		previewLat = ll.GetLat();
	}

	public LonLat getPreview() {
		return new LonLat(previewLon, previewLat);
	}
	
	public void setNavRealStart(LonLat ll) {
		navRealStartLon = ll.GetLon();
		navRealStartLat = ll.GetLat();
	}
	
	public LonLat getNavRealStart() {
		return new LonLat(navRealStartLon, navRealStartLat);
	}
}
