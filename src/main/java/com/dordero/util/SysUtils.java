/*
 * Keeps app-wide user settings in one shared instance: units, coordinate system and format, MGRS
 * options, navigation modes, map source paths and measure parameters. Each group is saved under
 * its own keys in the private "localinfo" SharedPreferences and reloaded by init. The formatting
 * methods read the current mode fields to turn meters, square meters, pascals, Celsius, m/s and
 * lon/lat into a value string plus a unit suffix. saveTrackPoint runs once per GPS fix and decides
 * whether to keep the point and whether to roll over to a new trail. init must run with a Context
 * first; until then every load and save method does nothing.
 */
package com.dordero.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Environment;

import com.dordero.activitys.GPSProvider;
import com.dordero.model.LonLat;
import com.dordero.naviframe.Start;
import com.bhc.mapper.R;
import com.zenletia.database.dbmodel.Route;
import com.zenletia.database.dbmodel.TrackPoint;
import com.zenletia.database.dbmodel.WayPoint;
import com.zenletia.database.manager.DBDataCenter;
import com.zenletia.database.manager.MeasureCenter;
import com.zenletia.database.manager.QiyaCenter;
import com.zenletia.model.HCLocationInfo;
import com.zenletia.model.NaviTrackSetInfo;
import com.zenletia.model.PoiCollectInfo;
import com.zenletia.model.SensorSetInfo;
import com.zenletia.model.TripDataFileHandle;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import zuo.biao.library.util.Log;

public class SysUtils {
	/**
	 * Created eagerly when the class loads, so the mapsforgeFile path below is also computed at
	 * that time.
	 */
	private static SysUtils instance = new SysUtils();
	public static SysUtils getInstance(){
		return instance;
	}
	/**
	 * Set only by init; while it is null, every preference method returns early and the getters
	 * return their fallback values.
	 */
	Context mContext;
	/**
	 * When true, saveTrackPoint closes the current trail and starts a new one once it holds
	 * m_MaxPoint points.
	 */
	public boolean is240x320 = false;
	private final static int m_MaxPoint = 20000;
	/**
	 * Name of the one preferences file used by every save and load method; the key constants below
	 * are entries in it.
	 */
	private static String SYSINFO = "localinfo";
	private static String SHOWTOPINFO = "showtopinfo";
	private static String WAYTRAIL_ID = "waytrail_id";
	private static String PREVIEWLON = "previewLon";
	private static String PREVIEWLAT = "previewLat";
	
	//用户配置
	private static String MAPSOURCE = "mapsource";
	private static String MAPFILEPATH1 = "mapfilepath1";
	private static String MAPFILEPATH2 = "mapfilepath2";
	private static String MAPFILEPATH3 = "mapfilepath3";
	private static String MAPFILEPATH4 = "mapfilepath4";
	/**地图文件，用于离线图像引擎*/
	public String downloadmapdbname = "";
	/**
	 * The same value resetMapSource writes; it is persisted under MAPSOURCE along with the four
	 * paths.
	 */
	public int mapsource = 1000;
	public String mapfilepath1 = "";
	public String mapfilepath2 = "";
	public String mapfilepath3 = "";
	public String mapfilepath4 = "";
	/**
	 * Default offline map file; loadeMapSource replaces it with the file for the resolved
	 * mapfilepath1.
	 */
	public File mapsforgeFile = new File(Environment.getExternalStorageDirectory()+"/BHCMapper/mapsforge"
			, "china.map");
	
	
	
	//单位系
	private static String VEL_UNIT = "vel_unit";
	private static String DIS_UNIT = "dis_unit";//各种长度单位
	private static String AREA_UNIT = "area_unit";
	private static String WENDU_UNIT = "wendu_unit";
	private static String QIYA_UNIT = "qiya_unit";
	private static String LL_UNIT = "ll_unit";
	/**
	 * Display labels indexed by vel_mode; init replaces these arrays with resource arrays, so
	 * their order must match the cases in the formatting switches.
	 */
	public static String[] UNITS_0 = {
		"公里/小时","米/秒","英里/小时","米/分钟","英尺/分" 
	};
	public static String[] UNITS_1 = {
		"公里/米","英里/英尺","英里/码","海里/米","海里/英尺"
	};
	public static String[] UNITS_2 = {
		"平方公里","公顷","平方米","平方英尺","平方英里","英亩","亩"
   };
	public static String[] UNITS_3 = {
		"摄氏度","华氏度"
   };
	public static String[] UNITS_4 = {
		"毫巴","帕","英寸汞柱","毫米汞柱"
   };
	public static String[] UNITS_5 = {
		"保留小数点后5位","保留小数点后6位","保留小数点后7位","保留小数点后8位"
   };
	/**
	 * Each mode field is an index into its UNITS array; the initial values are the fallbacks used
	 * when a key is missing from preferences.
	 */
	public int vel_mode = 0;// km/h
	public int dis_mode = 0;
	public int area_mode = 2;
	public int wendu_mode = 0;
	/**
	 * Starts at 3, the mm Hg case of getQiyaStr, while resetUnit writes 0.
	 */
	public int qiya_mode = 3;
	public int ll_mode = 0;
	//坐标系
	private static String COORD_MODE = "coord_mode";
	private static String COORD_FORMAT = "coord_format";
	private static String MGRSSET_ACC = "mgrsaccuracy";
	private static String MGRSSET_GRID = "mgrsgridtype";
	// 坐标系统
	public static String[] COORD_0 = { "WGS 1984", "北京 1954", "西安 1980", "国家 2000", "自定义"};
	// 坐标格式
	public static String[] COORD_1 = { "d.ddddd°", "d°mm.mmm’",
			"d°mm’ss.s”", "UTM", "自定义"};
	// 经纬度坐标格式
	public static String[] COORD_11 = { "d.ddddd°", "d°mm.mmm’",
		"d°mm’ss.s”" };
	/**
	 * coord_mode is passed to CoordChange.getHCL as the datum; coord_format picks the branch in
	 * getLLStr and indexes COORD_1.
	 */
	public int coord_mode = 0;// 当前坐标系
	public int coord_format = 2;// 当前坐标格式

