/*
 * Holds one trip's running statistics and turns them into display strings. Callers feed GPS track
 * points through setCurrentTp, which updates position and adds to distance, moving time, speed,
 * climb and altitude range. getInfo(index) then builds a text/unit pair for one display slot. Some
 * slots read the stored totals. Others query live singletons: the GPS provider, the map kit's
 * navigation start and destinations, the database route, and the barometer and sensor settings.
 * Several slots also write back into fields such as speed, datetime, accuracy and the position, so
 * reading values changes state that later calls see.
 */
package com.zenletia.model;

import com.dordero.activitys.GPSProvider;
import com.dordero.model.LonLat;
import com.dordero.naviframe.Start;
import com.dordero.util.CoordChange;
import com.dordero.util.SunRiseSet;
import com.dordero.util.SysUtils;
import com.dordero.util.Utils;
import com.zenletia.database.dbmodel.TrackPoint;
import com.zenletia.database.dbmodel.WayPoint;
import com.zenletia.database.manager.DBDataCenter;
import com.zenletia.database.manager.QiyaCenter;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import zuo.biao.library.base.BaseModel;

//组合track及航行信息，用于页面显示
public class TripDatainfo extends BaseModel {

	/**
	 * Display names for the slots of getInfo; the position of each name matches the switch case
	 * with the same number.
	 */
	public static String[] DATATYPE_NAMES = {"经纬度", "USER", "精度",
			"GPS高度", "方位", "航线方向", "偏航距", "返回航线", "预计到达",
			"预计在途", "当前目标", "当前距离", "最终距离", "最终目标", "最终到达",
			"最终在途", "航向", "方向指示",	"当前速度", "最大速度", "平均运动",
			"旅行合计", "日期", "时间", "总里程", "里程表","全程平均", "日出时间",
			"日落时间", "移动时间", "停止时间", "累计爬升",	"累计下降", "有效速度", "垂直速度",
			"气压", "气压高度", "温度", "最高海拔", "最低海拔"};
	/**
	 * Default slot selections; each entry is a getInfo case number, e.g. 24 is total distance and
	 * 31 is cumulative climb.
	 */
	public int[] DATATYPE_INDEXS = {24, 21, 29, 30, 18, 20, 31, 32};
	public int[] DATATYPE_INDEXS_COMPASS = {18, 16, 4, 17};
	public int[] DATATYPE_INDEXS_QIYA = {31, 38};
	/**
	 * Delegates straight to getInfo, so compass and barometer screens get the same text/unit pairs
	 * as any other slot.
	 */
	public String[] getInfoForCompass(int index) {
		return getInfo(index);
	}
	public String[] getInfoForQiya(int index) {
		return getInfo(index);
	}
	/**
	 * Returns {value, unit} for one slot. Cases that break fill tret and sret, and sret stays
	 * empty when there is no unit. Cases that return early pass the SysUtils formatter's
	 * value/unit array straight through.
	 */
	public String[] getInfo(int index) {
		String sret = "";
		String tret = "";
		switch (index) {
		// Index 0 and any number without its own case show the position. A zero longitude is taken
		// as unset and replaced from the live SysUtils position, which also stores it in this
		// object.
		default:
			if (longitude == 0) {
				longitude= SysUtils.getInstance().getLL().GetLon();
				latitude = SysUtils.getInstance().getLL().GetLat();
			}
			//经纬度
			LonLat ll=new LonLat(longitude, latitude);
			tret = SysUtils.getInstance().getLLStr(ll);
			break;
		case 1:
			//User
			tret = getUser();
			break;
		case 2:
			//精度
			if (GPSProvider.getInstance()==null 
					|| !GPSProvider.getInstance().isFixed()) {
				accuracy = 0;
				tret =DEDAUTSTR;
			}else{
				accuracy = GPSProvider.getInstance().getAccuracy();
				String[] tmparr = SysUtils.getInstance().getAltitudeStr(accuracy);		
				tret = tmparr[0];
				sret = tmparr[1];
			}
			break;
		case 3:
			//GPS高度
			int altitude2 = (int) altitude;
			if (GPSProvider.getInstance()!=null
					&& GPSProvider.getInstance().isFixed())
				altitude2 = (int) GPSProvider.getInstance().getAltitude();
			
			return SysUtils.getInstance().getDistanceStr(altitude2);
		case 4:
			//方位
			tret = getFWName();
			break;
		case 5:
			//航线方向
			tret = getHXFXName();
			break;
		case 6:
			//偏航距
			String[] tmparr = SysUtils.getInstance().getDistanceStr((int)getPianhz());
			tret = tmparr[0];
			sret = tmparr[1];
			break;
		case 7:
			//返回航线
			if (getFhhx()<0) {
				tret = DEDAUTSTR;
			}else{
				int fhhx = (int) getFhhx();
				tret = ""+fhhx;
				sret = " °";
			}
			
			break;
		case 8:
			//预计到达
			if (Start.getInstance().isHavePath()) {
				tret = getYujdaoda();
			}else
				tret = DEDAUTSTR;
			break;
		case 9:
			//预计在途
			tret = getYujzt();
			break;
		case 10:
			//当前目标
			tret = getDqmb();
			break;
		case 11:
			//当前距离
			double dqjl = remainDistance;
			if (this.dqjl>=0) 
				dqjl = this.dqjl;
			
			return SysUtils.getInstance().getDistanceStr((int)dqjl);
		case 12:
			//最终距离
			double zzjl = remainDistance;
			if (DBDataCenter.getInstance().routeNavi!=null
					&& DBDataCenter.getInstance().routeNavi.waypointList!=null) {
				int routeIndex=DBDataCenter.getInstance().routeNaviIndex;
				int tmpc=DBDataCenter.getInstance().routeNavi.waypointList.size();
			
				WayPoint wpn1=DBDataCenter.getInstance().routeNavi.waypointList.get(routeIndex);
				for (int i2 = routeIndex+1; i2 < tmpc; i2++) {
					WayPoint wpn2=DBDataCenter.getInstance().routeNavi.waypointList.get(i2);
					double dd=Start.getInstance().MapKit().getDistance(wpn1.getLL(), wpn2.getLL());
					zzjl+=dd;
					wpn1 = wpn2;
				}
			}
			return SysUtils.getInstance().getDistanceStr((int)zzjl);
		case 13:
			//最终目标
			tret = getZzmb();
			break;
		case 14:
			//最终到达
			if (Start.getInstance().isHavePath()) {
				tret = getZZdaoda();
			}else
				tret = DEDAUTSTR;
			break;
		case 15:
			//最终在途
			tret = getZZzt();
			break;
		case 16:
			//航向
			if (GPSProvider.getInstance()==null 
					|| !GPSProvider.getInstance().isFixed()) {
				tret = DEDAUTSTR;
			}else{
				// The direction is stored in dir after its fraction is dropped. Show mode 1 prints
				// whole degrees; any other mode prints a direction name.
				dir = GPSProvider.getInstance().getDirection();
				dir = (int) dir;
				if (CourseInfo.getInstance().getShowmode()==1){
					tret = "" + (int)dir;
					sret = " °";
				}
				else
					tret = Utils.getDirName(dir);
			}
			break;
		case 17:
			//方向指示
			if (GPSProvider.getInstance()==null 
					|| !GPSProvider.getInstance().isFixed()) {
				tret = DEDAUTSTR;
			}else{
				dir = GPSProvider.getInstance().getDirection();
				dir = (int) dir;
				tret = Utils.getDirName(dir);
			}
			break;
		case 18:
			//当前速度
			speed = 0;
			if (GPSProvider.getInstance()!=null)
				speed = GPSProvider.getInstance().getSpeed();
			return SysUtils.getInstance().getVelStr(speed);
			
		case 19:
			//最大速度
			return SysUtils.getInstance().getVelStr(maxvel);
		case 20:
			//平均运动
			return SysUtils.getInstance().getVelStr(averagevel);
		case 21:
			//旅行合计
			tret = Utils.getTimeDF(totaltime);
			break;
		case 22:
			//日期
			datetime = System.currentTimeMillis();
			tret = SysUtils.getInstance().getDateStr(datetime);
			break;
		case 23:
			//时间
			datetime = System.currentTimeMillis();
			SimpleDateFormat timeformat = new SimpleDateFormat("HH:mm:ss");
			tret = timeformat.format(new Date(datetime));		
			break;
		case 24:
			//总里程
			return SysUtils.getInstance().getDistanceStr((int) totaldistance);
		case 25:
			//里程表
			return SysUtils.getInstance().getDistanceStr((int) tdistance);
		case 26:
			//全程平均
			int seconds = totaltime;
			if (totaltime==0) seconds = 1;
			return SysUtils.getInstance().getVelStr((double) totaldistance/seconds);
		case 27:
			//日出时间
			tret = SunRiseSet.getSunrise(getLL(), datetime);
			break;
		case 28:
			//日落时间
			tret = SunRiseSet.getSunset(getLL(), datetime);
			break;
		case 29:
			//移动时间
			tret = Utils.getTimeDF(movingtime);
			break;
		case 30:
			//停止时间
			stoptime = totaltime-movingtime;
			tret = Utils.getTimeDF(stoptime);
			break;
		case 31:
			//累计爬升
			return SysUtils.getInstance().getAltitudeStr((int) cumulativeclimb);
		case 32:
			//累计下降
			return SysUtils.getInstance().getAltitudeStr((int) cumulativedecrease);
		case 33:
			//有效速度
			return SysUtils.getInstance().getVelStr(speed);
		case 34:
			//垂直速度
			return SysUtils.getInstance().getVelStr(vvel);
		case 35:
			//气压
			return SysUtils.getInstance().getQiyaStr(qiya);
		case 36:
			//气压高度
			double _qiyagao = 0;
			if (QiyaCenter.getInstance()._thisQiyaInfo!=null) {
				_qiyagao = QiyaCenter.getInstance()._thisQiyaInfo.getAltitude();
			}
			return SysUtils.getInstance().getDistanceStr((int) _qiyagao);
		case 37:
			//温度
			double _wendu = wendu + SensorSetInfo.getInstance().getWenduX();
			
			return SysUtils.getInstance().getWenduStr(_wendu);
		case 38:
			//最高海拔
			return SysUtils.getInstance().getDistanceStr((int)getAltitudemax());
		case 39:
			//最低海拔
			return SysUtils.getInstance().getDistanceStr((int)getAltitudemin());
		}
		// Reached only by cases that break; tret holds the text and sret the unit or an empty
		// string.
		return new String[] {tret, sret};
	}
	private static final long serialVersionUID = 1L;

