/*
 * Wraps a native navigation engine held as one handle, plus a second handle for its search
 * service, and exposes map display, coordinate conversion, zoom, routing, guidance and search
 * calls over them. Most methods copy values between the app's LonLat and Point types and the SDK's
 * CLonLat and CPoint, call the engine, and return 0, -1, null or false when the map handle is
 * still 0. initialize must run first; it creates both handles and sets the language and a car
 * route option, and finalize releases them. Searches follow a prepare, get-next, finish sequence,
 * and the helper queries collect results, give each a rank, and sort them with the shared
 * comparator into mPOIResult, mParkList or returned lists. Map state kept here includes the
 * rotation, the day/night flag, the last route start and destinations, and the current search
 * parameters.
 */
package com.dordero.naviframe;

import android.annotation.SuppressLint;
import android.graphics.Point;

import com.dordero.NavFrameSDK;
import com.dordero.NavFrameSDK.AreaDescription;
import com.dordero.NavFrameSDK.CLenPreLonlat;
import com.dordero.NavFrameSDK.CLonLat;
import com.dordero.NavFrameSDK.CPoint;
import com.dordero.NavFrameSDK.CllDegreePreMeter;
import com.dordero.NavFrameSDK.GuideInfo;
import com.dordero.NavFrameSDK.NavDest;
import com.dordero.NavFrameSDK.NavInfo;
import com.dordero.NavFrameSDK.NavPosition;
import com.dordero.NavFrameSDK.NavSetting;
import com.dordero.NavFrameSDK.NavStart;
import com.dordero.NavFrameSDK.POIDescription;
import com.dordero.NavFrameSDK.PathLengthInfo;
import com.dordero.NavFrameSDK.RoadDescription;
import com.dordero.NavFrameSDK.RouteErrorInfo;
import com.dordero.NavFrameSDK.RouteOption;
import com.dordero.NavFrameSDK.SDCurPosStates;
import com.dordero.NavFrameSDK.SignPostInfo;
import com.dordero.NavFrameSDK.TurnInfo;
import com.dordero.activitys.AppContext;
import com.dordero.model.LonLat;
import com.dordero.model.SearchParm;
import com.dordero.model.SystemSetFileHandle;
import com.bhc.mapper.R;
import com.iflytek.tts.TtsService.TtsSpeaker;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MapKit {
	/**
	 * Sorts ascending by rank, so the lowest rank comes first; every query helper below encodes
	 * its preference into rank before sorting.
	 */
	private static final Comparator<POIDescription>  poiResultFunc       = new Comparator<POIDescription>() {
            @Override
            public int compare(POIDescription o1, POIDescription o2) {
            	long rank = o1.rank - o2.rank;
                return (int)rank;
            }
     };
	/**
	 * Engine handle returned by Create; 0 means not created or already destroyed, and most methods
	 * check it before calling the SDK.
	 */
	public int             		mGIS               =0;
	/**
	 * Search-service handle from SQCreate; the SQ* query and result calls all use it rather than
	 * mGIS.
	 */
	public int					mhSQ			=0;
	public String 				mSelCityName		="上海";
	/**
	 * Filled with fixed coordinates by initialize.
	 */
	public CLonLat				mCityPosition=NavFrameSDK.getInstance().new CLonLat();
	public String 				mDefaultCityName		="上海";

	
	/**
	 * Cached copy of the main map's rotation; only the main-map rotation paths update it, so
	 * getRotation never reflects the second map.
	 */
	private double 				mMapRotation				= 0;
	/**
	 * Zoom ladder used by the zoom helpers, in ascending order; a larger value shows a smaller
	 * area, as the scale choice in showFullPath shows (100000 for routes under 500 m).
	 */
	private final double 		MAPSCALE[] 				={10, 50, 125, 250, 500, 1000, 2500, 5000, 10000, 25000, 50000, 100000, 150000, 200000, 400000};
	/**
	 * Last mode passed to setMapViewMode; -1 until it is first called.
	 */
	public int					mOldMapViewMode 		= -1;
	static final double PI      = 3.1415926535897932384626433832795; 
	static final double RAD2DEG  =  (180 / PI ) ;
	/**
	 * Current day/night flag, 1 for day and 0 for night, as set by checkDNMode; setMapstyle and
	 * setDNMode reapply it.
	 */
	public int 					mMapDNState 						= 1;
	private NavSetting          mNavSetting= null;
	public RouteOption 			mRouteOption		= null;
	/**
	 * Start point of the last route; a longitude of 0 is treated as unset by showFullPath and
	 * clearNavStart.
	 */
	public NavStart				mNavStart=NavFrameSDK.getInstance().new NavStart();
	/**
	 * Destinations of the last route call; null until route runs, in which case showFullPath
	 * returns without moving the map.
	 */
	public NavDest[]			mNavDest= null;
	public SignPostInfo			mSignpostInfo=null;
	/**
	 * Shared result list filled by smartQuery, getResultAfterSmartQuery, nearQuery0 and nearQuery;
	 * callers read it after those return.
	 */
	public  List<POIDescription> mPOIResult=new ArrayList<POIDescription>();
	
	/**
	 * At most five nearest matches for the last valid setNearPark point, nearest first.
	 */
	public ArrayList<POIDescription> mParkList=new ArrayList<POIDescription>();
	public LonLat mParkCenter=new  LonLat();
	
	public ArrayList<POIDescription> mTipPoiList=null;
	
	/**
	 * Maximum absolute difference, in degrees, for two coordinates to count as equal in
	 * isEqualCLonLat and isEqualNavpos.
	 */
	final static private double 		TOLERANCE 				= 0.000003;
	
	/**
	 * Input for smartQuery, getResultAfterSmartQuery, nearQuery0 and nearQuery; queryCitys
	 * replaces it outright.
	 */
	public 	SearchParm 					mSearchParm=new SearchParm();
	/**
	 * Entries of the form key@typecode@replacement, scanned by smartQuery to detect a type keyword
	 * in the query.
	 */
	public ArrayList<String>			mSStypeList=new ArrayList<String>();
	
	/**
	 * Returns false and leaves every other field untouched if the engine cannot be created from
	 * the resource path; otherwise the engine must exist before the route option is set, because
	 * setRouteOption does nothing while mGIS is 0.
	 */
	public boolean initialize(String strResPath){
		 mGIS=NavFrameSDK.getInstance().Create(strResPath);
		 if(mGIS==0){
			return false;
		 }
		 // Default city position used until something else sets mCityPosition.
		 mCityPosition.lon=121.476455;
	     mCityPosition.lat=31.231706;
		 TtsSpeaker.getInstance().init(strResPath+"/Resource.irf");
		 
		 NavFrameSDK.getInstance().SetLanguage(mGIS, 0);
		// Applies a car route option, so mRouteOption is non-null after a successful initialize.
		setCarRouteOption();
		 // The search handle is created last and is not checked; a 0 here only shows up when the
		 // SQ* calls fail.
		 mhSQ=NavFrameSDK.getInstance().SQCreate("");
	     return true;
	}
	
	/**
	 * Destroys the search handle before the engine and zeroes both, so later calls see mGIS as 0
	 * and return early.
	 */
	@Override
	public void finalize(){
		NavFrameSDK.getInstance().SQDestroy(mhSQ);
		mhSQ=0;
		NavFrameSDK.getInstance().Destroy(mGIS);
		mGIS=0;
	}
	
	public void setLodcfg(String strPath){
		if(mGIS==0)
			return;
		NavFrameSDK.getInstance().SetLodcfg(mGIS, strPath);
	}
	
	/**
	 * Converts a screen point to coordinates through the engine; returns null when no engine
	 * exists.
	 */
	public LonLat XY2LL(Point pt){
		if(mGIS==0){
			return null;
		}
		LonLat ptll;
		CLonLat pos=NavFrameSDK.getInstance().new CLonLat();
		
		CPoint cpt=NavFrameSDK.getInstance().new CPoint();
		
		cpt.x=pt.x;
		cpt.y=pt.y;
		NavFrameSDK.getInstance().XY2LL(mGIS, cpt, pos);
		ptll=new LonLat();
		ptll.SetLonLat(pos.lon, pos.lat);
		return ptll;
	}
	
    /**
     * Screen position of a coordinate, with iflag passed straight to the engine; fractional pixel
     * values are truncated toward zero by the int casts.
     */
    public Point LL2XY( LonLat ll,int iflag){
    	if(mGIS==0){
			return null;
		}
    	CLonLat ptll=NavFrameSDK.getInstance().new CLonLat();
    	ptll.lon=ll.GetLon();
    	ptll.lat=ll.GetLat();
    	CPoint cpt=NavFrameSDK.getInstance().new CPoint();
    	NavFrameSDK.getInstance().LL2XY(mGIS, ptll, cpt, iflag);
    	Point pt	=	new Point();
    	pt.x=(int)cpt.x;
    	pt.y=(int)cpt.y;
    	return pt;
    }
    
    /**
     * Same as the two-argument form with the flag fixed at 1.
     */
    public Point LL2XY(LonLat ll){
    	if(mGIS==0){
			return null;
		}
    	CLonLat ptll=NavFrameSDK.getInstance().new CLonLat();
    	ptll.lon=ll.GetLon();
    	ptll.lat=ll.GetLat();
    	CPoint cpt=NavFrameSDK.getInstance().new CPoint();
    	NavFrameSDK.getInstance().LL2XY(mGIS, ptll, cpt,1);
    	Point pt	=	new Point();
    	pt.x=(int)cpt.x;
    	pt.y=(int)cpt.y;
    	return pt;
    }
    
    /**
     * Same conversion through the engine's CrLL2XY call, which takes no flag.
     */
    public Point CrLL2XY(LonLat ll){
    	if(mGIS==0){
			return null;
		}
    	CLonLat ptll=NavFrameSDK.getInstance().new CLonLat();
    	ptll.lon=ll.GetLon();
    	ptll.lat=ll.GetLat();
    	CPoint cpt=NavFrameSDK.getInstance().new CPoint();
    	NavFrameSDK.getInstance().CrLL2XY(mGIS, ptll, cpt);
    	Point pt	=	new Point();
    	pt.x=(int)cpt.x;
    	pt.y=(int)cpt.y;
    	return pt;
    }
    
    /**
     * Returns 1 when the center was sent to the engine and 0 when there is no engine or no point.
     */
    public int setMapCenter(LonLat ll){
    	if(mGIS==0 || ll== null)
    		return 0;
    	
    	CLonLat ptll=NavFrameSDK.getInstance().new CLonLat();
    	ptll.lon=ll.GetLon();
    	ptll.lat=ll.GetLat();
        // A longitude of exactly 0 is read as "no position" and replaced by the preview position
        // from system settings, latitude included.
        if(ptll.lon==0)
           {
    		ptll.lon=SystemSetFileHandle.getInstance().getSystemSet().previewLon;
    		ptll.lat=SystemSetFileHandle.getInstance().getSystemSet().previewLat;
           }
    	NavFrameSDK.getInstance().SetMapCenter(mGIS, ptll);
    	return 1;
    }
    
    /**
     * Same 0-longitude fallback as the LonLat overload, but this form has no null case to reject.
     */
    public int setMapCenter(double lon,double lat){
    	if(mGIS==0)
    		return 0;
    	
    	CLonLat ptll=NavFrameSDK.getInstance().new CLonLat();
    	if(lon==0){
    		lon=SystemSetFileHandle.getInstance().getSystemSet().previewLon;
    		lat=SystemSetFileHandle.getInstance().getSystemSet().previewLat;
    	}
    	ptll.lon=lon;
    	ptll.lat=lat;
    	NavFrameSDK.getInstance().SetMapCenter(mGIS, ptll);
    	return 1;
    }
    /**
     * Reads the center back from the engine into a new LonLat; null when there is no engine.
     */
    public LonLat getMapCenter(){
    	if(mGIS==0)
    		return null;
    	CLonLat ptll=NavFrameSDK.getInstance().new CLonLat();
    	NavFrameSDK.getInstance().GetMapCenter(mGIS, ptll);
    	return new LonLat(ptll.lon,ptll.lat);
    }
    /**
     * Pins the given coordinate to the given screen point on the main map; ll and pt must be
     * non-null.
     */
    public boolean setPosition( Point pt,LonLat ll ){
    	if(mGIS==0)
    		return false;
    	CLonLat ptll=NavFrameSDK.getInstance().new CLonLat();
    	ptll.lon=ll.GetLon();
    	ptll.lat=ll.GetLat();
    	CPoint cpt=NavFrameSDK.getInstance().new CPoint();
    	cpt.x=pt.x;
    	cpt.y=pt.y;
    	return  NavFrameSDK.getInstance().SetMapPosition(mGIS, cpt, ptll);
    }
    
    /**
     * Same as setPosition for the second map; this one has no mGIS check.
     */
    public boolean setSecondMapPosition( Point pt,LonLat ll ){
    	CLonLat ptll=NavFrameSDK.getInstance().new CLonLat();
    	ptll.lon=ll.GetLon();
    	ptll.lat=ll.GetLat();
    	CPoint cpt=NavFrameSDK.getInstance().new CPoint();
    	cpt.x=pt.x;
    	cpt.y=pt.y;
    	return  NavFrameSDK.getInstance().SetSecondMapPosition(mGIS, cpt, ptll);
    }
    
    /**
     * Updates the cached rotation and the engine together so getRotation stays in step with the
     * main map.
     */
    public  void setRotation(double angel) {
    	if(mGIS==0)
    		return;
    	mMapRotation = angel;
    	NavFrameSDK.getInstance().Rotate(mGIS, angel);
	}

	/**
	 * mapID 1 is the main map and updates the cache; any other value rotates the second map and
	 * leaves the cache alone.
	 */
	public  void setRotation(double angel, int mapID) {
		if(mGIS==0)
    		return;
		if (mapID == 1) {
			mMapRotation = angel;
			NavFrameSDK.getInstance().Rotate(mGIS, angel);
		} else {
			NavFrameSDK.getInstance().RotateSecondMap(mGIS, angel);
		}
	}
	
	/**
	 * Returns the cached value, not a value read from the engine.
	 */
	public  double getRotation() {
		return mMapRotation;
	}
	
	/**
	 * mapId 1 resizes the main map; any other value resizes the second map.
	 */
	public  void setMapSize(int width, int height, int mapId) {
		if(mGIS==0)
    		return;
		if (mapId == 1) {
			NavFrameSDK.getInstance().SetMapSize(mGIS, width, height);
		} else {
			NavFrameSDK.getInstance().SetSecondMapSize(mGIS, width, height);
		}
	}
	
	public void setMapSize(int width, int height) {
		if(mGIS==0)
    		return;
		NavFrameSDK.getInstance().SetMapSize(mGIS, width, height);
	}
	
	public void setCrMapSize(int width, int height) {
		NavFrameSDK.getInstance().SetCrMapSize(mGIS, width, height);
	}
    
    /**
     * Distance reported by the engine between two coordinates; the callers below treat it as
     * meters and cast it to int for ranks; 0 when there is no engine.
     */
    public double getDistance(LonLat pt1, LonLat pt2) {
	    if(mGIS==0)
    		return 0;
		CLonLat cptll1=NavFrameSDK.getInstance().new CLonLat();
		cptll1.lon=pt1.GetLon();
		cptll1.lat=pt1.GetLat();
		CLonLat cptll2=NavFrameSDK.getInstance().new CLonLat();
		cptll2.lon=pt2.GetLon();
		cptll2.lat=pt2.GetLat();
		return NavFrameSDK.getInstance().GetDistance(mGIS,cptll1, cptll2);
	}
    
    /**
     * Sets the main map's scale directly; any value is accepted, not just the MAPSCALE entries.
     */
    public void setScale( double fixscale) {
    	if(mGIS==0)
    		return;
		NavFrameSDK.getInstance().SetScale(mGIS, fixscale);
	}
    
    public void setScale( double fixscale, int mapId) {
    	if(mGIS==0)
    		return;
		if (mapId == 1) {
			NavFrameSDK.getInstance().SetScale(mGIS, fixscale);
		} else {
			NavFrameSDK.getInstance().SetSecondMapScale(mGIS, fixscale);
		}
	}
    

	/**
	 * Moves to the next larger entry of MAPSCALE. For example, a scale of 300 first fits the entry
	 * 500 at index 4, so index 5 is chosen and the scale becomes 1000; a scale of exactly 500
	 * gives the same result.
	 */
	public boolean onZoomIn() {
		int i=0;
		double scale=getScale();
		// Finds the first table entry not smaller than the current scale.
		for(i=0;i<MAPSCALE.length;i++)
		{
			if(scale<=MAPSCALE[i])
				break;
		}
		// a scale beyond the table counts as the first level
		if(i>=MAPSCALE.length)
			i=0;

		// Already at 400000, the last level, so nothing changes and false tells the caller zoom-in
		// is exhausted.
		if(i>=MAPSCALE.length-1)
			return false;
		// Moves up one level, clamped to the last index.
		if(++i>=MAPSCALE.length-1)
			i=MAPSCALE.length-1;
				
		setScale(MAPSCALE[i]);
		return true;
	}

	/**
	 * Steps down one entry from the first level not smaller than the current scale. For example,
	 * 300 fits 500 at index 4, so the scale becomes 250; a scale of 10 or less stays at 10 because
	 * the index is clamped at 0.
	 */
	public void onZoomOut(){
		int i=0;
		double scale=getScale();
		for(i=0;i<MAPSCALE.length;i++)
		{
			if(scale<=MAPSCALE[i])
				break;
		}
		// Stepping below the first level is clamped to index 0.
		if(--i<0)
			i=0;
		setScale(MAPSCALE[i]);
	}
	
	/**
	 * Returns true only when applying fscale could not change the table level because the scale is
	 * already at an end of MAPSCALE. For example, at 400000 with fscale 2 the target 800000 fits
	 * no entry, nscale stays 14, is nudged to 15, clamped back to 14, and equals the old level, so
	 * the result is true.
	 */
	public boolean checkZoomScale(float fscale){
		int i;
		int nold=0;
		double scale=getScale();
		for(i=0;i<MAPSCALE.length;i++)
		{
			if(scale<=MAPSCALE[i])
				break;
		}
		if(i>=MAPSCALE.length)
			i=0;
		nold=i;
		
		// Default for a target scale larger than every entry.
		int nscale=  MAPSCALE.length-1;

		// Target scale after applying the factor; a factor above 1 means moving toward larger
		// entries.
		scale=getScale()*fscale;
		
		for(i=0;i<MAPSCALE.length;i++)
		{
			if(scale<=MAPSCALE[i]){
				nscale=i;
				break;
			}
		}
		
		// A factor too small to cross a level boundary is still treated as one step in its
		// direction, so only the clamps below can bring nscale back to nold.
		if(nscale==nold){
			if(fscale>1)
				nscale=nold+1;
			else
				nscale=nold-1;
		}
		if(nscale<0)
			nscale=0;
		if(nscale>MAPSCALE.length-1)
			nscale=MAPSCALE.length-1;
		// Any real change of level means the zoom is possible, reported as false.
		if(nscale!=nold)
			return false;
		return true;
	}
	
	/**
	 * Multiplies the scale freely without snapping to MAPSCALE.
	 */
	public void zoomScale(float fscale){
		double scale=getScale()*fscale;
		setScale(scale);
	}

	public boolean rescaleAndTranslateToFit(double minLongitude,
			double minLatitude, double maxLongitude, double maxLatitude) {
		return NavFrameSDK.getInstance().RescaleAndTranslateToFit(mGIS,
				minLongitude, minLatitude, maxLongitude, maxLatitude);
	}
	
	/**
	 * Returns -1 when there is no engine, which callers such as meterDis2Pix pass on into their
	 * own arithmetic.
	 */
	public double getScale(){
		if(mGIS==0)
    		return -1;
		return NavFrameSDK.getInstance().GetScale(mGIS);
	}
	
	public double getScale(int mapId) {
		if (mGIS == 0)
			return -1;
		if (mapId == 1) {
			return NavFrameSDK.getInstance().GetScale(mGIS);
		} else {
			return NavFrameSDK.getInstance().GetSecondMapScale(mGIS);
		}
	}
	/**
	 * Meters represented by the engine's scale bar; -1 without an engine.
	 */
	public int getScaleInMeter(){
		if(mGIS==0)
    		return -1;
		return NavFrameSDK.getInstance().GetScaleInMeter(mGIS);
	}
	
	public int getScaleInMeter(int mapId) {
		if (mGIS == 0)
			return -1;
		if (mapId == 1) {
			return NavFrameSDK.getInstance().GetScaleInMeter(mGIS);
		} else {
			return NavFrameSDK.getInstance().GetSecondMapScaleInMeter(mGIS);
		}
	}
	/**
	 * Maps the scale value onto levels 1 to 19 by descending thresholds. For example, 3000 is
	 * below 3125 but at least 1600, giving level 11; anything from 400000 up gives 19, and no
	 * engine gives 16.
	 */
	public int getScaleLevel(){
		if(mGIS==0)
    		return 16;

		int scalelevel=16;
		double dscale=getScale();
		if(dscale>=400000){
			scalelevel=19;
		}else if(dscale>=200000){
			scalelevel=18;
		}else if(dscale>=100000){
			scalelevel=17;
		}else if(dscale>=50000){
			scalelevel=16;
	    }else if(dscale>=25000){
			scalelevel=15;
		}else if(dscale>=12500){
			scalelevel=14;
		}else if(dscale>=6250){
			scalelevel=13;
		}else if(dscale>=3125){
			scalelevel=12;
		}else if(dscale>=1600){
			scalelevel=11;
		}else if(dscale>=800){
			scalelevel=10;
		}else if(dscale>=400){
			scalelevel=9;
		}else if(dscale>=200){
			scalelevel=8;
		}else if(dscale>=100){
			scalelevel=7;
		}else if(dscale>=50){
			scalelevel=6;
		}else if(dscale>=25){
			scalelevel=5;
		}else if(dscale>=12){
			scalelevel=4;
		}else if(dscale>=6){
			scalelevel=3;
		}else if(dscale>=3){
			scalelevel=2;
		}else{
			scalelevel=1;
	    }
		return scalelevel;
	}
			
	/**
	 * Formats the main map's scale-bar length through getDistanceString.
	 */
	public String getScaleString(){
		return getDistanceString(getScaleInMeter(1));
	}
	public String getScaleString(int mapId){ 
		return getDistanceString(getScaleInMeter(mapId));
	}
	
	/**
	 * Formats meters with integer division. For example, 12345 gives "12 km", 1234 gives 1234/100
	 * = 12 then 12/10 = "1.2 km", and 999 gives "999 m"; a -1 from getScaleInMeter with no engine
	 * gives "-1 m".
	 */
	public String getDistanceString(int distance){
		String sDistance;
		if(distance>=10000)
			sDistance=(distance/1000)+" km";
		else 
		{
			// Between 1000 and 9999 meters one decimal is kept by truncating to hundreds first, so
			// 1999 shows as "1.9 km".
			if(distance>=1000)
				sDistance=(double)(distance/100)/10+" km";
			else{
				sDistance=(distance)+" m";
			}
		}
		return sDistance;
	}
	
	/**
	 * Records the mode before handing it to the engine, so mOldMapViewMode is updated even when
	 * mGIS is 0.
	 */
	public void setMapViewMode(int nmode){
		mOldMapViewMode=nmode;
		NavFrameSDK.getInstance().SetMapViewMode(mGIS, nmode);
	}
	
	/**
	 * Any positive flag switches day mode on for both maps; 0 or a negative value switches it off.
	 */
	public void setDayNight(int nFlag){
		boolean nDayNightOn=false;
		if(nFlag>0)
			nDayNightOn=true;
		NavFrameSDK.getInstance().SetDayNight(mGIS, nDayNightOn);
		NavFrameSDK.getInstance().SetSecondMapDayNight(mGIS, nDayNightOn);
		// Recenters on the preview position from system settings after every day/night change, so
		// calling this also moves the map.
		this.setMapCenter(SystemSetFileHandle.getInstance().getSystemSet().getPreview());
		
	}
	
	/**
	 * Sets the style on both maps and then reapplies the current day/night flag, which also
	 * recenters the map.
	 */
	public void setMapstyle(int nFlag){
		NavFrameSDK.getInstance().SetMapstyle(mGIS, nFlag);
		NavFrameSDK.getInstance().SetSecondMapstyle(mGIS, nFlag);
		// Reapplies the current day/night flag after the style change.
		this.setDayNight(mMapDNState);
	}
	
	public void setRouteDrawMode(int mode){
		if(mGIS==0)
			return;
		NavFrameSDK.getInstance().SetRouteDrawMode(mGIS, mode);
	}
	
	/**
	 * Stores the flag first so the setDayNight call and later setMapstyle calls use the same
	 * value.
	 */
	public void setDNMode(int n){
		mMapDNState=n;
		this.setDayNight(mMapDNState);
	}
	
	public int getDNMode(){
		return mMapDNState;
	}
	
	/**
	 * Sunrise and sunset as "HH:mm" strings, computed on the first getDNState call and reused
	 * afterwards.
	 */
	String  mSunriseTime="";
	String mSunsetTime="";
	/**
	 * True between sunrise and sunset at the preview position. Times are compared as zero-padded
	 * "HH:mm" strings, so string order equals time order; for example "07:05" is at least "06:00"
	 * and below "18:00", giving day.
	 */
	@SuppressLint("SimpleDateFormat")
	public boolean getDNState(){
		boolean dns=true;
		SimpleDateFormat formatter = new SimpleDateFormat ("HH:mm");
		Date curDate = new Date(System.currentTimeMillis());
		// Current local time in the same format as the stored sunrise and sunset, so the string
		// comparisons below line up.
		String curtime=formatter.format(curDate);
		// The fields start as the literal "", so this reference comparison holds only until the
		// first computation replaces them.
		if(mSunriseTime=="")
			mSunriseTime=getSunriseTime();
		if(mSunsetTime=="")
			mSunsetTime=getSunsetTime();
		
		// The sunrise minute itself counts as day and the sunset minute as night.
		if(curtime.compareToIgnoreCase(mSunriseTime)>=0 && curtime.compareToIgnoreCase(mSunsetTime)<0)
			dns=true;
		else 
			 dns=false;
			
		return dns;
	}
	
	/**
	 * Sets day (1) or night (0) from the clock and only calls setDayNight when the value changes,
	 * so the map is not recentred on every check.
	 */
	public   void checkDNMode(){
		int n=mMapDNState;
		if(getDNState())
			n=1;
		else 
			n=0;
		
		// Unchanged state skips setDayNight and its recentering.
		if(mMapDNState!=n){
			mMapDNState=n;
			setDayNight(mMapDNState);
		}
	}

	/**
	 * Passes the flag to the engine's DrawPoint call.
	 */
	public void drawPOI( boolean bFlag){
		if(mGIS==0)
			return;
		NavFrameSDK.getInstance().DrawPoint(mGIS, bFlag);
	}
	
	/**
	 * Passes the point array, start index, point count, color and width straight to the engine.
	 */
	public void addPoly(CLonLat[] polyPts, int dwPtStartIdx, int dwPtCount, int dwColor, int dwLineWidth){
		if(mGIS==0)
			return;
		NavFrameSDK.getInstance().AddPoly(mGIS, polyPts, dwPtStartIdx, dwPtCount, dwColor, dwLineWidth);
	}
	
	public void clearPoly(){
		if(mGIS==0)
    		return;
		NavFrameSDK.getInstance().ClearPoly(mGIS);
	}

	
	/**
	 * Draws the main map through the engine into the caller's byte array.
	 */
	public void drawMap(byte[] arry){
		if(mGIS==0)
			return;
		NavFrameSDK.getInstance().Draw(mGIS, arry);
	}
	
	/**
	 * iFlag 1 draws the main map; any other value draws the second map.
	 */
	public void drawMap(int iFlag, byte[] arry) {
		if (mGIS == 0)
			return;
		if (iFlag == 1) {
			NavFrameSDK.getInstance().Draw(mGIS, arry);
		} else {
			NavFrameSDK.getInstance().DrawSecondMap(mGIS, arry);
		}
	}
	
	/**
	 * Draws through the engine's DrawCr call and returns its result; false without an engine.
	 */
	public boolean drawCrMap(byte[] arry){
		if(mGIS==0)
			return false;
		return NavFrameSDK.getInstance().DrawCr(mGIS, arry);
	}
	
	/**
	 * Shifts the map by the given screen offsets.
	 */
	public void moveMap(int dx,int dy){
		if(mGIS==0)
			return;
		NavFrameSDK.getInstance().MoveMap(mGIS, dx, dy);
	}
	
	/**
	 * Only ends the current POI iteration; it touches no other state.
	 */
	public void clearSMFbuffer(){
		finishGetPOI();
	}
	
	/**
	 * Creates default settings on first use and returns the same instance afterwards; the defaults
	 * are not sent to the engine until setNavSetting is called.
	 */
	public  NavSetting getNavSetting() {
		if (null == mNavSetting) {
		      mNavSetting = NavFrameSDK.getInstance().new NavSetting();
		      mNavSetting.hw = 120;
		      mNavSetting.gd = 80;
		      mNavSetting.pm = 80;
		      mNavSetting.drawRoute = true;
		      mNavSetting.drawRouteTMC = true;
		      mNavSetting.alertOverSpeed = true;
		      mNavSetting.recal = true;
		      mNavSetting.novice = true;
		}
		return mNavSetting;
	}

	/**
	 * Without an engine the settings are neither stored nor applied.
	 */
	public void setNavSetting(NavSetting navsetting) {
		if(mGIS==0)
			return;
		this.mNavSetting = navsetting;
		NavFrameSDK.getInstance().SetNavSetting(mGIS, navsetting);
	}
	
	/**
	 * Stores the option before sending it, so isCarRouteOption reflects the last option sent even
	 * if the engine rejects it.
	 */
	public  boolean setRouteOption(RouteOption pOption) {
		if(mGIS==0)
			return false;
		mRouteOption=pOption;
		return NavFrameSDK.getInstance().SetRouteOption(mGIS,
				pOption);
	}

	/**
	 * Reports whether the last stored option asks for the fastest route; car options set it and
	 * the walk option clears it.
	 */
	public boolean isCarRouteOption() {
		return mRouteOption.bFastest;

	}

	/**
	 * Same as setCarRouteOption except that turn limits are off.
	 */
	public void setCarRouteOptionNoLimit() {
		RouteOption pOption = NavFrameSDK.getInstance().new RouteOption();
		pOption.bFastest = true;
		pOption.bHighway = true;
		pOption.bToll = false;
		pOption.bTurnLimit = false;
		pOption.bFerry = true;
		pOption.bMetro = false;
		setRouteOption(pOption);
	}

	/**
	 * Car profile: fastest, highways and ferries allowed, tolls and metro excluded, turn limits
	 * honored.
	 */
	public  void setCarRouteOption() {
		RouteOption pOption = NavFrameSDK.getInstance().new RouteOption();
		pOption.bFastest = true;
		pOption.bHighway = true;
		pOption.bToll = false;
		pOption.bTurnLimit = true;
		pOption.bFerry = true;
		pOption.bMetro = false;
		setRouteOption(pOption);
	}
	
	/**
	 * Walk profile: not fastest, no highways, tolls and ferries allowed, no turn limits.
	 */
	public void setWalkRouteOption() {
		RouteOption pOption = NavFrameSDK.getInstance().new RouteOption();
		pOption.bFastest = false;
		pOption.bHighway = false;
		pOption.bToll = true;
		pOption.bTurnLimit = false;
		pOption.bFerry = true;
		pOption.bMetro = false;
		setRouteOption(pOption);
	}
	
	/**
	 * Writes the visible area's corners into the caller's two objects; with no engine they are
	 * left unchanged.
	 */
	public void getMapViewExtent(LonLat minPt, LonLat maxPt){
		if(mGIS==0)
			return;
		CLonLat cminPt=NavFrameSDK.getInstance().new CLonLat();
		CLonLat cmaxPt=NavFrameSDK.getInstance().new CLonLat();
	    NavFrameSDK.getInstance().GetMapViewExtent(mGIS, cminPt, cmaxPt);
	    minPt.SetLonLat(cminPt.lon, cminPt.lat);
	    maxPt.SetLonLat(cmaxPt.lon, cmaxPt.lat);
	}
	
	/**
	 * Fills the caller's object with length data for the current path; byTMC is passed to the
	 * engine unchanged.
	 */
	public boolean getCurPathLengthInfo(PathLengthInfo ptThInfo, boolean byTMC){
		if(mGIS==0)
			return false;
		return NavFrameSDK.getInstance().GetCurPathLengthInfo(mGIS, ptThInfo, byTMC);
	}
	
	/**
	 * Fills the caller's object for the alternative path at index.
	 */
	public boolean getMultiPathLengthInfo(int index, PathLengthInfo mPathInfo) {
		if (mGIS == 0)
			return false;
		return NavFrameSDK.getInstance().GetMultiPathLengthInfo(mGIS, index,
				mPathInfo);
	}
	
	/**
	 * Chooses one of the alternative paths; both flags are passed to the engine unchanged.
	 */
	public boolean selectPath(int select, boolean fromSrv,boolean fromCurPath) {
		if(mGIS==0)
    		return false;
		return NavFrameSDK.getInstance().SelectMultiPath(mGIS, select, fromSrv,fromCurPath);
	}
	
	/**
	 * Keeps the start and destinations so showFullPath can frame them before a path exists, then
	 * returns the engine's route result.
	 */
	public int route(NavStart mNavstart,
			NavDest[] poanavDest,RouteErrorInfo errorInfo){
		// Stored before routing, so they are kept even when routing fails.
		this.mNavStart=mNavstart;
		this.mNavDest=poanavDest;
		RouteErrorInfo einfo=NavFrameSDK.getInstance().new RouteErrorInfo();
		return NavFrameSDK.getInstance().Route(mGIS, mNavstart, poanavDest, errorInfo != null ? errorInfo : einfo);
	}
	
	/**
	 * Marks the start as unset; showFullPath then frames from its fallback point instead of this
	 * start.
	 */
	public void clearNavStart(){
		mNavStart.pos.lon=0;
		mNavStart.name="";
		mNavStart.eid=0;
	}
	/**
	 * Frames the whole route: the box of all turn points if the engine has them, otherwise the
	 * start (or lon/lat when the start is unset) plus every destination; it returns without moving
	 * the map when there is neither a path nor destinations.
	 */
	public void showFullPath(double lon,double lat){
		CLonLat[] turnPts=getAllTurnPts();
		// Sentinels outside valid coordinate ranges, so the first point replaces them.
		double maxlon=-1000;
		double maxlat=-1000;
		double minlon=10000;
		double minlat=10000;
		long length;
		if(turnPts==null){
			// A 0 longitude means clearNavStart ran or no start was set, so the caller's position
			// is used.
			if(mNavStart.pos.lon==0){
				minlon=lon;
				minlat=lat;
				maxlon=lon;
				maxlat=lat;
			}else{
				minlon=mNavStart.pos.lon;
				minlat=mNavStart.pos.lat;
				maxlon=mNavStart.pos.lon;
				maxlat=mNavStart.pos.lat;
			}
			
			if(mNavDest==null){
				return;
			}
			length = mNavDest.length;
			for (int i=0; i<length; i++) {
				if (mNavDest[i].pos.lon < minlon) minlon = mNavDest[i].pos.lon;
				if (mNavDest[i].pos.lat < minlat) minlat = mNavDest[i].pos.lat;
				if (mNavDest[i].pos.lon > maxlon) maxlon = mNavDest[i].pos.lon;
				if (mNavDest[i].pos.lat > maxlat) maxlat = mNavDest[i].pos.lat;
				
			}
		}else{
		length = turnPts.length;
		for (int i=0; i<length; i++) {
			if (turnPts[i].lon < minlon) minlon = turnPts[i].lon;
			if (turnPts[i].lat < minlat) minlat = turnPts[i].lat;
			if (turnPts[i].lon > maxlon) maxlon = turnPts[i].lon;
			if (turnPts[i].lat > maxlat) maxlat = turnPts[i].lat;
		}
		}
		// Centers on the box midpoint, then picks a scale from the box diagonal.
		setMapCenter(new LonLat((maxlon + minlon)/2, (maxlat + minlat)/2));
        double dst = getDistance(new LonLat(minlon,minlat), new LonLat(maxlon, maxlat));
        // Shorter diagonals get larger scale values, which show a smaller area. For example, a
        // 3000 m diagonal falls under 4000 and sets 10000; 300 km falls through to 50.
        if(dst<500){
        	setScale(100000);
        }else if(dst<1000){
        	setScale(50000);
        }else if(dst<2000){
        	setScale(25000);
        }else if(dst<4000){
        	setScale(10000);
        }else if(dst<8000){
        	setScale(5000);
        }else if(dst<16000){
        	setScale(2500);
        }else if(dst<32000){
        	setScale(1000);
        }else if(dst<64000){
        	setScale(500);
        }else if(dst<128000){
        	setScale(250);
        }else if(dst<256000){
	     setScale(125);
        }else{
	      setScale(50);
        }
	}
	
	/**
	 * Returns the engine's result for a distance in meters.
	 */
	public int  blockAtDistance(double meterDist){
		return NavFrameSDK.getInstance().BlockAtDistance(mGIS, meterDist);
    }
	
	/**
	 * Asks the engine to route again; the flag is passed unchanged.
	 */
	public int reroute(boolean offroute){
		return NavFrameSDK.getInstance().Reroute(mGIS, offroute);
	}

	
	/**
	 * Removes the current route from the engine; mNavStart and mNavDest are kept.
	 */
	public void clearRoute(){
		if(mGIS==0)
    		return;
		NavFrameSDK.getInstance().ClearRoute(mGIS);
	}
	
	 public void clearMultiRoute(){
		 if(mGIS==0)
	    		return;
		 NavFrameSDK.getInstance().ClearMultiRoute(mGIS);
	 }
	 
	 public int getRoutingProcess(){
		 if(mGIS==0)
	    		return	-1;
		 return NavFrameSDK.getInstance().GetRoutingProcess(mGIS);
	 }
	
    /**
     * All points of the current route as returned by the engine.
     */
    public  CLonLat[] getRouteAllPts() { 
        return NavFrameSDK.getInstance().GetRouteAllPts(mGIS);
     }
    /**
     * Must run before getNextSimuData so simulation starts from the route's beginning.
     */
    public void initPathSimu() {
        NavFrameSDK.getInstance().InitPathSimu(mGIS);
     }
    

    /**
     * Advances the simulation at the given speed and writes the next position into navPos; false
     * ends the sequence.
     */
    public  boolean getNextSimuData(NavPosition navPos, int vel) {
        return NavFrameSDK.getInstance().GetNextSimuData(mGIS, navPos, vel);
     }
	
	 
	/**
	 * Turn points of the current route; showFullPath treats a null result as no path.
	 */
	public CLonLat[] getAllTurnPts(){
		return NavFrameSDK.getInstance().GetAllTurnPts(mGIS);
	}
	public CLonLat[] getPathPts(){
		return NavFrameSDK.getInstance().GetPathTurnPts(mGIS, true);
	}
	 /**
	  * Adds or removes a blocked edge identified by a point and an integer, as the engine defines
	  * them; clearBlockEdge removes them all.
	  */
	 public boolean addBlockEdge(CLonLat p1, int s1)
	  {
		 return NavFrameSDK.getInstance().AddBlockEdge(mGIS, p1, s1);
	  }
	 public boolean removeBlockEdge(CLonLat p1, int s1)
	  {
		 return NavFrameSDK.getInstance().RemoveBlockEdge(mGIS, p1, s1);
	  }
	 public void clearBlockEdge(){
		 NavFrameSDK.getInstance().ClearBlockEdge(mGIS);
	 }
	 public void setCoutryId(String countryId){
		 NavFrameSDK.getInstance().SetCoutryId(mGIS, countryId);
	 }

	 
	 /**
	  * Synchronized so position updates from different threads reach the engine one at a time; the
	  * engine writes the snapped position and navigation info into the caller's objects.
	  */
	 public synchronized SDCurPosStates UpdatePosition(NavPosition curPos,
				NavPosition snappedPos, NavInfo navInf) {
		return NavFrameSDK.getInstance().UpdatePosition(mGIS, curPos,
				snappedPos, navInf);
	}
	 
	 /**
	  * Looks up the area at a point and turns its axid into an id by appending "00" and parsing as
	  * hexadecimal. For example, axid 12 becomes "1200", which is 0x1200 = 4608; when no area is
	  * found axid stays 0 and the result is 0.
	  */
	 private int getAdaId(CLonLat lonLat) {
			AreaDescription areaInfo = NavFrameSDK.getInstance().new AreaDescription();
			areaInfo.axid = 0;
			if (false == this.getAreaByPoint(lonLat, areaInfo)) {
				areaInfo.axid = 0;
			}
			// axid is written as a decimal string but then read as hexadecimal digits.
			String tempAdaid = Integer.toString(areaInfo.axid) + "00";
			return Integer.parseInt(tempAdaid, 16);
		}
	 
	 /**
	  * Starts iterating turn and guidance entries; nextTurnAndGuid fills one entry per call until
	  * it returns false, and finishTurnAndGuid ends the iteration.
	  */
	 public boolean prepareTurnAndGuid(){
		 return  NavFrameSDK.getInstance().PrepareTurnAndGuid(mGIS);
	 }
	 public int prepareCurTurnAndGuid() {
			return NavFrameSDK.getInstance().PrepareCurTurnAndGuid(mGIS);
		}

		/**
		 * Fills the three caller objects with the next entry.
		 */
		public boolean nextTurnAndGuid(TurnInfo turnInfo, GuideInfo guideInfo,
				CLonLat groupPos) {
			return NavFrameSDK.getInstance().NextTurnAndGuid(mGIS, turnInfo,
					guideInfo, groupPos);
		}
		
		public void finishTurnAndGuid()
		{
			 NavFrameSDK.getInstance().FinishTurnAndGuid(mGIS);
		}

		  /**
		   * Root area id; prepareChildAda, getNextChildAda and finishGetNextChildAda walk the
		   * children of an area in that order.
		   */
		  public synchronized long getRootAda()
		  {
		    return NavFrameSDK.getInstance().GetRootAda(mGIS);
		  }
		  
		  /**
		   * Only axid is passed to the engine.
		   */
		  public synchronized int prepareChildAda(int bHasChild, long axid)
		  {
		    return NavFrameSDK.getInstance().PrepareChildAda(mGIS, axid);
		  }

		  /**
		   * Fills pAreaDesc and pos for the child at nIdx of area axid.
		   */
		  public synchronized boolean getNextChildAda(int nIdx, long axid, AreaDescription pAreaDesc, CLonLat pos)
		  {
		    return NavFrameSDK.getInstance().GetNextChildAda(mGIS, nIdx, axid, pAreaDesc, pos);
		  }

		  public synchronized void finishGetNextChildAda(int tt)
		  {
			  NavFrameSDK.getInstance().FinishGetNextChildAda(mGIS, tt);
		  }

		  /**
		   * Fills pAreaDesc for the area at p1 within axid.
		   */
		  public synchronized boolean GetLLAda(CLonLat p1, long axid, AreaDescription pAreaDesc)
		  {
		    return NavFrameSDK.getInstance().GetLLAda(mGIS, p1, axid, pAreaDesc);
		  }
		  
		  public synchronized boolean IsLLInAda(CLonLat p1, long axid)
		  {
		    return NavFrameSDK.getInstance().IsLLInAda(mGIS, p1, axid);
		  }
	  
		  /**
		   * Starts a POI search around p1 within dbrange, filtered by type code and keyword;
		   * results are read with getNextPOI and the search must be closed with finishGetPOI. Each
		   * call takes the lock on its own, so a whole prepare–next–finish sequence is not atomic.
		   */
		  public synchronized boolean preparePOIByPoint(CLonLat p1, String sztpcode, String szKw, double dbrange)
		  {
			  boolean bStart=false;
			// Any exception from the engine is turned into false, so callers treat it like an
			// empty search.
			try {
				bStart = NavFrameSDK.getInstance().PreparePOIByPoint(mGIS, p1,
						sztpcode, szKw, dbrange);
			} catch (Exception e) {
				return false;
			}
			return bStart;
		  }
		  
		  public synchronized boolean preparePOIByRect(CLonLat p1, CLonLat p2, String szKw)
		  {
		    return NavFrameSDK.getInstance().PreparePOIByRect(mGIS, p1, p2, szKw);
		  }
		  
		  public synchronized boolean preparePOIByName(String poiName, long axid, String msg)
		  {
		    return NavFrameSDK.getInstance().PreparePOIByName(mGIS, poiName, axid, msg);
		  }
		  
		  /**
		   * Fills the caller's object with the next result; false when none are left.
		   */
		  public synchronized boolean getNextPOI(POIDescription pPOIDes)
		  {
		    return NavFrameSDK.getInstance().GetNextPOI(mGIS, pPOIDes);
		  }
		  
		  /**
		   * Ends the POI iteration; the helpers below call it even when prepare failed.
		   */
		  public synchronized void finishGetPOI()
		  {
			  NavFrameSDK.getInstance().FinishGetPOI(mGIS);
		  }
	  
		  /**
		   * Road searches follow the same prepare, getNextRoad, finishGetRoad sequence as POI
		   * searches.
		   */
		  public synchronized boolean prepareRoadByPoint(CLonLat p1, double dbRange)
		  {
		    return NavFrameSDK.getInstance().PrepareRoadByPoint(mGIS, p1, dbRange);
		  }
		  
		  public synchronized boolean prepareRoadByName(String roadName, long axid)
		  {
		    return NavFrameSDK.getInstance().PrepareRoadByName(mGIS, roadName, axid);
		  }
		  
		  public synchronized boolean getNextRoad( RoadDescription pRoadDesc)
		  {
		    return NavFrameSDK.getInstance().GetNextRoad(mGIS, pRoadDesc);
		  }
		  
		  public synchronized void finishGetRoad()
		  {
			  NavFrameSDK.getInstance().FinishGetRoad(mGIS);
		  }
	  
		  /**
		   * Looks up the area at p1 and shortens its name to one part: the city when it has more
		   * than one character, otherwise the province. For example "A;BC" becomes "BC", and "A;B"
		   * becomes "A".
		   */
		  public synchronized boolean getAreaByPoint(CLonLat p1,  AreaDescription pAreaDesc)
		  {
			boolean flag = NavFrameSDK.getInstance().GetAreaByPoint(mGIS, p1, pAreaDesc);
			String[] namerage=pAreaDesc.name.split(";");
			String province="",city="";
			// the name is "province;city"; only the first two parts are used
			for(int i=0;i<namerage.length && i<2;i++)
			{
				if(i==0)
					province=namerage[i];
				else
					city=namerage[i];
			}
			// A one-character or missing city falls back to the province, which is "" when the
			// name was empty.
			if(city.length()>1)
				pAreaDesc.name=city;
			else
				pAreaDesc.name=province;
		    return flag;
		  }
		  	  
		  /**
		   * City search on the search handle; results are read by index with getResultCity.
		   */
		  public synchronized boolean startQueryCity(final String expression,
					final int _maxIds, final int _flags) {
				return NavFrameSDK.getInstance().SQStartQueryCity(mhSQ, expression, _maxIds,
						_flags);
			}

		  public synchronized boolean getResultCity(final int count, 
					NavFrameSDK.AreaDescription area) {
				 return NavFrameSDK.getInstance().SQGetResultCity(mhSQ, count, area);
			}
		  
		  /**
		   * Starts a POI search on the search handle for non-Latin input; this one is not
		   * synchronized, unlike startQueryPOI.
		   */
		  public boolean startQueryPOIHanzi(String keyword, int _maxIds, int _flags)
		  {
			
			return NavFrameSDK.getInstance().SQStartQueryPOIHanzi(mhSQ, keyword, _maxIds, _flags);
		  }
		  
		  
		  /**
		   * Starts a POI search on the search handle for Latin input; getResultPOI reads results
		   * by index.
		   */
		  public synchronized boolean startQueryPOI(String keyword, int maxIds, int flags) {
				return NavFrameSDK.getInstance().SQStartQueryPOI(mhSQ,keyword, maxIds,
						flags);
			}
		  
		  /**
		   * Fills pPOIDes with the result at index count; false when the index is past the
		   * results.
		   */
		  public synchronized boolean getResultPOI(POIDescription pPOIDes, int count) {
				return NavFrameSDK.getInstance().SQGetResultPOI(mhSQ,pPOIDes, count);
			}
	  
		/**
		 * Describes a position by the first POI within 10 of it, else the first named road within
		 * 50, else a fixed prefix with the coordinates printed as floats.
		 */
		public String  getposInfo(LonLat position) {
			CLonLat poslonLat=NavFrameSDK.getInstance().new CLonLat();
			poslonLat.lon = position.GetLon();
			poslonLat.lat = position.GetLat();
			String strposinfo = "";
			POIDescription pPOIDes=NavFrameSDK.getInstance().new POIDescription();
			 // Takes only the first POI of any type; its name decides the answer if it has more
			 // than one character.
			 if (preparePOIByPoint(poslonLat,"All POI", "", 10)){
					if (getNextPOI(pPOIDes))
						strposinfo = pPOIDes.name;
				}
			 // Closed whether or not the search started, before the road search begins.
			 finishGetPOI();
			 // A one-character or empty name counts as no answer.
			 if (strposinfo.length() > 1)
					return strposinfo;
	  
			 RoadDescription pRoadDesc=NavFrameSDK.getInstance().new RoadDescription();
			 // Uses the first road whose name is non-null, which may still be empty, in which case
			 // the coordinate text is used.
			 if(prepareRoadByPoint(poslonLat,50)){
				 while (getNextRoad(pRoadDesc)) {
						if (pRoadDesc.name != null){
							strposinfo = pRoadDesc.name;
							break;
						}
					}
			 }  
			  finishGetRoad();
			  if (strposinfo.length() > 1)
					return strposinfo;
			  
				strposinfo = "您的位置-"+(float)poslonLat.lon+ " " +(float)poslonLat.lat;
			return strposinfo;
	  }
		
		/**
		 * Name of the first road within 10 of the position, with each "*" shown as a space; ""
		 * when none has a non-null name.
		 */
		public String  getRoadnamebypos(LonLat position) {
			CLonLat poslonLat=NavFrameSDK.getInstance().new CLonLat();
			poslonLat.lon = position.GetLon();
			poslonLat.lat = position.GetLat();
			String strposinfo = "";
			RoadDescription pRoadDesc=NavFrameSDK.getInstance().new RoadDescription();
			 if(prepareRoadByPoint(poslonLat,10)){
				 while (getNextRoad(pRoadDesc)) {
						if (pRoadDesc.name != null){
							strposinfo = pRoadDesc.name;
							strposinfo=strposinfo.replace("*", " ");
							break;
						}
					}
			 }  
			 finishGetRoad();
			 return strposinfo;
		}
	  
		
		/**
		 * Runs a search-handle POI query with an empty keyword, ada_code as the second argument
		 * and 35 as flags, then asks the engine for the city id at the first result's position;
		 * exceptions are swallowed, so a failed query uses the position left in a fresh
		 * POIDescription.
		 */
		public  synchronized long getAdaId(int ada_code) {
			POIDescription  poiDescription=NavFrameSDK.getInstance().new POIDescription();
			try{
				if(startQueryPOIHanzi("", ada_code, 35)){
					getResultPOI(poiDescription, 0);
				}
			}catch(Exception e){
					
			}
			// The city id comes from the first result's coordinates, not from ada_code directly.
			return NavFrameSDK.getInstance().GetCityAdaID(mGIS, poiDescription.position.lon, poiDescription.position.lat);
		}
		
		/**
		 * City id at the given coordinates, straight from the engine.
		 */
		public  synchronized long getAdaId(double lon, double lat) {		
			return NavFrameSDK.getInstance().GetCityAdaID(mGIS, lon, lat);
		}
				
		/**
		 * City name at the current map center, "" when no area is found.
		 */
		public synchronized String getposCityInfo() {
			CLonLat pos=NavFrameSDK.getInstance().new CLonLat();
			NavFrameSDK.getInstance().GetMapCenter(mGIS, pos);
		  	AreaDescription pAreaDesc=NavFrameSDK.getInstance().new AreaDescription();
		  	boolean bflag=getAreaByPoint(pos, pAreaDesc);
			String strcityname="";
			if(bflag){
			    strcityname=	pAreaDesc.name.replace(";", "");
			}
		  	return strcityname;
		  }
		/**
		 * City name at the given coordinates; getAreaByPoint has already reduced the name to a
		 * single part.
		 */
		public synchronized String getposCityInfo(double lon, double lat) {
			CLonLat pos=NavFrameSDK.getInstance().new CLonLat();
			pos.lon = lon;
			pos.lat = lat;
		  	AreaDescription pAreaDesc=NavFrameSDK.getInstance().new AreaDescription();
		  	boolean bflag=getAreaByPoint(pos, pAreaDesc);
			String strcityname="";
			if(bflag){
			    strcityname=	pAreaDesc.name.replace(";", " ");
			}
		  	return strcityname;
		  }
		
	  	
	  	/**
	  	 * Marks the park center invalid and empties the list, so the next valid point always
	  	 * triggers a new search.
	  	 */
	  	public void removePark(){
	  		mParkCenter=new LonLat();
	  		mParkCenter.SetInvalid();
	  		mParkList.clear();
	  	}
	  	
	  	/**
	  	 * Fills mParkList with up to five POIs of the given type within 500 of ll, nearest first;
	  	 * an invalid point clears the list and returns false, and no engine returns false without
	  	 * change.
	  	 */
	  	public boolean setNearPark(LonLat ll){
	  		if(mGIS==0)
	  			return false;
	  		if (!ll.IsValid()){
	  			removePark();
	  			return false;
	  		}
			// Reference comparison: passing the same LonLat object again skips the search, but an
			// equal copy searches again.
			if (mParkCenter != ll) {
				mParkCenter = ll;
				mParkList.clear();
				ArrayList<POIDescription> tppoi = new ArrayList<POIDescription>();
				CLonLat clonlat = NavFrameSDK.getInstance().new CLonLat();
				clonlat.lon = mParkCenter.GetLon();
				clonlat.lat = mParkCenter.GetLat();
		  			
				 // Searches for one fixed POI type string within 500 of the center.
				 if (preparePOIByPoint(clonlat,"52.停车场", "", 500)) {
					 while (true) {
						POIDescription pPOIDes=NavFrameSDK.getInstance().new POIDescription();
						 
						if (!getNextPOI(pPOIDes))
							break;
						LonLat poiLonlonlat = new LonLat(pPOIDes.position.lon, pPOIDes.position.lat);
						// Rank is the distance in whole units from the center, so the shared
						// comparator puts the nearest first.
						pPOIDes.rank=(int)getDistance(mParkCenter, poiLonlonlat);
					    tppoi.add(pPOIDes);
					}
				}
				  	
				 if(tppoi.size() > 0){
					 Collections.sort(tppoi, poiResultFunc);
				 }
					int count = 0;
					for(int j=0;j<tppoi.size();j++){
						POIDescription mptdc=tppoi.get(j);
						count++;
						mParkList.add(mptdc); 
						// Keeps only the five nearest.
						if (count >= 5)
							break;
					}
				 	 
				 // Closes the search even when prepare failed.
				 finishGetPOI();
				 return true;
				}
			return true;
	  	}
	  	
	  	/**
	  	 * Builds a list describing what is at ll: nearby POIs ranked by distance and grade, else
	  	 * road names at that point, else one placeholder, so the result is empty only when ll is
	  	 * null. bzoom selects a range tied to the current scale and a single road lookup.
	  	 */
	  	public ArrayList<POIDescription> getNearPoi(LonLat ll,boolean bzoom){
	  		ArrayList<POIDescription> result=new ArrayList<POIDescription>();
	  		ArrayList<POIDescription> tppoi = new ArrayList<POIDescription>();
	  		if(ll==null)
				return result;
			CLonLat sptdc;
			CLonLat ptlonlat;
		    sptdc = NavFrameSDK.getInstance().new CLonLat();
			sptdc.lon = ll.GetLon();
			sptdc.lat = ll.GetLat();
			ptlonlat= NavFrameSDK.getInstance().new CLonLat();
			ptlonlat.lon = ll.GetLon();
			ptlonlat.lat = ll.GetLat();
			
			int irang=0;
			// Half the scale bar length; with bzoom the POI range is this value capped at 50,
			// otherwise a fixed 60.
			int scale=getScaleInMeter()/2;
			if(bzoom )
				irang=scale>=50?50:scale;
			else 
				irang=60;
			// Every POI type in range is read; entries are filtered by their pcode bytes before
			// ranking.
			if (this.preparePOIByPoint(ptlonlat,"All POI", "", irang)) {
				while (true) {
					POIDescription pPOIDes=NavFrameSDK.getInstance().new POIDescription();
					if (!this.getNextPOI(pPOIDes))
						break;
				    LonLat poiLonlonlat = new LonLat();
				    poiLonlonlat.SetLonLat(pPOIDes.position.lon, pPOIDes.position.lat);
				    String strTp = "";
				    String strTPgrade = "";
				    try { 
				    	// Byte 6 of pcode holds one grade digit and bytes 0 to 3 hold the type
				    	// prefix, both read as GBK text.
				    	strTPgrade=new String(pPOIDes.pcode,6,1,"gbk");
				    	strTp=new String(pPOIDes.pcode,0,4,"gbk");
				    	String strrd=new String(pPOIDes.pcode,"gbk");
				    } catch (UnsupportedEncodingException e) {
				    		e.printStackTrace();
				    }
				    // A positive byte 9 or a type prefix containing "P9" drops the POI.
				    byte grade=pPOIDes.pcode[9];
					if( grade >0 || (strTp.contains("P9")))
						continue;
					// Within 10 units the grade decides the order and distance breaks ties;
					// farther POIs are ranked purely by distance and always after all close ones.
					// For example, grade 3 at 5 units gives 305, while anything at 12 gives
					// 120000.
					int imeter=(int)getDistance(ll, poiLonlonlat);
					if(imeter>10)
						pPOIDes.rank=10000*imeter;
					else 
					   pPOIDes.rank=100*Integer.parseInt(strTPgrade)+imeter;
					tppoi.add(pPOIDes);
				}	
				if(tppoi.size() > 0)
					Collections.sort(tppoi, poiResultFunc);
			}
			finishGetPOI();
			// Road search ranges used when no POI was found.
			ArrayList<Integer> sgr=new ArrayList<Integer>();
		    sgr.add(5);
		    sgr.add(10);
		    sgr.add(20);
		    sgr.add(30);
		    sgr.add(50);
			sgr.add(100);
			sgr.add(200);
			sgr.add(500);
			sgr.add(600);
			int igr=-1;
			// With bzoom the road search uses the smallest range, 5.
			if(bzoom){
				irang=sgr.get(0);
				igr=0;
			}
			// no POI found: fall back to nearby roads, widening the range step by step
			if (tppoi.size() < 1) {
				while (true) {
					RoadDescription pRoadDesc=NavFrameSDK.getInstance().new RoadDescription();
					if (this.prepareRoadByPoint(ptlonlat, irang)) {
						while (this.getNextRoad(pRoadDesc)) {
							POIDescription mptdc= NavFrameSDK.getInstance().new POIDescription();
							mptdc.name = pRoadDesc.name;
							// Road names show "*" as a space, and names shorter than three
							// characters are blanked.
							mptdc.name=mptdc.name.replace("*", " ");
							if(mptdc.name.length()<3)
								mptdc.name="";
							// Roads found beyond range 50 get a fixed suffix appended to their
							// name.
							if(irang>50)
							{
								mptdc.name +="(附近)";
							}
							// Every road entry uses the query point as its position, since roads
							// have no single point.
							mptdc.position = ptlonlat;
							tppoi.add(mptdc);
						}
					}
					finishGetRoad();
					// With bzoom all roads found at range 5 are returned, unsorted by distance.
					if (bzoom)
						break;
					// Without bzoom only the first road after sorting is kept.
					if (tppoi.size() > 0) {
						Collections.sort(tppoi, poiResultFunc);
						POIDescription mptdc = tppoi.get(0);
						tppoi.clear();
						tppoi.add(mptdc);
						break;
					} else {
						if (irang > 500)
							break; else if (igr >= sgr.size() - 1)
							break;
						igr++;
						irang = sgr.get(igr);
					}
				}
			}
			// Placeholder of three spaces at the query point, so callers always get one entry for
			// a non-null ll.
			if (tppoi.size() < 1) {
				POIDescription mptdc= NavFrameSDK.getInstance().new POIDescription();
				mptdc.name = "" + "   ";
				mptdc.position = ptlonlat;
				tppoi.add(mptdc);
			}
	  		
			for(int i=0;i<tppoi.size();i++)
			{
				POIDescription cpdes=tppoi.get(i);
				result.add(cpdes);
			}
	  			
			return result;
	  		
          }
	  	
	  	/**
	  	 * Name of the first road within 20 whose name has more than two characters, with "*" shown
	  	 * as a space; "" when none qualifies.
	  	 */
	  	public synchronized String getNearRoadName(LonLat ll){
	  		String strposinfo="";
			CLonLat poslonLat=NavFrameSDK.getInstance().new CLonLat();
	  			
	  		poslonLat.lon = ll.GetLon();
			poslonLat.lat = ll.GetLat();
					
		   	RoadDescription pRoadDesc=NavFrameSDK.getInstance().new RoadDescription();
		   	if(prepareRoadByPoint(poslonLat,20)){
		   		while (getNextRoad(pRoadDesc)) {
		   			if (pRoadDesc.name.length() > 2){
		   				strposinfo = pRoadDesc.name;
		   				strposinfo=strposinfo.replace("*", " ");
		   				break;
		   			}
		   		}
		   	}
		   	finishGetRoad();
		   	return strposinfo;
	  	}
	  	
			/**
			 * Runs a search-handle POI query for mSearchParm.keyword. When ntype is true it reads
			 * up to 50, 100 or 1000 results, ranks each by type-keyword match, name match and
			 * distance, and stores up to 101 of them in mPOIResult. When ntype is false it only
			 * starts the query and returns true, leaving the reading to getResultAfterSmartQuery.
			 */
			@SuppressLint("DefaultLocale")
			public boolean smartQuery(boolean ntype){
				if(mGIS==0)
					return false;
			   	String strq=mSearchParm.keyword;
			   	// owner is passed as the query's second argument and type as its third.
			   	int irang=mSearchParm.owner;
			   	int imaxids=mSearchParm.type;
			   	boolean isen=mSearchParm.isABC;
			   	
			   	CLonLat sptdc=NavFrameSDK.getInstance().new CLonLat();
			    sptdc.lon=mSearchParm.dLon;
			    sptdc.lat=mSearchParm.dLat;
			    
			   
			   	// Uppercased once here; result names are uppercased too, so name matching below
			   	// ignores case.
			   	strq=strq.toUpperCase();
			   	boolean bkey=false;
			   	mPOIResult.clear();
			   	ArrayList<POIDescription> tppoi=new ArrayList<POIDescription>();
			   	String stpcode="";
			   	int posize=0;
			   	String stpKey="";
			   	String stpreplace="";
			   	// entries of mSStypeList have the form "key@typecode@replacement"
			   	if(strq.length()>1){ 
			   		for(posize=0;posize<mSStypeList.size();posize++){
			   			String strtp=mSStypeList.get(posize);
			   			String[] tp=strtp.split("@");
			   			int n=0;
			   			stpKey="";
			   			stpcode="";
			   			stpreplace="";
			   			for(n=0;n<tp.length;n++){
			   				if(n==0)
			   					stpKey=tp[n];
			   				else if(n==1)
			   					stpcode=tp[n];
			   				else if(n==2)
			   					stpreplace=tp[n];
			   			}
			   			if(stpKey.length()>1){
			   				if(strq.contains(stpKey)){
			   					bkey=true;
			   					break;
			   				}
			   			}
			   		}
			   	}
			   	// The key found by the scan is swapped for its replacement text before the query
			   	// runs.
			   	if(stpreplace.length() > 0)
			   		strq=strq.replace(stpKey, stpreplace);
			   	
			   	// isABC chooses the Latin query; otherwise the other POI query is used.
			   	if(!isen){
			   		if(!startQueryPOIHanzi(strq,irang,imaxids))
			   			return false;
			   	}else{
			   		if(!startQueryPOI(strq,irang,imaxids))
			   			return false;
			   	}
			   	
			   	// Only the query was started; mPOIResult has been cleared but stays empty.
			   	if(!ntype)
			   		return true;
			   	// Longer queries read more results: more than three characters read 1000, one to
			   	// three read 100, and an empty query reads 50.
			   	int maxpoinum=50;
			   	if(strq.length()>3){
		   			maxpoinum=1000;
		   			
		   		}else if(strq.length()>0)
		   			maxpoinum=100;
		   		else
		   			maxpoinum=50;
			   	
			   	LonLat lptll=new LonLat();
			   	lptll.SetLonLat(sptdc.lon, sptdc.lat);
			   	posize=0;
		   		String etpcode="";
		   		// Reads results by index until the engine has no more or the cap is reached.
		   		while (true){
			   		POIDescription pPOIDes=NavFrameSDK.getInstance().new POIDescription();
				   	if (!getResultPOI(pPOIDes,posize))
				   			break;
				   	else{
				   		LonLat ptll =new LonLat();
				   		ptll.SetLonLat(pPOIDes.position.lon, pPOIDes.position.lat);
				   		// Base rank is distance plus 1300000000, and the bonuses below subtract
				   		// fixed amounts so each match tier sorts ahead of the next and distance
				   		// orders results within a tier. For example, an exact name match with a
				   		// matching type code at 800 gives 1300000800 − 1000000000 − 300000000 =
				   		// 800, while a name that only contains the query, with no type match,
				   		// gives 1200000800.
				   		pPOIDes.rank=((int)getDistance(lptll, ptll))+1300000000;
				   		
				   		String strname=pPOIDes.name.toUpperCase();
				   		
				   		try {
				   			etpcode=new String(pPOIDes.pcode,"utf-8");
				   			etpcode=etpcode.substring(0, 4);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
			   			boolean bfind=false;
			   			// The type bonus applies only when a key from mSStypeList was found and
			   			// its type code equals the first four characters of the result's pcode.
			   			bfind=(bkey&&etpcode.length()>0&&stpcode.compareToIgnoreCase(etpcode)==0);
			   		if(bfind){
			   			pPOIDes.rank-=1000000000;
				   		}
				   		// Name bonuses are exclusive: exact match 300000000, prefix 200000000,
				   		// substring 100000000.
				   		if(strname.compareToIgnoreCase(strq)==0){
				   			pPOIDes.rank-=300000000;
				   		}else if(strname.startsWith(strq)){
				   			pPOIDes.rank-=200000000;
				   		}else if(strname.contains(strq)){
				   			pPOIDes.rank-=100000000;
				   		}
				   		
				   		tppoi.add(pPOIDes);
				   	}

		   			posize++;
		   			// posize counts results read, which is also the next index to request.
		   			if(posize>=maxpoinum)
		   				break;
		   		}
		   		
		   		if(tppoi.size()>0)
		   			Collections.sort(tppoi, poiResultFunc);
		   		// Copies the sorted list; the check comes after the add, so up to 101 entries are
		   		// kept.
		   		for(int i=0;i<tppoi.size();i++){
		   			mPOIResult.add(tppoi.get(i));
		   			if(i>=100)
		   				break;
		   		}
			   	// True when at least one result was read.
			   	return posize>0;	   	
		   }

			/**
			 * Reads up to 100 results of the query started by smartQuery(false), ranks them by
			 * distance from the search point and appends them to mPOIResult, which smartQuery has
			 * already cleared.
			 */
			public boolean getResultAfterSmartQuery() {
				if (mGIS==0)
					return false;
				int posize = 0;
				// Distances are measured from the search point in mSearchParm.
				LonLat mobileLonLat = new LonLat(mSearchParm.dLon, mSearchParm.dLat);
			    while (true) {
					if (posize >= 100)
						break;
					POIDescription pPOIDes = NavFrameSDK.getInstance().new POIDescription();
					if (!getResultPOI(pPOIDes, posize))
						break;
					LonLat poiLonlat = new LonLat(pPOIDes.position.lon, pPOIDes.position.lat);
					pPOIDes.rank = (int) getDistance(mobileLonLat, poiLonlat);
					mPOIResult.add(pPOIDes);
					posize++;
					if (posize >= 100)
						break;
				}
				if (mPOIResult.size() > 0)
					Collections.sort(mPOIResult, poiResultFunc);
				return posize > 0;
      	}

		
			/**
			 * Reads every POI of the given type and keyword within 500000 of the search point into
			 * mPOIResult in the engine's order, without ranking or a cap; -1 when there is no
			 * engine.
			 */
			public int nearQuery0(boolean bSimple){
		   	mPOIResult.clear();
		   	if(mGIS==0)
		   		return -1;
		   	String tptype=mSearchParm.poiType;
		   	String tpname=mSearchParm.keyword;
		   	tpname=tpname.trim();
		   	
		   	CLonLat sptdc=NavFrameSDK.getInstance().new CLonLat();
		    sptdc.lon=mSearchParm.dLon;
		    sptdc.lat=mSearchParm.dLat;
		   	// Closed after the loop whether or not the search started.
		   	if(preparePOIByPoint(sptdc, tptype, tpname, 500000)){
		   		
		   		while (true){
				   			POIDescription msdc=NavFrameSDK.getInstance().new POIDescription();
				   			if (!getNextPOI(msdc))
				   				break;
				   			mPOIResult.add(msdc);
		   		}
		   	}
		   	finishGetPOI();
		   	return mPOIResult.size();
		   }
		    
		
		
			/**
			 * True when both longitude and latitude differ by less than TOLERANCE. For example, a
			 * difference of 0.000002 in each counts as equal, while 0.000003 in either does not.
			 */
			public boolean isEqualCLonLat(CLonLat clonLat1,CLonLat clonLat2){
				double distance;
				distance=clonLat1.lon-clonLat2.lon;
				if(distance<0)
					distance=0-distance;
				if (distance>=TOLERANCE)
					return false;
				distance=clonLat1.lat-clonLat2.lat;
				if(distance<0)
					distance=0-distance;
				if (distance>=TOLERANCE)
					return false;
				return true;
			}
			
			/**
			 * Equal position as in isEqualCLonLat and a direction difference below the same
			 * TOLERANCE.
			 */
			public boolean isEqualNavpos(NavPosition pos1, NavPosition pos2){
				if(isEqualCLonLat(pos1.pos,pos2.pos))
				{
					double distance=pos1.dir-pos2.dir;
					if(distance<0)
						distance=0.0d-distance;
					if(distance<TOLERANCE)
						if(distance<TOLERANCE)
							return true;
				}
				return false;
			}
			/**
			 * Maps the bearing from ptSrv to ptDev onto one of eight names from a string array,
			 * each covering 45 degrees centered on a multiple of 45, with index 0 around north and
			 * the indices running clockwise.
			 */
			public  String getDirection(LonLat ptSrv, LonLat ptDev) {         
				Point pS = new Point();
				Point pE = new Point();
				// Coordinates are scaled to whole millionths of a degree, with latitude in x and
				// longitude in y, the layout getAngleOfTwoPoint expects; 180 degrees becomes
				// 180000000, which still fits in an int.
				pS.x = (int) (ptSrv.GetLat() * 1000000);
				pS.y = (int) (ptSrv.GetLon() * 1000000);
				pE.x = (int) (ptDev.GetLat() * 1000000);
				pE.y = (int) (ptDev.GetLon() * 1000000);
				 
				// 8 directions of 45 degrees each
				String[] strDir=AppContext.getInstances().getResources().getStringArray(R.array.dir_names);
				String sDir=new String();
				// Bearing in degrees, in the range 0 up to but not including 360.
				double dd=getAngleOfTwoPoint(pS, pE);
				if(  (0d<=dd && dd<22.5) || (337.5<=dd && dd<360)){sDir=strDir[0];}
				else if((22.5<=dd && dd<67.5)){sDir=strDir[1];}
				else if((67.5<=dd && dd<112.5)){sDir=strDir[2];}
				else if((112.5<=dd && dd<157.5)){sDir=strDir[3];}
				else if((157.5<=dd && dd<202.5)){sDir=strDir[4];}
				else if((202.5<=dd && dd<247.5)){sDir=strDir[5];}
				else if((247.5<=dd && dd<292.5)){sDir=strDir[6];}
				else if((292.5<=dd && dd<337.5)){sDir=strDir[7];}
				
				return sDir;
			 }	
			/**
			 * Bearing in degrees between two LonLat points, using the same scaling as
			 * getDirection.
			 */
			public  double getDirection3(LonLat ptSrv, LonLat ptDev) {
			    Point pS = new Point();
				Point pE = new Point();
				pS.x = (int) (ptSrv.GetLat() * 1000000);
				pS.y = (int) (ptSrv.GetLon() * 1000000);
				pE.x = (int) (ptDev.GetLat() * 1000000);
				pE.y = (int) (ptDev.GetLon() * 1000000);
				return getAngleOfTwoPoint(pS, pE);
			}
			
			/**
			 * Same bearing as getDirection3 for the SDK coordinate type.
			 */
			public  double getDirection2(CLonLat ptSrv, CLonLat ptDev) {
			    Point pS = new Point();
				Point pE = new Point();
				pS.x = (int) (ptSrv.lat * 1000000);
				pS.y = (int) (ptSrv.lon * 1000000);
				pE.x = (int) (ptDev.lat * 1000000);
				pE.y = (int) (ptDev.lon * 1000000);
				return getAngleOfTwoPoint(pS, pE);
			}
			
			/**
			 * Compass bearing from A to B, clockwise from north. For example, B due north gives
			 * atan2(0, +) = 0, mapped to 360 and then to 0; due east gives atan2(−, 0) = −90°,
			 * mapped to 270 and then to 90; due south gives 180 and due west 270.
			 */
			public double getAngleOfTwoPoint(Point ptA, Point ptB) {
		       double angle = 0;
		       
		       int SlatDiff = ptB.x - ptA.x;        // A ：起点， B：终点
		       int SlonDiff = ptA.y - ptB.y;      
		      
		       // The sign of the longitude difference is reversed here, so that after the final
		       // 360 − angle east comes out as 90 rather than 270.
		       angle = Math.atan2(SlonDiff, SlatDiff);
		       
			   //角度转换，并转前置北辄
		       angle =  angle > 0 ? angle * RAD2DEG : (2*PI+angle) * RAD2DEG;
		       // atan2 values in (0, π] become (0°, 180°], the rest become [180°, 360°], so this
		       // step leaves the result in [0, 360).
		       angle = 360-angle;

		       return angle;
		    }
			/**
			 * Sunrise at the preview position for today, as zero-padded "HH:mm" with minutes
			 * truncated. For example, 6.5 hours gives "06:30".
			 */
			@SuppressLint({ "DefaultLocale", "SimpleDateFormat" })
			public String getSunriseTime(){
				double cenFirLon =SystemSetFileHandle.getInstance().getSystemSet().previewLon;
				double cenFirLat =SystemSetFileHandle.getInstance().getSystemSet().previewLat;
				Date d = new Date();
				// The "D" pattern gives the day of the year, 1 to 366.
				SimpleDateFormat formatter = new SimpleDateFormat ("D");    
				String sdatetime = formatter.format(d);    
				double dd=Double.parseDouble(sdatetime);
				double hour=getSunrise(cenFirLon, cenFirLat, (int) dd);
				int h=(int)hour;
				// Fractional hours are converted to minutes and truncated, not rounded.
				int m=(int)(60*(hour-h));
				return String.format("%02d", h)+":"+String.format("%02d", m);
			}
			@SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
			public String getSunsetTime(){
				double cenFirLon =SystemSetFileHandle.getInstance().getSystemSet().previewLon;
				double cenFirLat =SystemSetFileHandle.getInstance().getSystemSet().previewLat;
				Date d = new Date();
				SimpleDateFormat formatter = new SimpleDateFormat ("D");    
				String sdatetime = formatter.format(d);    
				double dd=Double.parseDouble(sdatetime);
				double hour=getSunset(cenFirLon, cenFirLat, (int) dd);
				int h=(int)hour;
				int m=(int)(60*(hour-h));
				return String.format("%02d", h)+":"+String.format("%02d", m);
			}
			/**
			 * Hours of offset used to place the local meridian at TIMEZONE × 15 = 120 degrees.
			 */
			private int TIMEZONE =8;
			/**
			 * Approximates sunrise in local hours from the solar declination, the hour angle at
			 * the horizon and the longitude offset from the local meridian. For example, on a day
			 * when the declination term is 0, ha is acos(0) = 90°, so at longitude 120 the sunrise
			 * is 24 × (180 + 120 − 120 − 90) / 360 = 6.0 hours.
			 */
			private double getSunrise(double longitude, double latitude, int dayOfYear){
			
				// Declination in radians, varying with the day of the year between about ±23.4
				// degrees.
				double gamma=-23.4*Math.cos(2d*Math.PI*(dayOfYear+9)/365d)*Math.PI/180d;
				double phi = latitude*Math.PI/180d;
				double ha = Math.acos(-Math.tan(gamma)*Math.tan(phi));
				double hdeg = ha*180d/Math.PI;
				// Equals 12 + (120 − longitude)/15 − hdeg/15: solar noon shifted by the longitude
				// offset, minus the half-day length in hours.
				double observed_sunrise =24.0*(180d+(TIMEZONE*15)-longitude-hdeg)/360d;
				
				return observed_sunrise;
			}
			
			
			/**
			 * Sunset mirrors sunrise around local solar noon, 12 + (120 − longitude)/15 hours. In
			 * the example above, 24 × (1 + 0) − 6 gives 18.0.
			 */
			private double getSunset(double longitude, double latitude, int dayOfYear){
				double sunrise=getSunrise(longitude, latitude, dayOfYear);
				// Twice solar noon minus the sunrise time.
				double observed_sunset=24.0*(1+((TIMEZONE*15)-longitude)/180d)-sunrise;
				return observed_sunset;
			}
			
			/**
			 * Converts a length in meters to pixels from the distance covered by pixSize pixels
			 * along the top screen row. For example, if 100 pixels span 250 meters, 50 meters maps
			 * to 50 / 250 × 100 = 20 pixels.
			 */
			public int meterDis2Pix(int meterDis, int pixSize){
				if(mGIS==0)
					return 0;
				 CLonLat cLonLat=NavFrameSDK.getInstance().new CLonLat();
			     NavFrameSDK.getInstance().GetMapCenter(mGIS, cLonLat);
				 int scale=(int) getScale();
				 CllDegreePreMeter unitDegrees = NavFrameSDK.getInstance().new CllDegreePreMeter();
				 NavFrameSDK.getInstance().GetUnitDegree(mGIS, cLonLat.lon, cLonLat.lat, unitDegrees);
			     double degPreMeter = unitDegrees.latdegree;
			     // Measures along the top screen row, so the result follows the map's current
			     // scale.
			     LonLat lonLat1 = XY2LL(new Point(0, 0));
			     LonLat lonLat2 = XY2LL(new Point(pixSize, 0));
			     double dist = getDistance(lonLat1, lonLat2);
			     // The result is truncated to whole pixels.
			     int PixDis = (int) (meterDis / dist * pixSize);
				return PixDis;
			  }
			
			/**
			 * Degrees per meter at the current map center as reported by the engine; null without
			 * an engine.
			 */
			public CllDegreePreMeter GetUnitDegree(){
				if(mGIS==0)
					return null;
				CLonLat cpos=NavFrameSDK.getInstance().new CLonLat();
				NavFrameSDK.getInstance().GetMapCenter(mGIS, cpos);
				CllDegreePreMeter clp=NavFrameSDK.getInstance().new CllDegreePreMeter();
				NavFrameSDK.getInstance().GetUnitDegree(mGIS, cpos.lon, cpos.lat, clp);
				return clp;
			}
			
			/**
			 * Length per degree at the current map center as reported by the engine; null without
			 * an engine.
			 */
			public CLenPreLonlat GetUnitLength(){
				if(mGIS==0)
					return null;
				CLonLat cpos=NavFrameSDK.getInstance().new CLonLat();
				NavFrameSDK.getInstance().GetMapCenter(mGIS, cpos);
				CLenPreLonlat clp=NavFrameSDK.getInstance().new CLenPreLonlat();
				NavFrameSDK.getInstance().GetUnitLength(mGIS, cpos.lon, cpos.lat, clp);
				return clp;
			}
			
			/**
			 * Same framing as showFullPath(lon, lat), except that an unset start falls back to the
			 * preview position from system settings.
			 */
			public void showFullPath(){
				CLonLat[] turnPts=getAllTurnPts();
				double maxlon=-1000;
				double maxlat=-1000;
				double minlon=10000;
				double minlat=10000;
				long length;
				if(turnPts==null){
					// A 0 longitude means the start is unset, so the preview position stands in
					// for it.
					if(mNavStart.pos.lon==0){
						minlon=SystemSetFileHandle.getInstance().getSystemSet().previewLon;
						minlat=SystemSetFileHandle.getInstance().getSystemSet().previewLat;
						maxlon=minlon;
						maxlat=minlat;
					}else{
						minlon=mNavStart.pos.lon;
						minlat=mNavStart.pos.lat;
						maxlon=mNavStart.pos.lon;
						maxlat=mNavStart.pos.lat;
					}
					if(mNavDest==null){
						return;
					}
					length = mNavDest.length;
					for (int i=0; i<length; i++) {
						if (mNavDest[i].pos.lon < minlon) minlon = mNavDest[i].pos.lon;
						if (mNavDest[i].pos.lat < minlat) minlat = mNavDest[i].pos.lat;
						if (mNavDest[i].pos.lon > maxlon) maxlon = mNavDest[i].pos.lon;
						if (mNavDest[i].pos.lat > maxlat) maxlat = mNavDest[i].pos.lat;
						
					}
				}else{
				length = turnPts.length;
				for (int i=0; i<length; i++) {
					if (turnPts[i].lon < minlon) minlon = turnPts[i].lon;
					if (turnPts[i].lat < minlat) minlat = turnPts[i].lat;
					if (turnPts[i].lon > maxlon) maxlon = turnPts[i].lon;
					if (turnPts[i].lat > maxlat) maxlat = turnPts[i].lat;
				}
				}
				setMapCenter(new LonLat((maxlon + minlon)/2, (maxlat + minlat)/2));
		        double dst = getDistance(new LonLat(minlon,minlat), new LonLat(maxlon, maxlat));
		        if(dst<500){
		        	setScale(100000);
		        }else if(dst<1000){
		        	setScale(50000);
		        }else if(dst<2000){
		        	setScale(25000);
		        }else if(dst<4000){
		        	setScale(10000);
		        }else if(dst<8000){
		        	setScale(5000);
		        }else if(dst<16000){
		        	setScale(2500);
		        }else if(dst<32000){
		        	setScale(1000);
		        }else if(dst<64000){
		        	setScale(500);
		        }else if(dst<128000){
		        	setScale(250);
		        }else if(dst<256000){
			     setScale(125);
		        }else{
			      setScale(50);
		        }
			}
			
			/**
			 * Searches around mSearchParm's point with a range derived from its settings, widening
			 * until something is found, then filters the results, ranks them by distance from the
			 * car position and keeps the nearest 100 in mPOIResult. Returns that count, or -1
			 * without an engine.
			 */
			public int nearQuery(boolean bSimple){
			   	mPOIResult.clear();
			   	if(mGIS==0)
			   		return -1;
			   	String tptype=mSearchParm.poiType;
			   	String tpname=mSearchParm.keyword;
			   	tpname=tpname.trim();
			   	
			   	CLonLat sptdc;
			   	LonLat lptll=new LonLat(mSearchParm.dLon,mSearchParm.dLat);
			   	sptdc=NavFrameSDK.getInstance().new CLonLat();
			    sptdc.lon=lptll.GetLon();
			    sptdc.lat=lptll.GetLat();
			    LonLat carPos=new LonLat(mSearchParm.dLonCar,mSearchParm.dLatCar);
			    
			    List<POIDescription> ppoi=new ArrayList<POIDescription>();
				int rang=mSearchParm.range;
				// A range of 3000 with no keyword narrows to 500 for "All POI" and 2000 for any
				// other type; any other range with a keyword longer than two characters widens to
				// 50000.
				if(rang==3000){
					if(tpname.length()<1){
						if(tptype.compareToIgnoreCase("All POI")==0)
							rang=500;
						else 
							rang=2000;
					}
				}else {
					if(tpname.length()>2)
						rang=50000;
				}
				// City searches always use the range given in mSearchParm.
				if(tptype.compareToIgnoreCase("City")==0)
					rang=mSearchParm.range;
				// widen the range by 5000 until something is found or the range reaches 50000
				int num = 0;
				// Each pass reads at most 2000 results. The loop always runs at least once, so a
				// range of 50000 or more gets a single pass.
				while (num < 1) {
						ppoi.clear();
						num = 0;
						if (preparePOIByPoint(sptdc, tptype, tpname, rang)) {
							while (true) {
								if(num >= 2000)
									break;
								POIDescription pPOIDes=NavFrameSDK.getInstance().new POIDescription();
								if (!getNextPOI(pPOIDes))
									break;
								ppoi.add(pPOIDes);
								num++;
								if(num >= 2000)
									break;
							}
						}
						rang += 5000;
						finishGetPOI();
						
						// Stops once the widened range reaches 50000, even when nothing was found.
						if(rang>=50000)
							break;
				}
				
               List<POIDescription> pp=new ArrayList<POIDescription>();
		       
		        for(POIDescription mpoi:ppoi)
		         {
		        	 	if(mpoi.name.length()<1)
		        	 		continue;
			        	// A keyword whose first character is above 'z' in code value must appear
			        	// in the name; shorter ASCII keywords are left to the engine's own match.
			        	if(tpname.length()>0 && tpname.charAt(0)>122 )
			        		if(!mpoi.name.contains(tpname))
			        			continue;
			        	// Without a keyword, POIs whose pcode byte 9 is positive are dropped, as
			        	// in getNearPoi.
			        	if(tpname.length()<1 )
			        		if(mpoi.pcode[9]>0)
			        			continue;
			        	LonLat p=new LonLat(mpoi.position.lon,mpoi.position.lat);
			        	// Rank is distance from the car position, not from the search point.
			        	double		idis=getDistance(carPos,p);
			        	mpoi.rank=(int)idis;
			        	pp.add(mpoi);
		         }
		        if(pp.size()>0)
		           Collections.sort(pp, poiResultFunc);
		        // Keeps up to 100 of the nearest and returns how many were kept.
		        int c=0;
		        for(int i=0;i<pp.size();i++)
		         {
			           POIDescription mpoi=pp.get(i);
			           c++;
			           mPOIResult.add(mpoi);
			           if(c>=100)
			        	   break;
		         }
		     return c;
	    }
		   
		   /**
		    * Replaces mSearchParm with a city search around fixed coordinates and fills mPOIResult
		    * through nearQuery.
		    */
		   public void queryCitys(String expression){
			   SearchParm smParm=new SearchParm();
			   smParm.dLon=121.476455;
			   smParm.dLat=31.231706;
			   smParm.poiType="City";
			   // With the City type nearQuery keeps this range, and because it is already above
			   // 50000 the search runs only once.
			   smParm.range=10000000;
			   smParm.keyword=expression;		   
			   mSearchParm=smParm;
			   nearQuery(false);
		   }
		/**
		 * Maps a zoom level onto a geohash level from 3 to 10. For example, 17 gives 9 and 5 gives
		 * 3.
		 */
		public int getGeoHashLevel(int nLevel) {

			int mDesiredLevel;
			if (nLevel >= 18)
				mDesiredLevel = 10;
			else if (nLevel >= 16)
				mDesiredLevel = 9;
			else if (nLevel >= 14)
				mDesiredLevel = 8;
			else if (nLevel >= 12)
				mDesiredLevel = 7;
			else if (nLevel >= 9)
				mDesiredLevel = 6;
			else if (nLevel >= 7)
				mDesiredLevel = 5;
			else if (nLevel >= 6)
				mDesiredLevel = 4;
			else
				mDesiredLevel = 3;

			return mDesiredLevel;
					
		}
	    
		/**
		 * The fixed A–Z letters offered on the city keypad.
		 */
		public String getKeypadCity(){
		    return "ABCDEFGHIJKLMNOPQRSTUVWXYZ";	
		}
}