	public int mgrsaccuracy = 1;
	public int mgrsgridtype = 1;
	
	/**
	 * startRouteNavi only acts when navi_mode0 is nonzero; the other three modes are only stored
	 * and loaded in this class.
	 */
	public int navi_mode0 = 0;
	public int navi_mode1 = 0;
	public int navi_mode2 = 0;
	public int navi_mode3 = 2;//导航按路径类型的配置
	private static String NAVI_MODE0 = "navi_mode0";
	private static String NAVI_MODE1 = "navi_mode1";
	private static String NAVI_MODE2 = "navi_mode2";
	private static String NAVI_MODE3 = "navi_mode3";
	
	public int pZoomMin = 3;
	public int pZoomMax = 16;
	private static String MEASURE_WIDTH = "measure_width";
	private static String MEASURE_SLOPEANGLE = "measure_slopeangle";
	/**
	 * Persisted as strings, not floats, by saveMeasureParam.
	 */
	public double measure_width = 0;
	public double measure_slopeangle = 0;
	
	/**
	 * Counts consecutive fixes whose GPS and barometric altitudes disagree (see saveTrackPoint);
	 * any other fix resets it to 0.
	 */
	int _hXqiyaHNum = 0;
	/**
	 * saveMeasureRT skips only when this is exactly 0, so the default -1 does not block
	 * measurement.
	 */
	public int _realtimeArea = -1;
	
	

	
	/**
	 * The arrays are swapped for localized resources before the loads run, so the unit getters
	 * index the localized labels; COORD_11 is not replaced.
	 */
	public void init(Context context){
		mContext = context;
		UNITS_0 = mContext.getResources().getStringArray(R.array.units_0);
		UNITS_1 = mContext.getResources().getStringArray(R.array.units_1);
		UNITS_2 = mContext.getResources().getStringArray(R.array.units_2);
		UNITS_3 = mContext.getResources().getStringArray(R.array.units_3);
		UNITS_4 = mContext.getResources().getStringArray(R.array.units_4);
		UNITS_5 = mContext.getResources().getStringArray(R.array.units_5);
		COORD_0 = mContext.getResources().getStringArray(R.array.coord_0);
		COORD_1 = mContext.getResources().getStringArray(R.array.coord_1);
		loadeUnit();
		loadeCoordSet();
		loadMgrsSet();
		loadeMapSource();
		loadeMeasureParam();
		loadeNaviSet();
	}
	public void saveLL(LonLat ll){
		if(mContext== null)return;
		
		if(ll == null)return;
		// Points that Utils.out_of_china rejects are dropped, so the stored preview position keeps
		// its previous value.
		if(Utils.out_of_china(ll.GetLon(),ll.GetLat()))return;//中国范围之外，不保存
		SharedPreferences info = mContext.getSharedPreferences(
				SysUtils.SYSINFO,	Context.MODE_PRIVATE);
		Editor pEdit = info.edit();
	
		// Stored as float: near 116 degrees adjacent float values are about 0.0000076 apart, so
		// the position comes back with roughly five reliable decimals.
		pEdit.putFloat(PREVIEWLON, ((float) ll.GetLon()));
		pEdit.putFloat(PREVIEWLAT, ((float) ll.GetLat()));
		pEdit.commit();
	}
	public LonLat getLL(){
		// Before init this returns a default-constructed LonLat, not the fixed fallback position
		// below.
		if(mContext== null)return new LonLat();
		SharedPreferences info = mContext.getSharedPreferences(
				SysUtils.SYSINFO,	Context.MODE_PRIVATE);
		double pLon =  (double)(info.getFloat(PREVIEWLON, 0.0f));
		double pLat =  (double)(info.getFloat(PREVIEWLAT, 0.0f));
		LonLat inllll=new LonLat( pLon , pLat );
		// Any stored pair that Utils.out_of_china rejects yields the fixed fallback coordinates
		// instead.
		if(Utils.out_of_china(inllll.GetLon(),inllll.GetLat()))
			return new LonLat(116.32722222, 39.98638889);//超出范围时返回默认位置
		else 
			return inllll;
	}
	public boolean getIsShowtopinfo(){
		// Returns true both before init and when the key was never written.
		if(mContext== null)return true;
		SharedPreferences info = mContext.getSharedPreferences(
				SysUtils.SYSINFO,	Context.MODE_PRIVATE);
		return info.getBoolean(SysUtils.SHOWTOPINFO, true);
	}
	public void setIsShowtopinfo(boolean isShow){
		if(mContext== null)return;
		SharedPreferences info = mContext.getSharedPreferences(
				SysUtils.SYSINFO,	Context.MODE_PRIVATE);
		Editor pEdit = info.edit();
		pEdit.putBoolean(SysUtils.SHOWTOPINFO, isShow);
		pEdit.commit();
	}
	public void saveWaytrailID(long waytrail_id){
		if(mContext== null)return;
		SharedPreferences info = mContext.getSharedPreferences(
				SysUtils.SYSINFO,	Context.MODE_PRIVATE);
		Editor pEdit = info.edit();
		pEdit.putLong(WAYTRAIL_ID, waytrail_id);
		pEdit.commit();
	}
	public long getWaytrailID(){
		// 0 stands for no saved id, both before init and when nothing was stored.
		if(mContext== null)return 0l;
		SharedPreferences info = mContext.getSharedPreferences(
				SysUtils.SYSINFO,	Context.MODE_PRIVATE);
		return info.getLong(WAYTRAIL_ID, 0l);
	}
	public String getCoordModeStr() {
		// An out-of-range index, such as a stored value larger than the resource array, is reset
		// to 0 in memory only; saveCoordSet is not called.
		if (coord_mode < 0 || coord_mode >= COORD_0.length) {
			coord_mode = 0;
		}
		return COORD_0[coord_mode];
	}