	private String user="";
	private double longitude = 0;	//
	private double latitude = 0;   	//
	private double altitude = 0;   	//GPS海拔高度，同数据库GPS高度
	/**
	 * The max and min altitudes start at opposite extremes, so the first real altitude replaces
	 * both; their getters report 0 while they still hold those starting values.
	 */
	private double altitudemax = -1000000;   	//最高海拔
	private double altitudemin = 1000000;   	//最低海拔
	private double speed = 0;       //速度
	private double dir = 0;         //方位
	private double accuracy = 0;    //精度
	private long datetime = 0;      //时间戳
	public long starttime=0;//开始时间
	
	
	private double qiya = 0;		//气压
	private double wendu = 0;       //温度
	public long createtime = 0;	//开始创建时间
	
	/**
	 * Placeholder text shown whenever a value cannot be computed, e.g. there is no fix or no path.
	 */
	public static final String DEDAUTSTR = "-----";
	private String dirname = "";		//方向名称
	private String datename = "";		//日期
	private String timename = "";		//时间
	private String richutime="";//日出时间
	private String riluotime="";//日落时间
	private double totaldistance=0;//总里程
	private int totaltime=0;//历程所用的总时间
	private int movingtime=0;//旅程中的移动时间
	private int stoptime=0;//在途中停止时间（0速度）
	private float maxvel=0;//最大速度
	private float averagevel=0;//平均速度
	private float cumulativeclimb=0;//累计爬升
	private float cumulativedecrease=0;//累计下降
	private float vvel=0;//垂直速度
	
