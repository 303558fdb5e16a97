/*
 * Draws the navigation overlays on the main map: route polylines built from the navigation
 * engine's path, and an inner Mapsforge layer that paints markers, lines and measurements on each
 * frame. Route points come in GCJ-02 and are converted with Utils.gcj02towgs84 before they reach
 * the map, except the raw copy kept in _routelineH. On each draw the layer first stores the
 * viewport (bounding box, zoom, top-left pixel, canvas size), and every helper reads those fields
 * through LL2XY, so the helpers only work inside draw. Fields such as mMeasureMode, _tipPoint,
 * _measureLL and _isNaviByRoute are set elsewhere and decide which overlays appear.
 */
package com.zenletia.activity_fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.view.View;

import com.dordero.NavFrameSDK;
import com.dordero.activitys.PositionProvider;
import com.dordero.model.LonLat;
import com.dordero.naviframe.Start;
import com.dordero.util.SysUtils;
import com.dordero.util.Utils;
import com.dordero.view.Car;
import com.dordero.view.TrackShow;
import com.bhc.mapper.R;
import com.zenletia.database.dbmodel.WayPoint;
import com.zenletia.database.manager.DBDataCenter;
import com.zenletia.database.manager.MeasureCenter;
import com.zenletia.model.MapSetInfo;
import com.zenletia.model.PaomaoInfo;
import com.zenletia.view.MultiMapView;
import java.util.ArrayList;
import java.util.List;

import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.util.MercatorProjection;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.layer.Layer;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.simplefastpoint.LabelledGeoPoint;

import zuo.biao.library.base.BaseFragment;
import zuo.biao.library.ui.AlertDialog;

/**
 * 主页面
 */
public class MainMapFragment extends BaseFragment implements PositionProvider.PosCallBack, View.OnClickListener, SensorEventListener, AlertDialog.OnDialogButtonClickListener {
	
	/**
	 * The layer draws only while getMapsource() returns 1001, and addRoute2MapMapsforge puts the
	 * route layer into this view's mapView.
	 */
	MultiMapView mMultiMapView;
	
	/**
	 * Only value 0 lets the layer draw the dashed line from the car to the tip point.
	 */
	public int mMapMode;

	/**
	 * After every layer frame it receives message 607, and it receives 2608 when no tip point is
	 * set; when it is null, neither message is sent.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler;

	/**
	 * When _measureisgcj02 is false and this is non-null, it replaces the last measure point in
	 * both the segment loop and the label loop of drawMeasure3.
	 */
	LonLat _measureLL;
	boolean _measureisgcj02;
	/**
	 * When true, each frame also draws the waypoints of DBDataCenter's routeNavi.
	 */
	boolean _isNaviByRoute;
	Car mCar;
	/**
	 * Any nonzero value suppresses the car-to-tip line, and value 2 makes drawMeasure3 close and
	 * fill the measure path.
	 */
	int mMeasureMode;
	/**
	 * Held in map-view pixels and scaled to canvas pixels before drawing; when it is null, drawing
	 * is skipped and message 2608 is sent.
	 */
	Point _tipPoint;

	@Override
	public void initData() {

	}
	