	public String getCoordFormatStr() {
		if (coord_format < 0 || coord_format >= COORD_1.length) {
			coord_format = 0;
		}
		return COORD_1[coord_format];
	}
	/**
	 * 重置坐标系设置
	 */
	public void resetCoordSet(){
		// Same values as the field initializers, and they are persisted at once.
		this.coord_format =2;
		this.coord_mode =0; 
		saveCoordSet();
	}
	public void saveCoordSet(){
		if(mContext== null)return;
		SharedPreferences info = mContext.getSharedPreferences(
				SysUtils.SYSINFO,	Context.MODE_PRIVATE);
		Editor pEdit = info.edit();
		pEdit.putInt(COORD_MODE,coord_mode);
		pEdit.putInt(COORD_FORMAT,coord_format);
		pEdit.commit();
	}
	public void loadeCoordSet(){
		if(mContext== null)return;
		SharedPreferences info = mContext.getSharedPreferences(
				SysUtils.SYSINFO,	Context.MODE_PRIVATE);
		// The current field value is the fallback, so a missing key keeps whatever was already in
		// memory.
		coord_mode = info.getInt(COORD_MODE,coord_mode);
		coord_format = info.getInt(COORD_FORMAT,coord_format);
	}
	public String getMgrsaccuracyStr(){
		// Just the number, e.g. 1 gives "1".
		return ""+mgrsaccuracy;
	}
	public String getMgrsgridtypeStr(){
		// e.g. mgrsgridtype 1 gives "MGRS-1".
		return ""+"MGRS-"+mgrsgridtype;
	}
	/**
	 * 重置MGRS设置
	 */
	public void resetMgrsSet(){
		this.mgrsaccuracy = 1;
		this.mgrsgridtype = 1;
		saveMgrsSet();
	}
	public void saveMgrsSet(){
		if(mContext== null)return;
		SharedPreferences info = mContext.getSharedPreferences(
				SysUtils.SYSINFO,	Context.MODE_PRIVATE);
		Editor pEdit = info.edit();
		pEdit.putInt(MGRSSET_ACC,mgrsaccuracy);
		pEdit.putInt(MGRSSET_GRID,mgrsgridtype);
		pEdit.commit();
	}
	public void loadMgrsSet(){
		if(mContext== null)return;
		SharedPreferences info = mContext.getSharedPreferences(
				SysUtils.SYSINFO,	Context.MODE_PRIVATE);
		mgrsaccuracy = info.getInt(MGRSSET_ACC, mgrsaccuracy);
		mgrsgridtype = info.getInt(MGRSSET_GRID, mgrsgridtype);
	}
	public String getVelUnitStr() {
		// The same clamp-to-0 rule as getCoordModeStr; it is applied in memory without saving.
		if (vel_mode < 0 || vel_mode >= UNITS_0.length) {
			vel_mode = 0;
		}
		return UNITS_0[vel_mode];
	}
	public String getDisUnitStr() {
		if (dis_mode < 0 || dis_mode >= UNITS_1.length) {
			dis_mode = 0;
		}
		return UNITS_1[dis_mode];
	}
	public String getAreaUnitStr() {
		if (area_mode < 0 || area_mode >= UNITS_2.length) {
			area_mode = 0;
		}
		return UNITS_2[area_mode];
	}
	public String getWenduUnitStr() {
		if (wendu_mode < 0 || wendu_mode >= UNITS_3.length) {
			wendu_mode = 0;
		}
		return UNITS_3[wendu_mode];
	}
	public String getQiyaUnitStr() {
		if (qiya_mode < 0 || qiya_mode >= UNITS_4.length) {
			qiya_mode = 0;
		}
		return UNITS_4[qiya_mode];
	}
	public String getLLUnitStr() {
		if (ll_mode < 0 || ll_mode >= UNITS_5.length) {
			ll_mode = 0;
		}
		return UNITS_5[ll_mode];
	}
	/**
	 * 重置单位系设置
	 */
	public void resetUnit(){
		// Area goes back to index 2 (square meters) and the others to 0; all six are then written
		// in a single commit.
		this.vel_mode = 0;
		this.dis_mode =0; 
		this.area_mode = 2;
		this.wendu_mode = 0;
		this.qiya_mode = 0;
		this.ll_mode = 0;
		saveUnit();
	}
	public void saveUnit(){
		if(mContext== null)return;
		SharedPreferences info = mContext.getSharedPreferences(
				SysUtils.SYSINFO,	Context.MODE_PRIVATE);
		Editor pEdit = info.edit();
		pEdit.putInt(SysUtils.VEL_UNIT,vel_mode);
		pEdit.putInt(SysUtils.DIS_UNIT,dis_mode);
		pEdit.putInt(SysUtils.AREA_UNIT,area_mode);
		pEdit.putInt(SysUtils.WENDU_UNIT,wendu_mode);
		pEdit.putInt(SysUtils.QIYA_UNIT,qiya_mode);
		pEdit.putInt(SysUtils.LL_UNIT,ll_mode);
		pEdit.commit();
	}
	public void loadeUnit(){
		if(mContext== null)return;
		SharedPreferences info = mContext.getSharedPreferences(
				SysUtils.SYSINFO,	Context.MODE_PRIVATE);
		vel_mode =  info.getInt(VEL_UNIT, vel_mode);
		dis_mode =  info.getInt(DIS_UNIT, dis_mode);
		area_mode =  info.getInt(AREA_UNIT, area_mode);
		wendu_mode =  info.getInt(WENDU_UNIT, wendu_mode);
		qiya_mode =  info.getInt(QIYA_UNIT, qiya_mode);
		ll_mode =  info.getInt(LL_UNIT, ll_mode);
	}
	/**
	 * 开始路径导航，选取距当前位置最近的路点
	 */
	public void startRouteNavi(){
		// Reads the route from DBDataCenter.routeNavi and writes the chosen index to
		// DBDataCenter.routeNaviIndex.
		Route route = DBDataCenter.getInstance().routeNavi;
		if(route == null)return;
		// With navi_mode0 at 0, routeNaviIndex is left exactly as it was.
		if(navi_mode0 == 0) return;//直接选择路点
		if(route.waypointList == null) return;
		
		// The origin is the last saved preview position from getLL, not a live fix.
		LonLat orignll = SysUtils.getInstance().getLL();
		int wpcount = 0;
		// The sentinel is larger than any expected distance. Strict < keeps the first of equally
		// near waypoints: distances 500, 200, 200 give index 1.
		double distance = 99999999;
		wpcount = route.waypointList.size();
		// Reset before the loop, so an empty waypoint list ends with index 0.
		DBDataCenter.getInstance().routeNaviIndex = 0;//清零
		
		for(int i=0; i<wpcount; i++){
			WayPoint wp = route.waypointList.get(i);
			double dis = Start.getInstance().MapKit().getDistance(orignll, wp.getLL());
			if(dis < distance){
				DBDataCenter.getInstance().routeNaviIndex = i;
				distance = dis;
			}
		}
	}
	public void saveNaviSet(){
		if(mContext== null)return;
		SharedPreferences info = mContext.getSharedPreferences(
				SysUtils.SYSINFO,	Context.MODE_PRIVATE);
		Editor pEdit = info.edit();
		pEdit.putInt(NAVI_MODE0,navi_mode0);
		pEdit.putInt(NAVI_MODE1,navi_mode1);
		pEdit.putInt(NAVI_MODE2,navi_mode2);
		pEdit.putInt(NAVI_MODE3,navi_mode3);
		pEdit.commit();
	}
	public void loadeNaviSet(){
		if(mContext== null)return;
		SharedPreferences info = mContext.getSharedPreferences(
				SysUtils.SYSINFO,	Context.MODE_PRIVATE);
		navi_mode0 = info.getInt(NAVI_MODE0,navi_mode0);
		navi_mode1 = info.getInt(NAVI_MODE1,navi_mode1);
		navi_mode2 = info.getInt(NAVI_MODE2,navi_mode2);
		navi_mode3 = info.getInt(NAVI_MODE3,navi_mode3);
	}
	/**
	 * 重置导航设置
	 */
	public void resetNaviSet(){
		// Only modes 0 and 1 are reset; modes 2 and 3 keep their values but are written back
		// unchanged.
		this.navi_mode0 = 0;
		this.navi_mode1 = 0;
		saveNaviSet();
	}
	public void resetMapSource(){
		mapsource = 1000;//在线模式(可离线的在线地图)
		// Also rewrites the four map file paths with their current values.
		saveMapSource();
	}
	/**
	 * 配置或离线模式。如果离线模式，需要加载mapfile
	 */
	public void saveMapSource(){
		if(mContext== null)return;
		SharedPreferences info = mContext.getSharedPreferences(
				SysUtils.SYSINFO,	Context.MODE_PRIVATE);
		Editor pEdit = info.edit();
		pEdit.putInt(MAPSOURCE,mapsource);
		pEdit.putString(MAPFILEPATH1,mapfilepath1);
		pEdit.putString(MAPFILEPATH2,mapfilepath2);
		pEdit.putString(MAPFILEPATH3,mapfilepath3);
		pEdit.putString(MAPFILEPATH4,mapfilepath4);
		pEdit.commit();
	}
	/**
	 * 加载地图源
	 */
	public void loadeMapSource(){
		if(mContext== null)return;
		SharedPreferences info = mContext.getSharedPreferences(
				SysUtils.SYSINFO,	Context.MODE_PRIVATE);
		mapsource = info.getInt(MAPSOURCE,mapsource);
		mapfilepath1 = info.getString(MAPFILEPATH1, mapfilepath1);
		mapfilepath2 = info.getString(MAPFILEPATH2, mapfilepath2);
		mapfilepath3 = info.getString(MAPFILEPATH3, mapfilepath3);
		mapfilepath4 = info.getString(MAPFILEPATH4, mapfilepath4);
		// A stored path longer than one character is checked on disk; if the file is missing, the
		// path is cleared so the fallback below runs.
		if(mapfilepath1.length()>1){
			mapsforgeFile = new File(mapfilepath1);
			if(!mapsforgeFile.exists())	mapfilepath1="";
		}
		// The fallback tries china.map under Start.RUNDIR, then a fixed secondary storage path
		// whose existence is not checked. The result is saved, so the next load finds it directly.
		if(mapfilepath1.length()<1){
			mapfilepath1 = Start.RUNDIR + "mapsforge/china.map";
			mapsforgeFile = new File(mapfilepath1);
			if(!mapsforgeFile.exists()){
				mapfilepath1 = "/mnt/sdcard2/BHCMapper/mapsforge/china.map";
				mapsforgeFile = new File(mapfilepath1);
			}
			saveMapSource();
		}
	}
	public void saveMeasureParam(){
		if(mContext== null)return;
		SharedPreferences info = mContext.getSharedPreferences(
				SysUtils.SYSINFO,	Context.MODE_PRIVATE);
		Editor pEdit = info.edit();
		// Doubles are stored as their string form and parsed back with Double.valueOf, which keeps
		// full double precision.
		pEdit.putString(MEASURE_WIDTH,""+measure_width);
		pEdit.putString(MEASURE_SLOPEANGLE,""+measure_slopeangle);
		pEdit.commit();
	}
	public void loadeMeasureParam(){
		if(mContext== null)return;
		SharedPreferences info = mContext.getSharedPreferences(
				SysUtils.SYSINFO,	Context.MODE_PRIVATE);
		// Double.valueOf throws NumberFormatException if a stored string is not numeric, and this
		// method runs inside init.
		measure_width = Double.valueOf( info.getString(MEASURE_WIDTH, ""+measure_width));
		measure_slopeangle = Double.valueOf( info.getString(MEASURE_SLOPEANGLE, ""+measure_slopeangle));
	}
	