	private double dirC2B = 0; //开始点到目标点的方向
	private double dirA2B=0;//航向
	/**
	 * Off-course value shown by case 6. It starts at 50 rather than 0 and reset leaves it
	 * unchanged.
	 */
	private double pianhz = 50;//偏航值
	private double fhhx=0;//返回航线 与航向差
	private long yujdaDateTime=0;	//预计到达时间 （当前用）
	private int yujztTime=0;		//预计在途时间（当前用）
	private String dqmb="";			//当前目标
	private double dqjl=0;			//当前距离
	private String zzmb="";			//最终目标
	private double zzjl=0;			//最终距离
	private long zzddaDateTime=0;	//最终到达时间
	private int zzztTime=0;			//最终在途时间
	private double tdistance =0;			//里程表
	/**
	 * Fallback distance used by the current-distance, final-distance and arrival estimates
	 * whenever dqjl is negative or there is no database route.
	 */
	private double remainDistance=0;//规划模式数据库 路径剩余距离
	
    public TripDatainfo() {
        super();
    }

    public TripDatainfo(long id) {
        this();
        this.id = id;
    }


	/**
	 * Clears the accumulated trip statistics and the starting altitude extremes. Zeroing starttime
	 * and createtime makes the next setCurrentTp take them from its point and restart the
	 * odometer. Position, dqjl, dqmb, zzmb, remainDistance and the direction fields are left as
	 * they are.
	 */
	public void reset(){

		this.totaldistance=0;    	// 总里程
		this.totaltime=0;//历程所用的总时间
		this.movingtime=0;//旅程中的移动时间
		this.stoptime=0;//在途中停止时间（0速度）
		this.averagevel=0;//平均速度
		this.cumulativeclimb=0;//累计爬升
		this.cumulativedecrease=0;//累计下降
		this.user="";
		this.altitude=0;
		this.speed=0;
		this.dir=0;
		this.accuracy=0;
        this.dirname = "";
		this.totaltime=0;//历程所用的总时间
		this.movingtime=0;//旅程中的移动时间
		this.stoptime=0;//在途中停止时间（0速度）
		this.maxvel=0;//最大速度
		this.averagevel=0;//平均速度
		this.cumulativeclimb=0;//累计爬升
		this.cumulativedecrease=0;//累计下降
		this.vvel=0;//垂直速度
		this.datename = "";		//日期
		this.timename = "";		//时间
		this.richutime="";//日出时间
		this.riluotime="";//日落时间
		this.qiya=0;
		this.wendu=0;
		this.starttime = 0; //开始时间
		this.tdistance = 0;
		this.createtime = 0;
		this.yujdaDateTime = 0;		
		this.zzddaDateTime = 0;		
		this.zzztTime = 0;	
		altitudemax = -1000000;
		altitudemin = 1000000;

	}