	/**
	 * Builds two osmdroid polylines from the engine path: _routelineH keeps the coordinates as
	 * returned, and _routeline holds them converted to WGS84. Both are cleared only when there is
	 * no path; a null point array leaves the previous polylines in place.
	 */
	public void addRoute2Map(){
		if (!Start.getInstance().isHavePath()) {
			_routeline=null;_routelineH=null;return;
		}
		NavFrameSDK.CLonLat pEs[] = Start.getInstance().MapKit().getPathPts();
		if (pEs == null) {
			return;
		}
		List<GeoPoint> points = new ArrayList<>();List<GeoPoint> pointsH = new ArrayList<>();
		for (int ii = 0; ii < pEs.length; ii++) {
			LonLat ll1 = new LonLat(pEs[ii].lon, pEs[ii].lat);
			// LabelledGeoPoint takes latitude first, so the lon/lat order is swapped here.
			pointsH.add(new LabelledGeoPoint(ll1.GetLat(), ll1.GetLon(), ""));
			LonLat ll = Utils.gcj02towgs84(pEs[ii].lon, pEs[ii].lat);
			points.add(new LabelledGeoPoint(ll.GetLat(), ll.GetLon(), ""));
		}
		// Stroke is 13 px, or 7 px on 240x320 screens.
		float pl = 13;if(SysUtils.getInstance().is240x320)pl=7;
		// With one or two points no new polylines are made, and any earlier ones stay as they
		// were.
		if (points.size() > 2) {
			_routeline = new Polyline();_routeline.setWidth(pl);
			_routeline.setColor(0xff1B7BCD);
			_routeline.setPoints(points);
			_routelineH = new Polyline();_routelineH.setWidth(pl);
			_routelineH.setColor(0xff1B7BCD);
			_routelineH.setPoints(pointsH);
		}
	}
	/**
	 * Shared by the Mapsforge drawing code to build a stroke or fill paint in one call.
	 */
	static org.mapsforge.core.graphics.Paint createPaint(int color, int strokeWidth,
	                                                                             org.mapsforge.core.graphics.Style style) {
		org.mapsforge.core.graphics.Paint paint = AndroidGraphicFactory.INSTANCE.createPaint();
		paint.setColor(color);
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(style);
		return paint;
	}
	/**
	 * 用Mapsforge工具画路线。注意坐标是WGS84 而不是 gcj02, 所以要转 
	 * gcj02towgs84
	 */
	public void addRoute2MapMapsforge() {
		// With no path the layer is removed and its points are cleared, but the object is kept for
		// reuse.
		if (!Start.getInstance().isHavePath()) {
			if (_routelineMapsforge != null) {
				mMultiMapView.mapView.getLayerManager().getLayers().remove(_routelineMapsforge);	
				_routelineMapsforge.getLatLongs().clear();
			}
			return;
		}
		// The existing layer is removed before it is refilled so it is never in the layer list
		// twice. The first call creates it with an opaque blue stroke 13 px wide, or 6 px on small
		// screens.
		if(_routelineMapsforge != null) {
			mMultiMapView.mapView.getLayerManager().getLayers().remove(_routelineMapsforge);	
			_routelineMapsforge.getLatLongs().clear();
		} else {
			int pl1 = 13;
			if (SysUtils.getInstance().is240x320) pl1 = 6;
			org.mapsforge.core.graphics.Paint paintStroke = createPaint(AndroidGraphicFactory.INSTANCE.createColor(255, 27, 123, 205), pl1, org.mapsforge.core.graphics.Style.STROKE);
			_routelineMapsforge = new org.mapsforge.map.layer.overlay.Polyline(paintStroke, AndroidGraphicFactory.INSTANCE);
		}

		if (!Start.getInstance().isHavePath()) return;
		NavFrameSDK.CLonLat pEs[] = Start.getInstance().MapKit().getPathPts();
		if (pEs == null) {
			return;
		}
		// Points are added in path order as WGS84 LatLong values, latitude first.
		for (int ii = 0; ii < pEs.length; ii++) {
			LonLat ll = new LonLat(pEs[ii].lon, pEs[ii].lat);
			LonLat llTrans = Utils.gcj02towgs84(ll.GetLon(), ll.GetLat());
			_routelineMapsforge.getLatLongs().add(new LatLong(llTrans.GetLat(), llTrans.GetLon()));
		}
		// The layer goes back on the map only with at least three points; otherwise it stays
		// detached but keeps its points.
		if (_routelineMapsforge.getLatLongs().size() > 2) {
			mMultiMapView.mapView.getLayerManager().getLayers().add(_routelineMapsforge);
		}
	}

	/**
	 * Converts dp to pixels with the fragment's context; the numbered circles use a radius of 12
	 * dp from this.
	 */
	int dip2px(int dip)
	{
		return Utils.dip2px(getContext(), dip);
	}