	//////////////////////////////////////////////以下单位系
	/** 获得面积数组 */
	public String[] getAreaStr(double area) {
		// Input is in square meters. The result is always a two-element array: the formatted value
		// and a unit suffix with a leading space.
		double inArea = area;
		DecimalFormat df = new DecimalFormat("0.0");
		String out_Area = df.format(inArea);
		String out_Area_unit = " ㎡";
		// The default case covers mode 0 and any out-of-range mode: 1,500,000 m² gives "1.5" and "
		// k㎡".
		switch (area_mode) {
		default:// 0平方公里
			inArea = area / 1000000.0;
			out_Area = df.format(inArea);
			out_Area_unit = " k㎡";
			break;
		case 1:// 1公顷
			inArea = area / 10000.0;
			out_Area = df.format(inArea);
			out_Area_unit = " hm²";
			break;
		case 2:// 2平方米
			// Square meters keep one decimal up to 1000 and drop them above it: 999.94 gives
			// "999.9" and 1234.56 gives "1235".
			if (inArea > 1000)
				out_Area = new DecimalFormat("0").format(inArea);
			out_Area_unit = " ㎡";
			break;
		case 3:// 3平方英尺
			// One square foot is 0.092903 m², so 100 m² gives "1076.4".
			inArea = area / 0.092903;
			out_Area = df.format(inArea);
			out_Area_unit = " sq.ft";
			break;
		case 4:// 4平方英里
			inArea = area / 2589988.110336;
			out_Area = df.format(inArea);
			out_Area_unit = " sq.mi";
			break;
		case 5:// 5英亩
			inArea = area / 4046.8564224;
			out_Area = df.format(inArea);
			out_Area_unit = " acre";
			break;
		case 6:// 6亩
			// One mu is taken as 666.67 m², so 2000 m² gives "3.0"; the unit label comes from a
			// string resource and needs mContext.
			inArea = area / 666.6666667;
			out_Area = df.format(inArea);
			out_Area_unit = mContext.getString(R.string.nullmu);
			break;
		}
		
		return new String[] { out_Area, out_Area_unit };
	}
	/** 获得气压 */
	public String[] getQiyaStr(double pa) {
		// Input is in pascals. The default case covers mode 0 and any invalid mode and divides by
		// 100: 100000 Pa gives "1000.0" with " mba".
		double inQiya = pa;
		DecimalFormat df = new DecimalFormat("0.0");
		String out_Qiya = df.format(inQiya);
		String out_Qiya_unit = " mba";
		switch (qiya_mode) {
		default:// 0 mba
			inQiya = pa / 100;
			out_Qiya = df.format(inQiya);
			out_Qiya_unit = " mba";
			break;
		case 1:// 1 pa
			inQiya = pa;
			out_Qiya = df.format(inQiya);
			out_Qiya_unit = " pa";
			break;
		case 2:// 2 in Hg
			inQiya = pa/3386.3882d;
			out_Qiya = df.format(inQiya);
			out_Qiya_unit = " in Hg";
			break;
		case 3:// 3 mm Hg
			// One mm Hg is 133.32237 Pa, so 100000 Pa gives "750.1".
			inQiya = pa/133.32237d;
			out_Qiya = df.format(inQiya);
			out_Qiya_unit = " mm Hg";
			break;
		}
		return new String[] { out_Qiya, out_Qiya_unit };
	}
	/** 获得温度数组；0 摄氏度；1 华氏度 */
	public String[] getWenduStr(double c) {
		double inWendu = c;
		DecimalFormat df = new DecimalFormat("0.0");
		String out_Wendu = df.format(inWendu);
		String out_Wendu_unit = " °C";
		// There is no default case, so any mode other than 1 keeps the Celsius strings set above;
		// in mode 1, 20 °C gives "68.0 °F".
		switch (wendu_mode) {
		case 0:// 摄氏度
			inWendu = c;
			out_Wendu = df.format(inWendu);
			out_Wendu_unit = " °C";
			break;
		case 1:// 华氏度
			inWendu = c * 1.8 + 32;
			out_Wendu = df.format(inWendu);
			out_Wendu_unit = " °F";
			break;
		}
		return new String[] { out_Wendu, out_Wendu_unit };
	}
	/** 获得长度数组 */
	public String[] getDistanceStr(int length) {
		// Input is whole meters. In the default metric case, values under 1000 stay in meters;
		// 1500 gives "1.50 km". From 1,000,000 up, integer division gives whole km: 2,345,678
		// gives "2345 km".
		DecimalFormat df = new DecimalFormat("0");
		String out_Length = df.format(length);
		String out_Length_unit = " m";
		switch (dis_mode) {
		default:// 公里/米
			if (length >= 1000000) {
				out_Length = df.format(length / 1000);
				out_Length_unit = " km";
			} else if (length >= 1000) {
				df = new DecimalFormat("0.00");
				out_Length = df.format(length / 1000.0d);
				out_Length_unit = " km";
			}
			break;
		case 1:// 英尺/英里
			// Converts to feet first (3.2808399 ft per meter): 100 m gives "328 ft", and 10,000 m
			// gives "6.21 mi".
			double inLength0 = (double) length * 3.2808399d;
			if (inLength0 >= 5280.0d * 1000.0d) {
				out_Length = df.format(inLength0 / 5280.0d);
				out_Length_unit = " mi";
			} else if (length >= 5280) {
				df = new DecimalFormat("0.00");
				out_Length = df.format(inLength0 / 5280.d);
				out_Length_unit = " mi";
			} else {
				out_Length = df.format(inLength0);
				out_Length_unit = " ft";
			}
			break;
		case 2:// 码/英里
			// Yards use 1.0936133 per meter: 1000 m gives "1094 yd", and 1760 m or more switches
			// to miles with two decimals.
			double inLength1 = (double) length * 1.0936133d;
			if (inLength1 >= 1760.0d * 1000.0d) {
				out_Length = df.format(inLength1 / 1760.0d);
				out_Length_unit = " mi";
			} else if (length >= 1760) {
				df = new DecimalFormat("0.00");
				out_Length = df.format(inLength1 / 1760.0d);
				out_Length_unit = " mi";

			} else {
				out_Length = df.format(inLength1);
				out_Length_unit = " yd";
			}
			break;
		case 3:// 米/海里
			// Uses 1852 m per nautical mile: 3704 m gives "2.00 nmi", and values under 1852 stay
			// in meters.
			if (length >= 1852000) {
				out_Length = df.format(length / 1852);
				out_Length_unit = " nmi";
			} else if (length >= 1852) {
				df = new DecimalFormat("0.00");
				out_Length = df.format(length / 1852.0d);
				out_Length_unit = " nmi";
			}
			break;
		case 4:// 英尺/海里 1海里=6076.1154856英尺
			// Feet are divided by 6076.1154856 ft per nautical mile once the meter value reaches
			// 6077.
			double inLength4 = (double) length * 3.2808399d;
			if (inLength4 >= 6.0762E06) {
				out_Length = df.format(inLength4 / 6076.1154856d);
				out_Length_unit = " nmi";
			} else if (length >= 6077) {
				df = new DecimalFormat("0.00");
				out_Length = df.format(inLength4 / 6076.1154856d);
				out_Length_unit = " nmi";
			} else{
				out_Length = df.format(inLength4);
				out_Length_unit = " ft";
			}
			break;
		}
		return new String[] { out_Length, out_Length_unit };
	}
	public String[] getAltitudeStr(double d) {
		String out_Length = "";
		String out_Length_unit = "";
		// Uses the same dis_mode as getDistanceStr but never switches to larger units. Output has
		// two decimals except yards, which are whole: 100 m in mode 1 gives "328.08 ft".
		DecimalFormat df = new DecimalFormat("0.00");
		switch (dis_mode) {
		default:// 公里/米
			out_Length = df.format(d);
			out_Length_unit = " m";
			break;
		case 1:// 英尺/英里
			d = d * 3.2808399d;
			out_Length = df.format(d);
			out_Length_unit = " ft";
			break;
		case 2:// 码/英里
			d = d * 1.0936133d;
			out_Length = new DecimalFormat("0").format(d);
			out_Length_unit = " yd";
			break;
		case 3:// 米/海里
			out_Length = df.format(d);
			out_Length_unit = " m";
			break;
		case 4:// 英尺/海里 1海里=6076.1154856英尺
			d = d * 3.2808399d;
			out_Length = df.format(d);
			out_Length_unit = " ft";
			break;
		}
		return new String[] { out_Length, out_Length_unit };
	}
	/** 获得速度；0 km/h；1 m/s；2 mi/h；3 m/min；4 ft/min */
	public String[] getVelStr(double velocity) {
		String out_Vel = "";
		String out_Vel_unit = "";
		DecimalFormat df = new DecimalFormat("0.0");
		// Input is in m/s. The km/h and mi/h cases truncate to an int before formatting, so 5.5
		// m/s gives 19.8, which becomes "19.0 km/h". The default case also covers invalid modes.
		switch (vel_mode) {
		case 1:// m/s
			out_Vel = df.format(velocity);
			out_Vel_unit = " m/s";
			break;
		default:// km/h
			out_Vel = df.format((int) (velocity * 3.6));
			out_Vel_unit = " km/h";
			break;
		case 2:// mi/h
			
			out_Vel = df.format((int) (velocity * 3.6/1.609344));
			out_Vel_unit = " mi/h";
			break;
		case 3://m/min
			out_Vel = df.format(velocity*60);
			out_Vel_unit = " m/min";
			break;
		case 4://ft/min
			out_Vel = df.format(velocity*60*3.2808399);
			out_Vel_unit = " ft/min";
			break;
		}
		return new String[] { out_Vel, out_Vel_unit };
	}
	/**
	 * 将经纬度格式化为字符串
	 */
	public String getLLStr(LonLat ll1) {
		if(ll1 == null)return "";
		int pCoord_format=coord_format;
		LonLat pLL = new LonLat(ll1.GetLon(),ll1.GetLat());
		String strLL="";
		// ll_mode 1 to 3 select 6 to 8 decimals; mode 0 and any other value keep 5.
		String df = "0.00000";
		switch (this.ll_mode) {
		case 1:
			df="0.000000";
			break;
		case 2:
			df="0.0000000";
			break;
		case 3:
			df="0.00000000";
			break;
		}
		// Converts the point into the selected datum. Formats 0 to 2 format hcl.getLL here;
		// formats 3 and up use the converter's own strings.
		HCLocationInfo hcl = CoordChange.getInstance()
				.getHCL(coord_mode, pLL, pCoord_format);
		LonLat thisLL = hcl.getLL();
		// The hemisphere letter comes from the sign, and exactly 0 shows W or S. Latitude is on
		// the first line: 30.5 gives "30.50000° N".
		if (pCoord_format == 0) {//0 d.ddddd°
			double lon = thisLL.GetLon();
			double lat = thisLL.GetLat();
			String t1 = new DecimalFormat(df).format(Math.abs(lon))
					+ "°" + (lon > 0 ? " E" : " W");
			String t2 = new DecimalFormat(df).format(Math.abs(lat))
					+ "°" + (lat > 0 ? " N" : " S");
			strLL = t2 + "\n" + t1;
		} else if (pCoord_format == 1) {//1 d°mm.mmm’
			// The int cast truncates toward zero and the remainder is multiplied by 60, so 30.5
			// gives 30°30.00000’.
			int lat_i = (int) (thisLL.GetLat());
			int lon_i = (int) (thisLL.GetLon());
			float lon_f = (float) (thisLL.GetLon() - lon_i) * 60;
			float lat_f = (float) (thisLL.GetLat() - lat_i) * 60;
			String t1 = Math.abs(lat_i) + "°"
					+ (new DecimalFormat(df).format(Math.abs(lat_f))) + "’ "
					+ (thisLL.GetLat() > 0 ? " N " : " S ") + "\n"
					+ Math.abs(lon_i) + "°"
					+ (new DecimalFormat(df).format(Math.abs(lon_f))) + "’ "
					+ (thisLL.GetLon() > 0 ? " E" : " W");
			strLL = t1;
		} else if (pCoord_format == 2) { //2 d°mm’ss.s”
			// Degree-minute-second strings come from Utils.LL2DMS, keyed "lon" and "lat".
			Map<String, String> map = getLLDMS(thisLL);
			if (map != null) {
				String t1 = (String) map.get("lon");
				String t2 = (String) map.get("lat");
				strLL = t2 + "\n" + t1;
			}
		}else if (pCoord_format >= 3) {
			// Formats 3 and up, UTM or custom, show the converter's "lat" and "lon" strings; if
			// the map is null the result stays empty.
			Map map = hcl.getLLStr();
			if (map != null) {
				String t1 = (String) map.get("lon");
				String t2 = (String) map.get("lat");
				strLL = t2 + "\n" + t1;
			}
		}
		return strLL;
	}
	public Map<String, String> getLLDMS(LonLat ll) {
		Map<String, String> map = Utils.LL2DMS(ll);
		return map;
	}
	public String getTimeStr(long t) {
		// 0 means no time and gives an empty string. The month has no leading zero while the day
		// does, and the device's default time zone is used.
		if(t==0l)return "";
		SimpleDateFormat sfd = new SimpleDateFormat("yyyy-M-dd HH:mm:ss");
		Date dt = new Date(t);
		return sfd.format(dt);
	}
	public String getDateStr(long t) {
		if(t==0l)return "";
		SimpleDateFormat sfd = new SimpleDateFormat("yyyy-M-dd");
		Date dt = new Date(t);
		return sfd.format(dt);
	}
	///////////////////////////////////////////////////////////////////////////////
	private WayPoint lastWp;
	public boolean saveTrackPoint(TrackPoint tp){
		if(tp == null)return false;
		// Barometric altitude replaces the GPS value when they differ by less than 100 m or GPS
		// reports 0: GPS 520 m and baro 480 m differ by 40, so 480 is kept.
		if(NaviTrackSetInfo.getInstance().isUseqiyagd()){
			if(QiyaCenter.getInstance()._thisQiyaInfo != null){
				double lgps = tp.getAltitude();
				double htqiya = QiyaCenter.getInstance()._thisQiyaInfo.getAltitude();
				double qiyaspv = QiyaCenter.getInstance()._thisQiyaInfo.getSPV();
				int las = Math.abs((int)(htqiya - lgps));
				if(las < 100 || lgps==0)tp.setAltitude(htqiya);
				// Each fix that differs by more than 10 m, with accuracy under 10 and nonzero GPS
				// altitude, raises the counter; the 11th in a row calibrates the barometer to the
				// GPS altitude.
				if(las > 10 && tp.getAccuracy()<10 && lgps !=0){
					//若精度较好且差距>10，则认为超过10次同样的差距，精度较好，应当校准气压计的参考海拔
					_hXqiyaHNum++;
					if(_hXqiyaHNum>10){
						_hXqiyaHNum =0;
						SensorSetInfo.getInstance().useHeightCalibration(lgps, qiyaspv);
					}
				}else _hXqiyaHNum =0;
			}		
		}
		// Runs before any trail checks, so auto waypoints and realtime measurement see every fix,
		// even while the trail is paused.
		saveWayPoint(tp.getLL());
		saveMeasureRT(tp);
		TripDataFileHandle.getInstance().mTripDatainfo.setCurrentTp(tp);
		// Seconds since trip start. The trip file is saved only when this lies strictly between 30
		// and 10000: 45 s saves, 20 s does not.
		long trip_duration = (tp.getDatetime() 
						- TripDataFileHandle
						.getInstance().mTripDatainfo.getStarttime()) /1000;
		if(trip_duration >30 && trip_duration<10000)//大于10000s无须再保存
			TripDataFileHandle.getInstance().save();
		// With no active trail, or a paused one, the point goes straight to DBDataCenter without a
		// trail id and without the save-mode filter.
		if(DBDataCenter.getInstance().wayTrailThis == null 
				|| DBDataCenter.getInstance().wayTrailThis.getIsPause())
			return DBDataCenter.getInstance().saveTrackPoint(tp);
		Long way_trail_id = DBDataCenter.getInstance().getThisWayTrailID();
		//根据NaviTrackSetInfo 的参数值确定 存放哪些点。
		int savemode = NaviTrackSetInfo.getInstance().getSavemode();
		TrackPoint lastTP = DBDataCenter.getInstance().lastTrackPoint;
		TrackPoint currTP = tp;
		boolean ok = false;//符合保存条件
		double kmh = tp.getSpeed() * 3.6;
		long lastDT = 0l;
		// The first point after lastTrackPoint is cleared always qualifies.
		if(lastTP == null){
			//是第一个点，存
			ok=true;
			tp.setWaytrail_id(way_trail_id);
		}else{			
			lastDT = lastTP.getDatetime();
			// Elapsed seconds and the MapKit distance are both measured from the last kept point,
			// not the last fix.
			int mSeconds = (int)((currTP.getDatetime() - lastTP.getDatetime())/1000);
			double dis =Start.getInstance().MapKit()
					.getDistance(tp.getLL(), lastTP.getLL());
			// Only points that qualify receive the trail id. Mode 2 depends on speed: up to 10
			// km/h every 5 s, up to 30 km/h every 3 s, otherwise every point. At 4 m/s (14.4 km/h)
			// a point needs 3 s.
			switch(savemode){
				case 1://按距离保存
					ok =  (dis >= NaviTrackSetInfo.getInstance().getInterval_D()) ;
					if(ok					)
						tp.setWaytrail_id(way_trail_id);
					break;
				case 2:
					if(kmh <= 10){
						ok = (mSeconds >= 5) ;
						if(ok)	tp.setWaytrail_id(way_trail_id);
					}else if(kmh <= 30){
						ok =  (mSeconds >= 3) ;
						if(ok)	tp.setWaytrail_id(way_trail_id);
					}else{
						ok = true;
						tp.setWaytrail_id(way_trail_id);
					}
					break;
				default://默认按时间保存
					ok =  (mSeconds >= NaviTrackSetInfo.getInstance().getInterval_T()) ;
					if(ok					)
						tp.setWaytrail_id(way_trail_id);
					break;
			}		
		}
		try{			
			// The rollover only happens on 240x320 devices; a null trail or list throws
			// NullPointerException, which is caught and logged.
			if(this.is240x320){
				if(DBDataCenter.getInstance().wayTrailThis.trackPointList.size() >=m_MaxPoint){
					DBDataCenter.getInstance().closeThisWayTrail();//240x320的设备关闭当前轨迹并新建
					DBDataCenter.getInstance().startThisWayTrail();
				}
			}
		}catch(NullPointerException e){
			e.printStackTrace();
			Log.e("SysUtils error ", "e = "+e.toString());
		}
		// Only qualifying points advance lastTrackPoint, so later intervals are measured from the
		// last kept point.
		if(ok){
			DBDataCenter.getInstance().lastTrackPoint = tp;
		}
		if (DBDataCenter.getInstance().wayTrailThis.trackPointList == null)
			DBDataCenter.getInstance().wayTrailThis.trackPointList = new ArrayList<TrackPoint>();
		DBDataCenter.getInstance().wayTrailThis.trackPointList.add(tp);// 加入列表
		// 保存之前，判断一下是否要新建轨迹
		Boolean isNew = false;
		// automode 1 splits trails at a calendar-day change; automode 2 splits once the trail is
		// 30 days old.
		int automode = NaviTrackSetInfo.getInstance().getAutomode();
		
		//预判断（当前trail内容）要不要新建
		long start_datetime = DBDataCenter.getInstance().wayTrailThis.getStarttime();
		long currTPDT = tp.getDatetime()	;
		// Whole days since the trail started, by integer division: 29.9 days gives 29.
		long dayD = (currTPDT - start_datetime)/86400000;//间隔天数
		// lastDT is nonzero only when a previous kept point exists. If that point and this fix
		// fall on different dates, the trail is named and ended at the previous point's time
		// before it is closed.
		if (automode == 1 && lastDT > 0) {
			//如果是跨天，则保存之;
			SimpleDateFormat timeSDF = new SimpleDateFormat("yyyy-MM-dd");
			Date la_td = new Date(lastDT);
			Date c_td = new Date(currTPDT);
			if (timeSDF.format(la_td).compareTo(timeSDF.format(c_td)) != 0) {
				//结束之
				isNew = true;
				String timestr = SysUtils.getInstance().getTimeStr(lastDT);
				DBDataCenter.getInstance().wayTrailThis.setName(timestr);
				DBDataCenter.getInstance().wayTrailThis.setEndtime(lastDT);
			}		
		}else if(automode == 2 && dayD >=30){
			//每30天分段一条轨迹
			isNew = true;
		}
		// Separately, mode 1 also starts a new trail whenever the trail's start time is not today
		// by the device clock, even with no previous point.
		if (automode == 1) {
			if(! isToday(new Date(start_datetime)))
				isNew = true;//跨天新建
		}
		// The close and start happen before the final save, so which trail stores the point is
		// decided inside DBDataCenter.
		if(isNew){//关闭当前的轨迹，新建轨迹
			DBDataCenter.getInstance().closeThisWayTrail();
			DBDataCenter.getInstance().startThisWayTrail();
		}
		return DBDataCenter.getInstance().saveTrackPoint(tp);
	}
	
