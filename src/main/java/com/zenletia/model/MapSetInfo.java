/*
 * Keeps the map display settings in one shared instance: map direction mode, whether a grid is
 * drawn, the grid spacing, a car icon type and a GCJ-02 flag. save and load copy these fields to
 * and from the "mapset" SharedPreferences, and load also swaps the mode labels for localized
 * resource strings, so it should run before getMapdirmodeStr. The three draw methods put the same
 * grid over three kinds of map view. Each one scales wgdistance by MapKit's GetUnitDegree factors
 * into degrees and snaps the view edges to whole cells. It then measures one cell in pixels, skips
 * drawing when cells are too small, and draws vertical and horizontal lines across the view.
 */
package com.zenletia.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.dordero.NavFrameSDK;
import com.dordero.model.LonLat;
import com.dordero.naviframe.Start;
import com.dordero.view.MapViewS;
import com.bhc.mapper.R;

import org.mapsforge.core.graphics.Style;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.util.MercatorProjection;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.model.DisplayModel;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.views.MapView;

import zuo.biao.library.base.BaseModel;

public class MapSetInfo extends BaseModel {

	/**
	 * Preference file name and keys. Renaming any of them leaves earlier saved values unread, and
	 * load then keeps the in-memory values.
	 */
	private static String MAPSETINFO = "mapset";
	private static String MAPSET_MODE = "mapset_mode";
	private static String MAPSET_USEWG = "mapset_usewg";
	private static String MAPSET_WGDISTANCES = "mapset_wgdistances";
	private static String MAPSET_CARICONTYPE = "mapset_caricontype";
	private static String MAPSET_GCJ02 = "mapset_gcj02";

	private static final long serialVersionUID = 1L;

	/**
	 * Indexed by mapdirmode. load replaces this static array with the localized one, so every
	 * reader sees the change.
	 */
	public static String[] MODEDIR_NAMES = {"上为北","上为航向"};

	/**
	 * Created eagerly; all callers share this one object and its fields.
	 */
	private static MapSetInfo instance = new MapSetInfo();

	public static MapSetInfo getInstance(){
		return instance;
	}

	/**
	 * Writes all five settings and blocks in commit until they are stored. A null context writes
	 * nothing.
	 */
	public void save(Context p_context){
		if(p_context==null){
			return;
		}
		SharedPreferences setdata = p_context.getSharedPreferences(MAPSETINFO, 0);
		SharedPreferences.Editor editor = setdata.edit();
		editor.putInt(MAPSET_MODE, mapdirmode);
		editor.putBoolean(MAPSET_USEWG, usewg);
		// The double is stored as text, so 1000.0 becomes "1000.0" and load parses it back with
		// Double.valueOf.
		editor.putString(MAPSET_WGDISTANCES, ""+wgdistance);
		editor.putInt(MAPSET_CARICONTYPE, caricontype);
		editor.putBoolean(MAPSET_GCJ02, isgcj02);

		editor.commit();
	}

	public void load(Context p_context){
		if(p_context==null){
			return;
		}

		//注意：应该用当前语言版本文字
		MODEDIR_NAMES = p_context.getResources().getStringArray(R.array.mapsetinfo_modedir_names);

		SharedPreferences setdata = p_context.getSharedPreferences(MAPSETINFO, 0);
		// Each read passes the current field as the default, so a key that was never saved leaves
		// that field unchanged.
		mapdirmode = setdata.getInt(MAPSET_MODE, mapdirmode);
		usewg = setdata.getBoolean(MAPSET_USEWG, usewg);
		String str = ""+wgdistance;
		str = setdata.getString(MAPSET_WGDISTANCES, str);
		// Double.valueOf throws NumberFormatException if the stored text is not a number.
		wgdistance = Double.valueOf(str);

		caricontype = setdata.getInt(MAPSET_CARICONTYPE, caricontype);
		isgcj02 = setdata.getBoolean(MAPSET_GCJ02, isgcj02);
	}
	
	/**
	 * Changes memory only; call save to persist. The spacing set here is 30.0, while a new
	 * instance starts at 1000.0.
	 */
	public void reset(){
		mapdirmode = 0;
		usewg = false;
		wgdistance = 30.0;
		caricontype = 0;
		isgcj02 = false;
	}

	public String getMapdirmodeStr(){
		// An out-of-range mode is reset to 0 in the field itself, so a later save stores 0.
		if(mapdirmode<0||mapdirmode>=MODEDIR_NAMES.length){
			mapdirmode = 0;
		}
		return MODEDIR_NAMES[mapdirmode];
	}