	Polyline _routeline;
	Polyline _routelineH;
	org.mapsforge.map.layer.overlay.Polyline _routelineMapsforge;
	/**
	 * Custom Mapsforge layer. draw caches the viewport in these fields before any helper runs,
	 * because LL2XY and the bounding-box tests read them.
	 */
	public class MapsforgeLayer extends Layer {
		byte zoomLevel;
		BoundingBox bb;
		/**
		 * 画布的宽高
		 */
		int w,h;
		/**
		 * 地图左上角的像素坐标
		 */
		org.mapsforge.core.model.Point topLeftPoint;
		org.mapsforge.core.graphics.Canvas canvas;
		/**
		 * The overlays paint in call order, so later ones cover earlier ones and the car is always
		 * on top. The method is synchronized, so two draw calls on this layer cannot interleave
		 * their caching and drawing.
		 */
		@Override
		public synchronized void draw(BoundingBox bb, byte zoomLevel,
				org.mapsforge.core.graphics.Canvas canvas, org.mapsforge.core.model.Point topLeftPoint) {
			if(mMultiMapView.getMapsource()!= 1001)return;
			Canvas cs = AndroidGraphicFactory.getCanvas(canvas);
			this.bb=bb;
			this.zoomLevel=zoomLevel;
			this.canvas=canvas;
			this.topLeftPoint=topLeftPoint;
			w = canvas.getWidth();
			h = canvas.getHeight();
			double[] DLonLat = {bb.maxLongitude, bb.maxLatitude, bb.minLongitude, bb.minLatitude};
			MapSetInfo.getInstance().draw3(getContext(), canvas, bb, zoomLevel, topLeftPoint, displayModel);
			if(mMapMode==0)drawLineCar2Tip3(cs);
			drawLineCar2dest3();
			drawNavDest3();
			drawMeasure3();
			drawMarker3();
			if(_isNaviByRoute)drawRoute3();
			PaomaoInfo.getInstance().draw3(getContext(), canvas, bb, zoomLevel, topLeftPoint, displayModel);
			TrackShow.getInstance().drawWayTrail3(getContext(), cs, bb, zoomLevel, topLeftPoint, displayModel,null);
			if(SysUtils.getInstance()._realtimeArea!=-1)MeasureCenter.getInstance().drawmeasureRT3(getContext(), cs, bb, zoomLevel, topLeftPoint, displayModel);
			mCar.setMapsize(w, h);
			mCar.draw3(getContext(), canvas, bb, zoomLevel, topLeftPoint, displayModel);
			if(mHandler!=null)mHandler.sendEmptyMessage(607);
		}

		/**
		 * Projects lon/lat to world pixels at the cached zoom (map size = tile size × 2^zoom),
		 * then subtracts topLeftPoint to get canvas pixels. Example: zoom 0 with 256 px tiles
		 * gives a map size of 256, so longitude 0 maps to x = 128 and a top-left x of 0 leaves
		 * 128. Points outside the view give coordinates off the canvas.
		 */
		Point LL2XY(LonLat lonLat) {
			long mapSize = MercatorProjection.getMapSize(this.zoomLevel, this.displayModel.getTileSize());
			int x = (int) (MercatorProjection.longitudeToPixelX(lonLat.GetLon(), mapSize) - topLeftPoint.x);
			int y = (int) (MercatorProjection.latitudeToPixelY(lonLat.GetLat(), mapSize) - topLeftPoint.y);
			return new Point(x, y);
		}
		/**
		 * Draws a red dashed line from the tip point to the car, with the center marker placed so
		 * its bottom-right corner sits at the tip end.
		 */
		public void drawLineCar2Tip3( Canvas canvas) {
			if(mMeasureMode!=0)return;
			if(_tipPoint==null){
				if(mHandler!=null)mHandler.sendEmptyMessage(2608);return;
			}
			Point p1=_tipPoint;
			//画定位点、准星点
			Point p0 = LL2XY(mCar.getCarLL());
			Point pC = LL2XY(mMultiMapView.getMapCenter());
			int chuangkouWidth = canvas.getWidth();
			int chuangkouHeight = canvas.getHeight();
			int dpW = mMultiMapView.mapView.getWidth();
			int dpH = mMultiMapView.mapView.getHeight();
			int x1,y1,x2,y2;
			// Scales the view pixel to canvas pixels: a tip x of 100 in a 480 px wide view on a
			// 960 px canvas gives x1 = 200. If the view width is 0, the double division gives
			// infinity and the int cast gives Integer.MAX_VALUE.
			x1=(int)(p1.x*w*1.0/dpW);
			y1=(int)(p1.y*h*1.0/dpH);
			x2=p0.x;y2=p0.y;
			int[] pts=new int[]{x1,y1,x2, y2};
			// The line and marker use pts as Utils.revisePt leaves them, whatever it returns.
			boolean jl = Utils.revisePt(pts, w, h);
			
			DashPathEffect pe = new DashPathEffect(new float[] { 20, 10, 5, 10 }, 0);
			Paint paint = new Paint();
			paint.reset();
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(4);
			paint.setColor(Color.RED);
			paint.setAntiAlias(true);
			paint.setPathEffect(pe);
			
			Path pt=new Path();
			pt.moveTo(pts[0], pts[1]);pt.lineTo(pts[2], pts[3]);
			canvas.drawPath(pt, paint);
			Drawable drawable1 = getResources().getDrawable(R.drawable.center_marker);
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable1;
			Bitmap bitmap1 = bitmapDrawable.getBitmap();
			canvas.drawBitmap(bitmap1, pts[0] - bitmap1.getWidth(), pts[1] - bitmap1.getHeight(), null);

		}
		//画位置点到目的地直线
		public void drawLineCar2dest3() {
			if (!Start.getInstance().isHavePath()) return;
			if(Start.getInstance().MapKit().mNavDest!=null && mCar!=null){
				int len = Start.getInstance().MapKit().mNavDest.length;
				if(len<1)return;
				int x1,y1,x2,y2;
				// Turns the count into the index of the last destination.
				len--;
				int[] pts = new int[4];
				LonLat ll=new LonLat(Start.getInstance().MapKit().mNavDest[len].pos.lon,Start.getInstance().MapKit().mNavDest[len].pos.lat);
				LonLat LL = Utils.gcj02towgs84(ll.GetLon(),ll.GetLat());
				Point p0=LL2XY(LL);
				pts[0]=p0.x;pts[1]=p0.y;
				//画定位点
				Point p1 = LL2XY(mCar.getCarLL());pts[2]=p1.x;pts[3]=p1.y;
				
				org.mapsforge.core.graphics.Paint cd = AndroidGraphicFactory.INSTANCE.createPaint();
				cd.setStyle(org.mapsforge.core.graphics.Style.STROKE);
				cd.setColor(Color.RED);
				cd.setStrokeWidth(3);
				canvas.drawLine(pts[0], pts[1], pts[2], pts[3],cd);
			}
			
		}