	public LonLat getLL() {
		return new LonLat(longitude, latitude);
	}
	
	/**
	 * Chooses the unit by size. 10000 m and above gives whole km by int division (12345 → "12").
	 * 1000–9999 m gives one decimal (1234 → "01.2"). Anything less gives metres padded to two
	 * digits (5 → "05").
	 */
	public Map<String, String> getTotaldistancestr(){
		 String str = "";
		 String unit = "";
	     if (totaldistance >= 10000) {
	          str = new DecimalFormat("00").format((int) totaldistance/1000);
	          unit = "km";
	     } else if (totaldistance >= 1000) {
	     	str = new DecimalFormat("00.0").format(totaldistance/1000.0);   //两位整数  一位小数
	     	unit = "km";
	     } else {
	      str =  new DecimalFormat("00").format((int) totaldistance);
	      unit = "m";
	     }
	     Map<String, String> map = new HashMap<>();
	     map.put("distance", str);
	     map.put("unit", unit);
	     return map;
	}
	
	//1、总用时
	public String getTotaltimestr(){
		// Splits the count into quotient and remainder by 60, each padded to two digits; 125 gives
		// "02:05".
		DecimalFormat a = new  DecimalFormat("00");
		String totaltimestr =  a.format(totaltime/60) + ":" + a.format(totaltime % 60);
		return totaltimestr;
	}
	
	//2、移动时间
	public String getMovingtimestr(){		
		DecimalFormat a = new  DecimalFormat("00");
		String movingtimestr =  a.format(movingtime/60) + ":" + a.format(movingtime % 60);
		return movingtimestr;
	}
	
	//3、停止时间
	public String getStoptimestr(){		
		DecimalFormat a = new  DecimalFormat("00");
		String stoptimestr =  a.format(stoptime/60) + ":" + a.format(stoptime % 60);
		return stoptimestr;
	}
	
	//4、当前速度
	public String getCurrentvelstr(){
		DecimalFormat a = new  DecimalFormat("00.0");
		String currentvelstr =a.format(getSpeed());
		return currentvelstr;
	}
	
	//5、平均速度
	public String getAveragevelstr(){
		DecimalFormat b = new  DecimalFormat("00.0");
		String averagevelstr =  b.format(averagevel);
		return averagevelstr;
	}
	
	//6、累计爬升
	public String getCumulativeclimbstr(){
		DecimalFormat b = new  DecimalFormat("00.0");
		String cumulativeclimbstr =  b.format(cumulativeclimb);
		return cumulativeclimbstr;
	}
	
	//7、累计下降
	public String getCumulativedecreasestr(){
		DecimalFormat b = new  DecimalFormat("00.0");
		String cumulativedecreasestr =  b.format(cumulativedecrease);
		return cumulativedecreasestr;
	}
	
	//8、总里程
    public double getTotaldistance() {
		return totaldistance;
	}
	public void setTotaldistance(double totaldistance) {
		this.totaldistance = totaldistance;
	}
	
	//9、总用时（包括移动+暂停）
	public int getTotaltime() {
		return totaltime;
	}
	public void setTotaltime(int totaltime) {
		this.totaltime = totaltime;
	}
	