	@Override
	protected boolean isCorrect() {
		// Valid only when the id inherited from BaseModel is positive.
		if(id>0){
			return true;
		}
		return false;
	}

	/**
	 * Index into MODEDIR_NAMES.
	 */
	private int mapdirmode = 0; //地图方向模式
	private boolean usewg = false; //是否画网格
	/**
	 * Grid spacing, multiplied by GetUnitDegree's londegree and latdegree to get the cell size in
	 * degrees.
	 */
	private double wgdistance = 1000.0;
	private int caricontype = 0;
	private boolean isgcj02 = false;


	public int getMapdirmode() {
		return mapdirmode;
	}

	public void setMapdirmode(int mapdirmode) {
		this.mapdirmode = mapdirmode;
	}

	public boolean isUsewg() {
		return usewg;
	}

	public void setUsewg(boolean usewg) {
		this.usewg = usewg;
	}

	public boolean isgcj02() {
		return isgcj02;
	}
	public void setIsgcj02(boolean isgcj02) {
		this.isgcj02 = isgcj02;
	}
	public double getWgdistance() {
		return wgdistance;
	}
	public void setWgdistance(double wgdistance) {
		this.wgdistance = wgdistance;
	}
	public int getCaricontype() {
		return caricontype;
	}
	public void setCaricontype(int caricontype) {
		this.caricontype = caricontype;
	}

	/**
	 * Draws the grid over a MapViewS, using MapKit's LL2XY for positions and scaling them by
	 * density. It returns at once when the grid is off or the view is not yet created.
	 */
	public void draw(Context p_context,Canvas canvas,float density,MapViewS mapView){
		if(!usewg){
			return ;
		}
		if(mapView==null){ //界面未加载完成，地图未创建
			return;
		}
		
		// The region array is read as [lonw, latn, lone, lats].
		double[] latlonarray = mapView.getMapRegion();
		double lonw = latlonarray[0];
		double latn = latlonarray[1];
		double lone = latlonarray[2];
		double lats = latlonarray[3];
		NavFrameSDK.CllDegreePreMeter cpm = Start.getInstance().MapKit().GetUnitDegree();
		// Example: wgdistance 1000 with londegree 0.00001 gives goox_unit 0.01 degrees.
		double goox_unit = wgdistance * cpm.londegree;
		double gooy_unit = wgdistance * cpm.latdegree;
		// The cast truncates toward zero, so the result is a whole number of cells. For lone
		// 116.234 and unit 0.01, goox_o is 11623 and goox_toll is 116.23.
		int goox_o = (int)(lone/goox_unit);
		int goox_w_o = (int)(lonw/goox_unit)+1;
		double goox_toll = goox_o * goox_unit;
		int gooy_o = (int)(lats/gooy_unit);
		double gooy_toll = gooy_o * gooy_unit;
		int gooy_n_o = (int)(latn/gooy_unit)+1; //这两个得到的是，对应y的格子数目

		// ll2 and ll4 are the same snapped corner. ll3 is one cell east of it and ll5 one cell
		// north, so unitx and unity come out as one cell's width and height in map pixels.
		LonLat ll2 = new LonLat(goox_toll,gooy_toll);
		LonLat ll3 = new LonLat((goox_o+1)*goox_unit,gooy_toll);
		LonLat ll4 = new LonLat(goox_toll,gooy_toll);
		LonLat ll5 = new LonLat(goox_toll,(gooy_o+1)*gooy_unit);
		Point p2 = Start.getInstance().MapKit().LL2XY(ll2);
		Point p3 = Start.getInstance().MapKit().LL2XY(ll3);
		Point p4 = Start.getInstance().MapKit().LL2XY(ll4);
		Point p5 = Start.getInstance().MapKit().LL2XY(ll5);

		int unitx = p3.x - p2.x;
		// Screen y grows downward, so the northern point p5 has the smaller y and unity is
		// positive.
		int unity = p4.y - p5.y;
		// Example: unitx 20 at density 1.5 gives 30, which is not below 30, so the grid is drawn.
		if(unitx*density<30||unity*density<30){ //间隔太小就不画了
			return;
		}

		Paint paint = new Paint(); // 创建画笔
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2F); // 画笔宽度

		paint.setColor(Color.parseColor("#AAAAAAAA"));
		paint.setAntiAlias(true);
		float drawxi = 0;
		float drawyi = 0;
		float heightall = mapView.getHeight();