		/**
		 * Draws every navigation destination inside the viewport. The final one gets the
		 * destination icon centered on the point, because base 2 subtracts half the height; the
		 * others use numbered icons whose bottom edge sits on the point.
		 */
		private void drawNavDest3() {
			if (!Start.getInstance().isHavePath()) return;
			double[] DLonLat = {bb.maxLongitude, bb.maxLatitude, bb.minLongitude, bb.minLatitude};

			Paint paint = new Paint();
			if (Start.getInstance().MapKit().mNavDest!=null && Start.getInstance().MapKit().mNavDest.length>0) {
				Point p;int x1,y1,x2,y2;
				int len = Start.getInstance().MapKit().mNavDest.length;
				for (int k = 0; k < len; k++) {
					LonLat ll=new LonLat(Start.getInstance().MapKit().mNavDest[k].pos.lon,Start.getInstance().MapKit().mNavDest[k].pos.lat);
					LonLat LL = Utils.gcj02towgs84(ll.GetLon(), ll.GetLat());
					if (LL.GetLon() > DLonLat[0] || LL.GetLat() > DLonLat[1] || LL.GetLon() < DLonLat[2] || LL.GetLat() < DLonLat[3]) {
						continue;
					}
					Point p2 = LL2XY(LL);
					Drawable drawable1=null;int base=1;
					if (k == len-1) {
						drawable1 = getResources().getDrawable(R.drawable.destination);
						base=2;
					}
					else {
						// 途经点图标为连续的资源id，超出范围时用 marker15
						int d = 2131034403 + k;
						// k from 0 to 14 gets its own icon, and k of 15 or more shares marker15.
						if (d > 2131034417) {
							d = R.drawable.marker15;
						}
						drawable1 = getResources().getDrawable(d);
					}
					org.mapsforge.core.graphics.Bitmap bitmap = AndroidGraphicFactory.convertToBitmap(drawable1, paint);
					int xx = p2.x - bitmap.getWidth()/2;
					int yy = p2.y - bitmap.getHeight()/base;
					canvas.drawBitmap(bitmap, xx, yy);
				}

			}
		}