	/**
	 * Adds one unit to totaltime per call; moving and stop time are measured against this count.
	 */
	public void addTotaltime(){
		totaltime++;
	}
	
	//12、移动时间
	public int getMovingtime() {
		return movingtime;
	}
	public void setMovingtime(int movingtime) {
		this.movingtime = movingtime;
	}
	
	//13、停止时间
	public int getStoptime() {
		return stoptime;
	}
	public void setStoptime(int stoptime) {
		this.stoptime = stoptime;
	}
	
	//14、当前速度
	public double getCurrentvel() {
		return getSpeed();
	}

	//16、平均速度
	public float getAveragevel() {
		return averagevel;
	}
	public void setAveragevel(float averagevel) {
		this.averagevel = averagevel;
	}
	
	//17、爬升高度
	public float getCumulativeclimb() {
		return cumulativeclimb;
	}
	public void setCumulativeclimb(float cumulativeclimb) {
		this.cumulativeclimb = cumulativeclimb;
	}
	
	//18、累计下降
	public float getCumulativedecrease() {
		return cumulativedecrease;
	}
	public void setCumulativedecrease(float cumulativedecrease) {
		this.cumulativedecrease = cumulativedecrease;
	}
	
	//当前位置的坐标串（纬度 经度）
	public String getUser() {
		// Built from the live SysUtils position rather than the stored coordinates. It shows the
		// placeholder when that position is invalid, and otherwise joins latitude and longitude
		// with a space.
		if (SysUtils.getInstance().getLL().IsInvalid()) {
			user = DEDAUTSTR;
			return user;
		}
		Map llStr = CoordChange.getInstance().getHCL(4, SysUtils.getInstance().getLL(), 4).getLLStr();
		user = (String) llStr.get("lat") + " " + (String) llStr.get("lon");
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	
	/**
	 * Folds one track point into the trip. Stop time is refreshed even for a null point.
	 * createtime and starttime are taken only from the first point after they are zero. An invalid
	 * coordinate returns before anything is added, but after those start times may already have
	 * been set.
	 */
	public void setCurrentTp(TrackPoint tp) {
		stoptime = totaltime-movingtime;
		if (tp==null) {
			return;
		}
		
		if (createtime == 0){
			createtime = tp.getDatetime();
		}
		if (starttime == 0) {
			starttime = tp.getDatetime();
			tdistance = 0;
			altitude = tp.getAltitude(); // the first point of a trip climbs nothing
			longitude = tp.getLongitude(); // nor travels any distance
			latitude = tp.getLatitude();
		}
		
		double _longitude2 = tp.getLongitude();
		double _latitude2 = tp.getLatitude(); 
		double _altitude2 = tp.getAltitude();
		double _speed2 = tp.getSpeed();
		double _dir2 = tp.getDir();
		double _accuracy2 = tp.getAccuracy();
		long _datetime2 = tp.getDatetime();
		
		LonLat ll1 = new LonLat(_longitude2, _latitude2);
		if (!ll1.IsValid())
			return;
		
		
		//添加里程
		double dist = 0;
		// The leg runs from the previously stored position to the new point.
		if (getLL().IsValid())
			dist=Start.getInstance().MapKit().getDistance(ll1, getLL());
		totaldistance += dist;
		tdistance +=dist;
		
		// Speed times 3.6 must exceed 1, so speeds up to about 0.28 count as standing; each
		// accepted point above that adds one to movingtime.
		double kmph=_speed2*3.6;
		if (kmph>1)
			movingtime++;
		
		if (maxvel<_speed2){
			maxvel=(float) _speed2;
		}
		// Halves the sum of the previous average and the new speed, so recent points weigh more.
		// Example: average 4 and new speed 6 give 5; a zero average takes the new speed as is.
		if(averagevel>0)
			averagevel=(float) (averagevel+_speed2)/2;
		else
			averagevel=(float) _speed2;
		
		//高度变化小于5米时不计入爬升/下降
		float hvel=(float) (_altitude2-this.altitude);
		if (Math.abs(hvel)<5) {
			vvel=0;
		}else{
			if (hvel>0)
				cumulativeclimb+=hvel;
			else
				cumulativedecrease-=hvel;
			this.altitude = _altitude2;
		}
		// The extremes are updated from every valid point, including changes under the 5-unit
		// threshold.
		if(_altitude2>altitudemax){
			altitudemax = _altitude2;
		}
		if(_altitude2<altitudemin){
			altitudemin = _altitude2;
		}
		
		// Uses the datetime stored before this point is written in, so the order matters: this
		// must run before this.datetime is replaced below.
		if (_datetime2 > this.datetime)
			vvel=Math.abs(hvel)/((_datetime2-this.datetime)/1000.0f);
		else
			vvel=0;
		this.longitude = _longitude2;
		this.latitude = _latitude2;
		
		this.speed = _speed2;
		this.dir = _dir2;
		this.accuracy = _accuracy2;
		this.datetime = _datetime2;
	}
	public long getStarttime() {
		return starttime;
	}
	public void setStarttime(long starttime) {
		this.starttime = starttime;
	}
	
	public String getDirname() {
		return dirname;
	}
	public void setDirname(String dirname) {
		this.dirname = dirname;
	}
	public float getMaxvel() {
		return maxvel;
	}
	public void setMaxvel(float maxvel) {
		this.maxvel = maxvel;
	}
	public float getVvel() {
		return vvel;
	}
	public void setVvel(float vvel) {
		this.vvel = vvel;
	}
	
	public String getDatename() {
		return datename;
	}
	public void setDatename(String datename) {
		this.datename = datename;
	}
	
	public String getTimename() {
		return timename;
	}
	public void setTimename(String timename) {
		this.timename = timename;
	}
	public String getRichutime() {
		return richutime;
	}
	public void setRichutime(String richutime) {
		this.richutime = richutime;
	}
	public String getRiluotime() {
		return riluotime;
	}
	public void setRiluotime(String riluotime) {
		this.riluotime = riluotime;
	}
	public double getQiya() {
		return qiya;
	}
	public void setQiya(double qiya) {
		this.qiya = qiya;
	}
	public double getWendu() {
		return wendu;
	}
	public void setWendu(double wendu) {
		this.wendu = wendu;
	}
	
	
	public double getDirC2B() {
		return dirC2B;
	}
	
	public void setDirC2B(double dirC2B) {
		this.dirC2B = dirC2B;
	}


	public double getDirA2B() {
		return dirA2B;
	}
	public void setDirA2B(double dirA2B) {
		this.dirA2B = dirA2B;
	}
	public double getPianhz() {
		return pianhz;
	}
	public void setPianhz(double pianhz) {
		this.pianhz = pianhz;
	}
	public double getFhhx() {
		return fhhx;
	}
	public void setFhhx(double fhhx) {
		this.fhhx = fhhx;
	}
	public long getYujdaDateTime() {
		return yujdaDateTime;
	}
	public void setYujdaDateTime(long yujdaDateTime) {
		this.yujdaDateTime = yujdaDateTime;
	}
	public int getYujztTime() {
		return yujztTime;
	}
	public void setYujztTime(int yujztTime) {
		this.yujztTime = yujztTime;
	}
	public String getDqmb() {
		// Shows the placeholder without a path or navigation destinations. Otherwise it returns
		// the stored dqmb, or the first destination's name when dqmb is null or empty.
		if (!Start.getInstance().isHavePath())
			return "-----";
		if (Start.getInstance().MapKit().mNavDest==null)
			return "-----";
		
		
		String dqmb1 = dqmb;
		if (dqmb==null || dqmb.length()<1) {
			dqmb1 = Start.getInstance().MapKit().mNavDest[0].name;
		}
		return dqmb1;
	}
	public void setDqmb(String dqmb) {
		this.dqmb = dqmb;
	}
	public double getDqjl() {
		return dqjl;
	}
	public void setDqjl(double dqjl) {
		this.dqjl = dqjl;
	}
	public String getZzmb() {
		if (!Start.getInstance().isHavePath())
			return "-----";
		
		// A database route takes priority and gives its last waypoint's name. Otherwise the first
		// map destination is used. The result is cached in zzmb, so if neither source is present
		// the last cached name is returned.
		if (DBDataCenter.getInstance().routeNavi!=null
				&& DBDataCenter.getInstance().routeNavi.waypointList!=null) {
			int itmc = DBDataCenter.getInstance().routeNavi.waypointList.size();
			zzmb = DBDataCenter.getInstance().routeNavi.waypointList.get(itmc-1).getName();
		}else if (Start.getInstance().MapKit().mNavDest!=null
				&& Start.getInstance().MapKit().mNavDest.length>0){
			zzmb = Start.getInstance().MapKit().mNavDest[0].name;
		}
		
		return zzmb;
	}
	public void setZzmb(String zzmb) {
		this.zzmb = zzmb;
	}
	public double getZzjl() {
		return zzjl;
	}
	public void setZzjl(double zzjl) {
		this.zzjl = zzjl;
	}
	public long getZzddaDateTime() {
		return zzddaDateTime;
	}
	public void setZzddaDateTime(long zzddaDateTime) {
		this.zzddaDateTime = zzddaDateTime;
	}
	public int getZzztTime() {
		return zzztTime;
	}
	public void setZzztTime(int zzztTime) {
		this.zzztTime = zzztTime;
	}
	public double getTdistance(){
		return tdistance;
	}
	public void setTdistance(double tdistance){
		this.tdistance = tdistance;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getAltitude() {
		return altitude;
	}
	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}
	
	public double getAltitudemax() {
		// Returns 0 while the starting extreme is still in place, i.e. before any point has set a
		// maximum.
		if(altitudemax == -1000000){
			return 0;
		}
		return altitudemax;
	}
	public void setAltitudemin(double altitudemin) {
		this.altitudemin = altitudemin;
	}
	public double getAltitudemin() {
		// Returns 0 while no point has lowered the starting minimum.
		if(altitudemin == 1000000){
			return 0;
		}
		return altitudemin;
	}
	public void setAltitudemax(double altitudemax) {
		this.altitudemax = altitudemax;
	}
	
	public double getSpeed() {
		return speed;
	}
	public void setSpeed(double speed) {
		this.speed = speed;
	}
	public double getDir() {
		return dir;
	}
	public void setDir(double dir) {
		this.dir = dir;
	}
	public double getAccuracy() {
		return accuracy;
	}
	public void setAccuracy(double accuracy) {
		this.accuracy = accuracy;
	}
	
	
	public long getDatetime() {
		return datetime;
	}
	public void setDatetime(long datetime) {
		this.datetime = datetime;
	}
	
	
	public double getRemainDistance() {
		return remainDistance;
	}
	public void setRemainDistance(double remainDistance) {
		this.remainDistance = remainDistance;
	}
	
	@Override
	protected boolean isCorrect() {
		// A record counts as valid only after it has been given a positive id, e.g. by the id
		// constructor.
		return id > 0;
	}

	//获取方位名称
	private String getFWName(){
		// Without a path or destinations there is no bearing. The live position is converted with
		// wgs84togcj02 before the map kit computes the direction to the first destination.
		if (!Start.getInstance().isHavePath()){
			return DEDAUTSTR;
		}
		if(Start.getInstance().MapKit().mNavDest==null){
			return DEDAUTSTR;
		}
		LonLat bdLL = SysUtils.getInstance().getLL(); 
		LonLat gcLL = Utils.wgs84togcj02(bdLL.GetLon(), bdLL.GetLat());
		
		double glon = (Start.getInstance().MapKit().mNavDest[0]).pos.lon;
		double glat = (Start.getInstance().MapKit().mNavDest[0]).pos.lat;
		
		return Start.getInstance().MapKit().getDirection(gcLL, new LonLat(glon, glat));
	}
	
	//获取航线方向
	private String getHXFXName(){
		if (!Start.getInstance().isHavePath()){
			return DEDAUTSTR;
		}		
		
		// Needs both the navigation start and a destination. The result is the direction from
		// start to first destination and does not depend on the current position.
		if(Start.getInstance().MapKit().mNavDest==null || Start.getInstance().MapKit().mNavStart==null){
			return DEDAUTSTR;
		}
		double slon = (Start.getInstance().MapKit().mNavStart).pos.lon;
		double slat = (Start.getInstance().MapKit().mNavStart).pos.lat;		
		
		double glon = (Start.getInstance().MapKit().mNavDest[0]).pos.lon;
		double glat = (Start.getInstance().MapKit().mNavDest[0]).pos.lat;
		
		return Start.getInstance().MapKit().getDirection(new LonLat(slon, slat), new LonLat(glon, glat));
	}
	
	//获取预计在途信息
	private String getYujzt(){
		// The per-second average is turned into a per-hour value (×3.6), values below 40 are raised
		// to 40, and the result is converted back to per second (×1000/3600). Example: average 5
		// gives 18, raised to 40, about 11.1 per second, so 1000 m takes 90 s. navi_mode2 1 fixes
		// the rate at 3 per second instead, so 900 m takes 300 s.
		double dqmph = 40;
			dqmph = averagevel*3.6<40? 40 : averagevel*3.6;
		double dqmpms = dqmph * 1000/3600;
		if (SysUtils.getInstance().navi_mode2==1)
			dqmpms = 3;
		
		
		// Same distance choice as case 11: dqjl unless it is negative, then remainDistance.
		double alldistance = remainDistance;
		if(dqjl>=0)
			alldistance = dqjl;
		 
		double dqwjd = alldistance / dqmpms;//未来距离/平均速度
		int dqddaosh = (int)(dqwjd);//未来秒数
		return Utils.getTimeDF(dqddaosh);
	}
	
	//获取预计到达信息
	private String getYujdaoda(){

		double dqmph = 40;
			dqmph = averagevel*3.6<40? 40 : averagevel*3.6;
		double dqmpms = dqmph * 1000/3600;
		if (SysUtils.getInstance().navi_mode2==1)
			dqmpms = 3;
		
		double alldistance = remainDistance;
		if(dqjl>=0)
			alldistance = dqjl;
		double dqwjd = alldistance / dqmpms;//未来距离/平均速度
		// The remaining seconds are cut to whole seconds, converted to milliseconds and added to
		// the current clock; only hour and minute are shown.
		long dqdaoshij = System.currentTimeMillis() + (long)(dqwjd) * 1000;//获取未来时间		
		
		SimpleDateFormat timeformat = new SimpleDateFormat("HH:mm");
		String dqdaoshijtime = timeformat.format(new Date(dqdaoshij));
		
		return dqdaoshijtime;
	}
	
	//获取最终到达
	private String getZZdaoda(){

		double dqmph = 40;
			dqmph = averagevel*3.6<40? 40 : averagevel*3.6;
		double dqmpms = dqmph * 1000/3600;
		if (SysUtils.getInstance().navi_mode2==1)
			dqmpms = 3;
		
		double alldistance = remainDistance;
		// Unlike the current estimate, the final estimate always starts from remainDistance and
		// ignores dqjl. It adds each route leg after routeNaviIndex, as case 12 does, and uses the
		// same floor-of-40 speed rule.
		if(DBDataCenter.getInstance().routeNavi!=null
				&& DBDataCenter.getInstance().routeNavi.waypointList!=null) {
			
			int routeIndex=DBDataCenter.getInstance().routeNaviIndex;
			int tmpc=DBDataCenter.getInstance().routeNavi.waypointList.size();
			WayPoint wpn1=DBDataCenter.getInstance().routeNavi.waypointList.get(routeIndex);
			for (int i2 = routeIndex+1; i2 < tmpc; i2++) {
				WayPoint wpn2=DBDataCenter.getInstance().routeNavi.waypointList.get(i2);
				double dd=Start.getInstance().MapKit().getDistance(wpn1.getLL(), wpn2.getLL());
				alldistance+=dd;
				wpn1 = wpn2;
			}
		}
		 
		double dqwjd = alldistance / dqmpms;//未来距离/平均速度
		long dqdaoshij = System.currentTimeMillis() + (long)(dqwjd) * 1000;//获取未来时间		
		
		SimpleDateFormat timeformat = new SimpleDateFormat("HH:mm");
		String dqdaoshijtime = timeformat.format(new Date(dqdaoshij));

		return dqdaoshijtime;
	}

	//获取最终在途
	private String getZZzt(){
		// Remaining time to the final point: the case-12 style route total divided by the same
		// rate rule. Example: 2000 m at the floor of 40 (about 11.1 per second) gives 180 s, which
		// Utils.getTimeDF formats.
		double alldistance = remainDistance;
		if(DBDataCenter.getInstance().routeNavi!=null
				&& DBDataCenter.getInstance().routeNavi.waypointList!=null) {
			
			int routeIndex=DBDataCenter.getInstance().routeNaviIndex;
			int tmpc=DBDataCenter.getInstance().routeNavi.waypointList.size();
			WayPoint wpn1=DBDataCenter.getInstance().routeNavi.waypointList.get(routeIndex);
			for (int i2 = routeIndex+1; i2 < tmpc; i2++) {
				WayPoint wpn2=DBDataCenter.getInstance().routeNavi.waypointList.get(i2);
				double dd=Start.getInstance().MapKit().getDistance(wpn1.getLL(), wpn2.getLL());
				alldistance+=dd;
				wpn1 = wpn2;
			}
		}
		double dqmph = 40;
			dqmph = averagevel*3.6<40? 40 : averagevel*3.6;
		double dqmpms = dqmph * 1000/3600;
		if (SysUtils.getInstance().navi_mode2==1)
			dqmpms = 3;

		double dqwjd = alldistance / dqmpms;//未来距离/平均速度
		int dqddaosh = (int)(dqwjd);//未来秒数
		
		return  Utils.getTimeDF(dqddaosh);
	}

	

}