		// The loop runs goox_w_o - goox_o times and draws nothing when that is zero or negative.
		// For edges 116.234 and 116.287 at unit 0.01, 11629 - 11623 = 6 lines.
		for(int i=0;i<goox_w_o-goox_o;i++){ //从左侧起，画出竖线
			if(i==0){
				drawxi = p2.x * density;
			}else{
				// Each later line steps one cell width right of the one before it.
				drawxi += unitx*density;
			}
			canvas.drawLine(drawxi, 0, drawxi,heightall,paint);
		}

		float widthall = mapView.getWidth();
		// The first horizontal line is at p5, one cell north of the snapped corner, and each later
		// one moves one cell height up.
		for(int i=0;i<gooy_n_o-gooy_o;i++){ //从下方起，画出横线
			if(i==0){
				drawyi = p5.y * density;
			}else{
				drawyi -= unity*density;
			}
			canvas.drawLine(0,drawyi,widthall,drawyi,paint);
		}
	}


	//{{ draw OSMAPDROID
	Point LL2XY(LonLat ll, MapView p_mapview){
		Point geoPt2 = new Point();
		Point pt2 = new Point();
		p_mapview.getProjection().toProjectedPixels(ll.GetLat(),ll.GetLon(), geoPt2);
		p_mapview.getProjection().toPixelsFromProjected(geoPt2, pt2);  //真实像素点
		return pt2;
	}
	/**
	 * Draws the same grid over an osmdroid MapView. Positions come from its projection and are
	 * already in screen pixels, so they are not scaled by density.
	 */
	public void draw2(Context p_context, Canvas canvas, MapView mapView){
		if(!usewg){
			return ;
		}
		if(mapView==null){ //界面未加载完成，地图未创建
			return;
		}
		int maxx = mapView.getWidth();
		int maxy = mapView.getHeight();

		BoundingBox bb = mapView.getBoundingBox(); //可视范围
		double[] latlonarray = new double[4];
		// Here index 0, read as lonw, holds the east edge and index 2, read as lone, the west
		// edge. For west 116.234 and east 116.287 at unit 0.01, the loop count is 6.
		latlonarray[0] = bb.getLonEast();
		latlonarray[1] = bb.getLatNorth();
		latlonarray[2] = bb.getLonWest();
		latlonarray[3] = bb.getLatSouth();
		float density = p_context.getResources().getDisplayMetrics().density;

		double lonw = latlonarray[0];
		double latn = latlonarray[1];
		double lone = latlonarray[2];
		double lats = latlonarray[3];

		IGeoPoint ipt = mapView.getMapCenter();
		// The view center is passed to MapKit before GetUnitDegree is read, so the factors are
		// requested after the center is updated.
		Start.getInstance().MapKit().setMapCenter(ipt.getLongitude(),ipt.getLatitude());
		NavFrameSDK.CllDegreePreMeter cpm = Start.getInstance().MapKit().GetUnitDegree();
		double goox_unit = wgdistance * cpm.londegree;
		double gooy_unit = wgdistance * cpm.latdegree;
		int goox_o = (int)(lone/goox_unit);
		int goox_w_o = (int)(lonw/goox_unit)+1;
		double goox_toll = goox_o * goox_unit;
		int gooy_o = (int)(lats/gooy_unit);
		double gooy_toll = gooy_o * gooy_unit;
		int gooy_n_o = (int)(latn/gooy_unit)+1; //这两个得到的是，对应y的格子数目

		LonLat ll2 = new LonLat(goox_toll,gooy_toll);
		LonLat ll3 = new LonLat((goox_o+1)*goox_unit,gooy_toll);
		LonLat ll4 = new LonLat(goox_toll,gooy_toll);
		LonLat ll5 = new LonLat(goox_toll,(gooy_o+1)*gooy_unit);
		Point p2 = LL2XY(ll2,mapView);
		Point p3 = LL2XY(ll3,mapView);
		Point p4 = LL2XY(ll4,mapView);
		Point p5 = LL2XY(ll5,mapView);

		int unitx = p3.x - p2.x;
		int unity = p4.y - p5.y;
		// The 50-pixel minimum is compared against raw pixels.
		if(unitx<50||unity<50){ //间隔太小就不画了
			return;
		}

		Paint paint = new Paint(); // 创建画笔
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2F); // 画笔宽度

		paint.setColor(Color.parseColor("#AAAAAAAA"));
		paint.setAntiAlias(true);
		float drawxi = 0;
		float drawyi = 0;

		for(int i=0;i<goox_w_o-goox_o;i++){ //从左侧起，画出竖线
			if(i==0){
				drawxi = p2.x;
			}else{
				drawxi += unitx;
			}
			canvas.drawLine(drawxi, 0, drawxi,maxy,paint);
		}

		float widthall = maxx;
		for(int i=0;i<gooy_n_o-gooy_o;i++){ //从下方起，画出横线
			if(i==0){
				drawyi = p5.y;
			}else{
				drawyi -= unity;
			}
			canvas.drawLine(0,drawyi,widthall,drawyi,paint);
		}
	}
	//}}

	@SuppressWarnings("deprecation")
	public void draw3(Context p_context,org.mapsforge.core.graphics.Canvas canvas,
			org.mapsforge.core.model.BoundingBox bb,byte zoomlevel,org.mapsforge.core.model.Point pt,DisplayModel pm){

		// Draws the grid onto a mapsforge canvas. bb is the visible area, zoomlevel and pm set the
		// world pixel size, and pt is subtracted to move world pixels into canvas coordinates.
		if(!usewg){
			return ;
		}
		
		int maxx = canvas.getWidth();
		int maxy = canvas.getHeight();
		double[] latlonarray = new double[4];
		// As in draw2, index 0 (lonw) takes the east edge and index 2 (lone) the west edge.
		latlonarray[0] = bb.maxLongitude;
		latlonarray[1] = bb.maxLatitude;
		latlonarray[2] = bb.minLongitude;
		latlonarray[3] = bb.minLatitude;
		float density = p_context.getResources().getDisplayMetrics().density;

		double lonw = latlonarray[0];
		double latn = latlonarray[1];
		double lone = latlonarray[2];
		double lats = latlonarray[3];


		LatLong ll = bb.getCenterPoint();
		// The bounding box center goes to MapKit before GetUnitDegree is read.
		Start.getInstance().MapKit().setMapCenter(ll.getLongitude(),ll.getLatitude());
		NavFrameSDK.CllDegreePreMeter cpm = Start.getInstance().MapKit().GetUnitDegree();
		double goox_unit = wgdistance * cpm.londegree;
		double gooy_unit = wgdistance * cpm.latdegree;
		int goox_o = (int)(lone/goox_unit);
		int goox_w_o = (int)(lonw/goox_unit)+1;
		double goox_toll = goox_o * goox_unit;
		int gooy_o = (int)(lats/gooy_unit);
		int gooy_n_o = (int)(latn/gooy_unit)+1; //这两个得到的是，对应y的格子数目
		double gooy_toll= gooy_o * gooy_unit;

		// Width of the whole Mercator map in pixels at this zoom, which the pixel conversions
		// below need.
		long size = MercatorProjection.getMapSize(zoomlevel, pm.getTileSize());
		// World pixel positions minus pt become canvas positions, then they are truncated to int.
		Point p2 = new Point((int)(MercatorProjection.longitudeToPixelX(goox_toll, size)
				- pt.x),(int)(MercatorProjection.latitudeToPixelY(gooy_toll, size)
				- pt.y));
		Point p3 = new Point((int)(MercatorProjection.longitudeToPixelX((goox_o+1) * goox_unit, size)
				- pt.x),(int)(MercatorProjection.latitudeToPixelY(gooy_toll, size)
				- pt.y));
		Point p4 = new Point((int)(MercatorProjection.longitudeToPixelX(goox_toll, size)
				- pt.x),(int)(MercatorProjection.latitudeToPixelY(gooy_toll, size)
				- pt.y));
		Point p5 = new Point((int)(MercatorProjection.longitudeToPixelX(goox_toll, size)
				- pt.x),(int)(MercatorProjection.latitudeToPixelY((gooy_o+1) * gooy_unit, size)
				- pt.y));


		int unitx = p3.x - p2.x;
		int unity = p4.y - p5.y;
		if(unitx<50||unity<50){ //间隔太小就不画了
			return;
		}

		org.mapsforge.core.graphics.Paint paint = AndroidGraphicFactory.INSTANCE.createPaint(); // 创建画笔

		paint.setColor(Color.parseColor("#AAAAAAAA"));
		paint.setStrokeWidth(2F); // 画笔宽度
		paint.setStyle(Style.STROKE);
		int drawxi = 0;
		int drawyi = 0;
		// Positions are ints here, so each step adds a whole-pixel cell width.
		for(int i=0;i<goox_w_o-goox_o;i++){ //从左侧起，画出竖线
			if(i==0){
				drawxi = p2.x;
			}else{
				drawxi += unitx;
			}
			canvas.drawLine(drawxi, 0, drawxi, maxy, paint);
		}

		for(int i=0;i<gooy_n_o-gooy_o;i++){ //从下方起，画出横线
			if(i==0){
				drawyi = p5.y;
			}else{
				drawyi -= unity;
			}
			canvas.drawLine(0,drawyi,maxx,drawyi,paint);
		}
	}
}