		/**
		 * Draws the measure points from Start.mMeasurelist as they are, with no coordinate
		 * conversion. It draws only the segments that Utils.isLineIntersectRectangle reports as
		 * meeting the viewport, then a numbered circle for each point inside it.
		 */
		private void drawMeasure3() {
			int len=Start.getInstance().mMeasurelist.size();
			if(len<1)return;
			Point p;int x1,y1,x2,y2;
			double[] DLonLat = {bb.maxLongitude, bb.maxLatitude, bb.minLongitude, bb.minLatitude};
			
			org.mapsforge.core.graphics.Paint cd = AndroidGraphicFactory.INSTANCE.createPaint();
			cd.setStyle(org.mapsforge.core.graphics.Style.STROKE);
			cd.setColor(Color.parseColor("#AA0000FF"));
			cd.setStrokeWidth(4);
			cd.setDashPathEffect(new float[] {5,5,5,5});
			org.mapsforge.core.graphics.Path path = AndroidGraphicFactory.INSTANCE.createPath();
			if(len>=2){
				Point p1=null;
				for(int i=1;i<len;i++){
					LonLat ll1=Start.getInstance().mMeasurelist.get(i-1);
					LonLat ll2=Start.getInstance().mMeasurelist.get(i);
					if(i==len-1 && !_measureisgcj02 && _measureLL!=null)ll2=_measureLL;
					double[] rc=new double[]{ll1.GetLon(), ll1.GetLat(), ll2.GetLon(), ll2.GetLat()};
					boolean bb=Utils.isLineIntersectRectangle(DLonLat,rc);
					if(bb==false)continue;
					// Since i-1 is never -1 here, p1 is always reprojected from ll1, so a skipped
					// segment never leaves a stale start point.
					if(p1==null || -1!=i-1)p1=LL2XY(ll1);
					Point p2=LL2XY(ll2);
					int[] pts=new int[]{p1.x,p1.y,p2.x, p2.y};
					boolean jl = Utils.revisePt(pts, w, h);
					if(jl){
						path.moveTo(pts[0], pts[1]);path.lineTo(pts[2], pts[3]);
					}// 画路径
					p1=p2;
				}
				// In mode 2 the path is closed and stroked light gray first, then filled in
				// translucent red over the same path.
				if(mMeasureMode==2){// 有绘制的多面形，  画多面形填充
					path.close();
					cd.setColor(Color.LTGRAY);
				}
				canvas.drawPath(path, cd);
				if(mMeasureMode==2){// 有绘制的多面形， 画多面形填充
					cd.setColor(Color.parseColor("#AAFF0000"));
					cd.setStyle(org.mapsforge.core.graphics.Style.FILL);
					canvas.drawPath(path, cd);
				}
			}
			//画点位
			cd.setStyle(org.mapsforge.core.graphics.Style.FILL);
			cd.setTextSize(13);
			Paint dd = new Paint();
			dd.setTextSize(13);
			// Labels are 1-based, and each number is centered using half its measured width and
			// half the text size from an Android Paint of the same size 13.
			for(int i=0;i<len;i++){
				LonLat ll=Start.getInstance().mMeasurelist.get(i);
				if(i==len-1 && !_measureisgcj02 && _measureLL!=null)ll=_measureLL;
				if(ll.GetLon() > DLonLat[0] || ll.GetLat() > DLonLat[1] ||ll.GetLon() < DLonLat[2]|| ll.GetLat() < DLonLat[3]){
					continue;
				}
				cd.setColor(Color.parseColor("#AAFF0000"));
				p=LL2XY(ll);
				canvas.drawCircle(p.x, p.y, dip2px(12),cd);
				String text=""+(i+1);
				// These locals hide the layer's canvas width and height fields for the rest of the
				// loop.
				float w=dd.measureText(text)/2;float h=dd.getTextSize()/2;
				cd.setColor(Color.WHITE);
				canvas.drawText(text, (int)(p.x-w), (int)(p.y+h-1), cd);
			}
			
		}
		/**
		 * Draws the saved route's waypoints as a dashed blue path with numbered circles. With
		 * fewer than two waypoints the path is empty.
		 */
		private void drawRoute3() {
			double[] DLonLat = {bb.maxLongitude, bb.maxLatitude, bb.minLongitude, bb.minLatitude};
			org.mapsforge.core.graphics.Paint cd = AndroidGraphicFactory.INSTANCE.createPaint();
			cd.setStyle(org.mapsforge.core.graphics.Style.STROKE);
			cd.setColor(Color.parseColor("#AA0000FF"));
			cd.setStrokeWidth(4);
			cd.setDashPathEffect(new float[] {5,5,5,5});
			org.mapsforge.core.graphics.Path path = AndroidGraphicFactory.INSTANCE.createPath();
			Point p;Point p0=null;int qidian=-1;
			int len=DBDataCenter.getInstance().routeNavi.waypointList.size();
			//画线
			for(int i=1;i<len;i++){
				LonLat ll1=DBDataCenter.getInstance().routeNavi.waypointList.get(i-1).getLL();
				LonLat ll2=DBDataCenter.getInstance().routeNavi.waypointList.get(i).getLL();
				double[] rc=new double[]{ll1.GetLon(), ll1.GetLat(), ll2.GetLon(), ll2.GetLat()};
				boolean bb=Utils.isLineIntersectRectangle(DLonLat,rc);
				if(bb==false)continue;
				// qidian holds the index of the last segment drawn, so a consecutive segment
				// reuses the previous end point. Example: after segment 1, qidian is 1 and segment
				// 2 starts from p; if segment 2 is skipped, segment 3 sees qidian 1, not 2, and
				// reprojects its start.
				if(p0==null || qidian!=i-1)p0=LL2XY(ll1);
				qidian=i;
				p=LL2XY(ll2);
				int[] pts=new int[]{p0.x,p0.y,p.x, p.y};
				boolean jl = Utils.revisePt(pts, w, h);
				if(jl){
					path.moveTo(pts[0], pts[1]);path.lineTo(pts[2], pts[3]);
				}// 画路径
				p0=p;
			}
			canvas.drawPath(path, cd);
			cd.setStyle(org.mapsforge.core.graphics.Style.FILL);
			cd.setTextSize(13);
			Paint dd = new Paint();
			dd.setTextSize(13);
			//画点位
			for(int i=0;i<len;i++){
				LonLat ll=DBDataCenter.getInstance().routeNavi.waypointList.get(i).getLL();;
				if(ll.GetLon() > DLonLat[0] || ll.GetLat() > DLonLat[1] ||ll.GetLon() < DLonLat[2]|| ll.GetLat() < DLonLat[3]){
					continue;
				}
				p=LL2XY(ll);
				cd.setColor(Color.parseColor("#AAAF0000"));
				canvas.drawCircle(p.x, p.y, dip2px(12),cd);
				String text=""+(i+1);
				float w=dd.measureText(text)/2;float h=dd.getTextSize()/2;
				cd.setColor(Color.WHITE);
				canvas.drawText(text, (int)(p.x-w), (int)(p.y+h-1), cd);
			}
			
		}
		/**
		 * Draws every saved waypoint inside the viewport, with its type icon centered on the
		 * point. When the map scale is above 10000 it also draws the name, cut to 12 characters,
		 * in red for type 1 and blue otherwise. The name starts just right of the icon, 32 px
		 * below the icon's top, or 16 px with 11-point text on 240x320 screens.
		 */
		private void drawMarker3() {
			double[] DLonLat = {bb.maxLongitude, bb.maxLatitude, bb.minLongitude, bb.minLatitude};
			List<WayPoint> drawables =DBDataCenter.getInstance().getWaypointList();

			int len=drawables.size();
			Paint paint = new Paint();
			for (int i = 0; i < len; i++) {
				WayPoint wp=drawables.get(i);
				LonLat ll=wp.getLL();
				if (ll.GetLon() > DLonLat[0] || ll.GetLat() > DLonLat[1] || ll.GetLon() < DLonLat[2] || ll.GetLat() < DLonLat[3]) {
					continue;
				}
				int pid=wp.getTypeIcon();
				org.mapsforge.core.graphics.Bitmap bitmap = AndroidGraphicFactory.convertToBitmap(getResources().getDrawable(pid), paint);
				Point p=LL2XY(ll);
				int xx = p.x - bitmap.getWidth()/2;
				int yy = p.y - bitmap.getHeight()/2;
				canvas.drawBitmap(bitmap, xx, yy);
				if(Start.getInstance().MapKit().getScale()>10000){
					org.mapsforge.core.graphics.Paint dd = AndroidGraphicFactory.INSTANCE.createPaint();
					dd.setStyle(org.mapsforge.core.graphics.Style.STROKE);
					if(wp.getType()==1)dd.setColor(Color.RED);else dd.setColor(Color.BLUE);
					int qq=32;
					dd.setTextSize(13);if(SysUtils.getInstance().is240x320){dd.setTextSize(11);qq=16;}
					String name=wp.getName();if(name.length()>12)name=wp.getName().substring(0,12);
					canvas.drawText(name, xx+bitmap.getWidth()-2, yy+qq, dd);
				}
			}
			
		}

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

}