	private void saveWayPoint(LonLat ll){
		if(ll == null)return;
		
		// 0 disables collection, 1 uses a time interval and 2 a distance interval; any other value
		// saves only the first waypoint.
		int autocollect = PoiCollectInfo.getInstance().getAutocollect();
		if(autocollect==0)return;
		// The name uses the current wall-clock time, and the altitude comes from GPSProvider, not
		// from the track point.
		WayPoint wp = new WayPoint("auto-"+getInstance().getTimeStr(System.currentTimeMillis())
				,ll);
		wp.setAltitude(GPSProvider.getInstance().getAltitude());
		if(QiyaCenter.getInstance()._thisQiyaInfo != null){
			double lgps = wp.getAltitude();
			double htqiya = QiyaCenter.getInstance()._thisQiyaInfo.getAltitude();
			int las = Math.abs((int)(htqiya - lgps));
			// Unlike saveTrackPoint, there is no GPS-zero check here; only the under-100 m rule
			// applies.
			if(las < 100 )wp.setAltitude(htqiya);
		}
		if(lastWp == null){
			DBDataCenter.getInstance().saveWayPoint(wp);
			lastWp = wp;
			return;
		}
		// Intervals are measured against the last saved waypoint, so skipped fixes do not reset
		// the time or distance.
		int mseconds = (int)((wp.getDatetime() - lastWp.getDatetime())/1000);
		double distance = Start.getInstance().MapKit()
				.getDistance(wp.getLL(), lastWp.getLL());
		switch(autocollect){
			case 1:
				if(mseconds>=PoiCollectInfo.getInstance().getIntervalmode_t()){
					DBDataCenter.getInstance().saveWayPoint(wp);
					lastWp = wp;
				}
				break;
			case 2:
				if(distance>=PoiCollectInfo.getInstance().getIntervalmode_d()){
					DBDataCenter.getInstance().saveWayPoint(wp);
					lastWp = wp;
				}
				break;
		}
	}
	private void saveMeasureRT(TrackPoint tp){
		// Skips when realtime area is switched off (exactly 0) or when no realtime measurement
		// list exists.
		if(_realtimeArea ==0 || tp ==null || MeasureCenter.getInstance().measureRT == null 
				|| MeasureCenter.getInstance().measureRT.measurePtList == null)
			return;
		// Points are added when accuracy is under 13, and the first point is accepted whatever its
		// accuracy.
		if(tp.getAccuracy() <13	|| MeasureCenter.getInstance().measureRT.measurePtList.size() ==0)
			MeasureCenter.getInstance().measureRT.add(tp.getLL(), tp.getAltitude());
	}
	/**
     * 判断是否为今天
     * @param date
     * @return
     */
    public static boolean isToday(Date date) {
        // Builds today's bounds from formatted strings using the default time zone. Both ends are
        // exclusive, so exactly 00:00:00.000 and anything from 23:59:59.000 on return false.
        Date now = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String tht = sdf2.format(now);
        String th = tht.substring(0, 10);
        String start = th + " 00:00:00";
        String end = th + " 23:59:59";
        Date sdate = null;
        Date edate = null;
        try {
            sdate = sdf2.parse(start);
            edate = sdf2.parse(end);
        } catch (ParseException e) {
        }
        if (date.after(sdate) && date.before(edate)) {
            return true;
        }

        return false;
    }

}
