/*
 * Draws overlays on a multi-source map and turns taps into waypoints. Each draw helper takes a
 * Canvas and a scale factor. It projects lon/lat to map pixels through the shared Start MapKit and
 * multiplies the result by scale. Stored positions are WGS84 and are converted to GCJ02 before
 * projection. The tap point _tipPoint, the measure and map modes, and singletons such as
 * DBDataCenter, SysUtils and Start make up the shared state. resetTipInfo2 turns _tipPoint into a
 * location plus a nearby waypoint or POI, and addMark then saves or stages a waypoint for it,
 * telling the handler through message codes.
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
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.NavFrameSDK;
import com.dordero.activitys.GPSProvider;
import com.dordero.activitys.PositionProvider;
import com.dordero.model.LonLat;
import com.dordero.naviframe.Start;
import com.dordero.util.SysUtils;
import com.dordero.util.Utils;
import com.dordero.view.Car;
import com.dordero.view.MapViewS;
import com.dordero.view.TipInfoView;
import com.bhc.mapper.R;
import com.zenletia.database.dbmodel.WayPoint;
import com.zenletia.database.manager.DBDataCenter;
import com.zenletia.database.manager.QiyaCenter;
import com.zenletia.model.PoiCollectInfo;
import com.zenletia.view.MultiMapView;
import java.util.ArrayList;

import org.mapsforge.core.model.LatLong;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.events.MapListener;

import zuo.biao.library.base.BaseFragment;
import zuo.biao.library.ui.AlertDialog;

/**
 * 地图片段
 */
public class MainMapFragment extends BaseFragment implements PositionProvider.PosCallBack, View.OnClickListener,
		SensorEventListener, AlertDialog.OnDialogButtonClickListener {

	/**
	 * Receives message 2607 after a waypoint is staged for editing and 2608 after the tip info
	 * changes; every sender checks for null first, so those messages are simply dropped while it
	 * is unset.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler;

	/**
	 * Screen pixel position of the current tap; null means no tap, which makes drawLineCar2Tip
	 * skip drawing and makes new waypoints take the device altitude.
	 */
	Point _tipPoint;
	private CustomPointOverlay mGisOverlay;
	MapsforgeLayer mapsforgeLayer;
	MultiMapView mMultiMapView;
	
	Car mCar;
	MapViewS.MapCallBack mCallback;
	TipInfoView mTipInfo;	
	/**
	 * When this is 1, addMarkByLL fills in the altitude even if a tap point exists.
	 */
	public int mMapMode;
	/**
	 * Only 0 lets the car-to-center and car-to-tip lines draw; 2 makes drawMeasure close and fill
	 * the measured polygon.
	 */
	int mMeasureMode;
	/**
	 * When _measureisgcj02 is true, this replaces the last measure point's label position as-is,
	 * without the WGS84-to-GCJ02 conversion.
	 */
	LonLat _measureLL;
	boolean _measureisgcj02;
	private TextView tv_tile;

	MapListener mapListener;

	/**
	 * Reads the source from SysUtils rather than from the argument, so SysUtils.mapsource must
	 * already hold the new value. A non-null center also resets the rotation to 0 before
	 * recentering, and the map is redrawn in every case.
	 */
	public void onChangeMapsource(LonLat newCenter) {
		mMultiMapView.setMapsource(SysUtils.getInstance().mapsource);
		tv_tile.setText(mMultiMapView.getMapsourceStr(SysUtils.getInstance().mapsource));
		if (newCenter != null) {
			mMultiMapView.setMapOrientation(0);
			mMultiMapView.setMapCenter(newCenter);
		}
		mMultiMapView.updateMap();
	}

	/**
	 * Needs mMultiMapView, mapsforgeLayer, mCallback and mapListener to be assigned first, because
	 * they are added or registered directly. It starts centered on the SysUtils position at scale
	 * 100000.
	 */
	private void initMapEngin() {
		// on-line map 在线地图
		mGisOverlay = new CustomPointOverlay();
		mMultiMapView.mMapViewOnline.getOverlays().add(mGisOverlay);

		// off-line map 离线地图
		mMultiMapView.mapView.addLayer(mapsforgeLayer);

		mMultiMapView.setMapCallback(mCallback, mapListener);

		mMultiMapView.setMapCenter(SysUtils.getInstance().getLL());
		mMultiMapView.setScale(100000);
	}
	
	/**
	 * Starts from the car position. If the tip info holds a POI, it uses the tip's location and
	 * name instead.
	 */
	private void addMark()
	{
		LonLat ll = mCar.getCarLL();
		NavFrameSDK.POIDescription poi = mTipInfo.getData();
		String marktxt = null;
		if (poi != null)
		{
			ll = mTipInfo.getLL();
			marktxt = poi.name;
			mMultiMapView.LL2XY(ll);
			// On source 1000, the tap pixel is divided by _ws to reach MapKit coordinates. That
			// point is converted back to WGS84 and compared with the tip location.
			if (_tipPoint != null && mMultiMapView.getMapsource()==1000)
			{
				Point pt = new Point();
				pt.set((int)(_tipPoint.x/mMultiMapView.mMapViewS._ws), (int)(_tipPoint.y/mMultiMapView.mMapViewS._ws));
				LonLat ll2test = Start.getInstance().MapKit().XY2LL(pt);
				LonLat ll1 = Utils.gcj02towgs84(ll2test.GetLon(), ll2test.GetLat());
				// If the two positions differ by more than 5 by getDistance, the tapped point
				// wins. Its name is cleared and then refilled from the nearest POI, if any.
				if (Start.getInstance().MapKit().getDistance(ll, ll1)>5)
				{
					marktxt = "";
					ll = ll1;
					Start.getInstance().MapKit().mTipPoiList = Start.getInstance().MapKit().getNearPoi(ll2test, true); 
					if (Start.getInstance().MapKit().mTipPoiList.size()>0)
					{
						NavFrameSDK.POIDescription poi2 = Start.getInstance().MapKit().mTipPoiList.get(0);
						marktxt = poi2.name;
						mTipInfo.setData(poi2);
					}
				}
			}
		}

		addMarkByLL(ll, marktxt);
	}

	/**
	 * A null location saves nothing. The name is kept only if it has more than 2 characters after
	 * trimming, so a 2-character name leaves the waypoint's default name.
	 */
	private void addMarkByLL(LonLat ll, String name) {
		if (ll == null)
			return;
		if (name != null) 
			name = name.trim();

		// Save mode 0 writes the waypoint to the database at once and redraws. Any other mode only
		// stores it in makerEdit and hands off through message 2607, without saving.
		if (PoiCollectInfo.getInstance().getSavemode() == 0)
		{
			WayPoint newwaypt = DBDataCenter.getInstance().createNewWayPoint(ll);

			if (name != null && name.length() > 2)
				newwaypt.setName(name);
			// 海拔取GPS高度，气压高度相近或GPS高度为0时改用气压高度
			if (mMapMode == 1 || _tipPoint == null)
			{
				newwaypt.setAltitude(GPSProvider.getInstance().getAltitude());
				if (QiyaCenter.getInstance()._thisQiyaInfo != null)
				{
					double zgps = QiyaCenter.getInstance()._thisQiyaInfo.getAltitude();
					double zgps2 = newwaypt.getAltitude();
					// The difference is truncated to int before abs. Example: GPS 1200 and
					// barometric 1250 give 50, under 100, so 1250 is stored; barometric 1400 gives
					// 200, so 1200 stays. A GPS reading of 0 always takes the barometric value.
					if (Math.abs((int)(zgps - zgps2))<100 || zgps2 == 0)
					{
						newwaypt.setAltitude(zgps);
					}
				}
			}
			// 数据项保存				
			DBDataCenter.getInstance().saveWayPoint(newwaypt);

			Toast.makeText(this.getContext(), this.getContext().getString(R.string.savenaviptok), Toast.LENGTH_SHORT).show();
			mMultiMapView.updateMap();
		}else
		{
			WayPoint newwaypt = DBDataCenter.getInstance().createNewWayPoint(ll);

			if (name != null && name.length() > 2)
				newwaypt.setName(name);
			DBDataCenter.getInstance().makerEdit = newwaypt;
			// 海拔取GPS高度，气压高度相近或GPS高度为0时改用气压高度
			if (mMapMode == 1 || _tipPoint == null)
			{
				DBDataCenter.getInstance().makerEdit.setAltitude(GPSProvider.getInstance().getAltitude());
				if (QiyaCenter.getInstance()._thisQiyaInfo != null)
				{
					double zgps = QiyaCenter.getInstance()._thisQiyaInfo.getAltitude();
					double zgps2 = DBDataCenter.getInstance().makerEdit.getAltitude();
					if (Math.abs((int)(zgps - zgps2))<100 || zgps2 == 0)
					{
						DBDataCenter.getInstance().makerEdit.setAltitude(zgps);
					}
				}
			}
			if (mHandler!= null)
			{
				mHandler.sendEmptyMessage(2607);
			}
		}

	}
	
	/**
	 * The map center and the car are clipped by revisePt in unscaled map pixels, and scale is
	 * applied only when the path is built.
	 */
	private void drawLineCar2Center(Canvas canvas, float scale) {
		if (mMeasureMode != 0)
			return;

		int picw = mMultiMapView.mMapViewS._mapWidth;
		int pich = mMultiMapView.mMapViewS._mapHeight;

		Point mapCenterPt = Start.getInstance().MapKit().LL2XY(Start.getInstance().MapKit().getMapCenter());
		LonLat carLL = mCar.getCarLL();
		LonLat carLLgcj02 = Utils.wgs84togcj02(carLL.GetLon(), carLL.GetLat());

		Point carpoint = Start.getInstance().MapKit().LL2XY(carLLgcj02);
		// Holds the start x,y and end x,y that revisePt adjusts in place.
		int[] pointxy = new int[] { mapCenterPt.x, mapCenterPt.y, carpoint.x,
				carpoint.y };

		Utils.revisePt(pointxy, picw, pich);
		// 路径为虚线
		DashPathEffect effects = new DashPathEffect(new float[] { 20, 10, 5, 10 }, 0);
		// 创建绘制虚线的画笔
		Paint paint = new Paint();
		paint.reset();
		paint.setStyle(Paint.Style.STROKE);
		// 绘制宽度
		paint.setStrokeWidth(4);
		// 绘制颜色
		paint.setColor(Color.GRAY);
		paint.setAntiAlias(true);
		paint.setPathEffect(effects);
		// 绘制线段
		Path path = new Path();
		path.moveTo(pointxy[0] * scale, pointxy[1] * scale);
		path.lineTo(pointxy[2] * scale, pointxy[3] * scale);

		canvas.drawPath(path, paint);
	}
	
	private void drawLineCar2Tip(Canvas canvas, float scale) {
		if (mMeasureMode != 0)
			return;

		int ww = mMultiMapView.mMapViewS._mapWidth;
		int wh = mMultiMapView.mMapViewS._mapHeight;

		// With no tap, nothing is drawn, but the handler is still sent 2608 on every draw call.
		if (_tipPoint == null)
		{
			if (mHandler!= null)
			{
				mHandler.sendEmptyMessage(2608);
			}
			return;
		}
			
		Point center = _tipPoint;
		LonLat carLL = mCar.getCarLL();
		LonLat carLLgcj02 = Utils.wgs84togcj02(carLL.GetLon(), carLL.GetLat());

		Point carpoint = Start.getInstance().MapKit().LL2XY(carLLgcj02);
		// The tap point is already in canvas pixels, so only the car point is multiplied by scale.
		// The clip bounds are scaled to match.
		int[] pointxy = new int[] { center.x, center.y, (int)(carpoint.x *scale), (int)(carpoint.y *scale) };

		Utils.revisePt(pointxy, (int)(ww*scale), (int)(wh*scale));
		// 路径为虚线
		DashPathEffect effects = new DashPathEffect(new float[] { 20, 10, 5, 10 }, 0);
		// 创建绘制虚线的画笔
		Paint paint = new Paint();
		paint.reset();
		paint.setStyle(Paint.Style.STROKE);
		// 绘制宽度
		paint.setStrokeWidth(4);
		// 绘制颜色
		paint.setColor(Color.RED);
		paint.setAntiAlias(true);
		paint.setPathEffect(effects);
		// 绘制线段
		Path path = new Path();
		path.moveTo(pointxy[0], pointxy[1]);
		path.lineTo(pointxy[2], pointxy[3]);

		canvas.drawPath(path, paint);
		
		Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.center_marker)).getBitmap();
		// Offsets by the full bitmap width and height, so the marker's bottom-right corner sits on
		// the tap point.
		canvas.drawBitmap(bitmap, pointxy[0] - bitmap.getWidth(), pointxy[1]
				- bitmap.getHeight(), null);
	}

	/**
	 * Connects the car to the last entry of mNavDest, the final destination. It needs a planned
	 * path and a car.
	 */
	private void drawLineCar2dest(Canvas canvas, float scale) {
		
		if (!Start.getInstance().isHavePath())
			return;
		
		if (Start.getInstance().MapKit().mNavDest == null || mCar == null)
			return;
		int count = Start.getInstance().MapKit().mNavDest.length;
		if (count < 1)
			return;
		count--;

		// Four floats form exactly one segment for drawLines, in the order destination x,y then
		// car x,y.
		float[] pointxy = new float[4];
		// 终点
		LonLat ll = new LonLat(Start.getInstance().MapKit().mNavDest[count].pos.lon,
				Start.getInstance().MapKit().mNavDest[count].pos.lat);

		Point pt = Start.getInstance().MapKit().LL2XY(ll);
		pointxy[0] = pt.x * scale;
		pointxy[1] = pt.y * scale;

		LonLat carLL = mCar.getCarLL();
		// WGS84 坐标转 GCJ02
		LonLat carLLgcj02 = Utils.wgs84togcj02(carLL.GetLon(), carLL.GetLat());

		Point carpoint = Start.getInstance().MapKit().LL2XY(carLLgcj02);

		pointxy[2] = carpoint.x * scale;
		pointxy[3] = carpoint.y * scale;
		// 绘制连接直线
		{
			Paint paint0 = new Paint();
			paint0.setAntiAlias(true);
			paint0.setColor(Color.RED);
			paint0.setStrokeWidth(3);

			canvas.drawLines(pointxy, paint0);		
		}
		
	}
	
	/**
	 * Every destination inside the visible region gets an icon, and the last one gets the
	 * destination icon.
	 */
	private void drawNavDest(Canvas canvas, float scale) {

		if (!Start.getInstance().isHavePath())
			return;

		if (Start.getInstance().MapKit().mNavDest == null || Start.getInstance().MapKit().mNavDest.length <= 0)
			return;
		int iMcount = Start.getInstance().MapKit().mNavDest.length;
		for (int i = 0; i < iMcount; i++) {
			LonLat ll = new LonLat(Start.getInstance().MapKit().mNavDest[i].pos.lon,
					Start.getInstance().MapKit().mNavDest[i].pos.lat);
			if (!mMultiMapView.mMapViewS.isInMapRegion(ll))
				continue;
			Point pt = Start.getInstance().MapKit().LL2XY(ll);
			int resid = R.drawable.marker15;
			int mh = 1;
			// mh sets the vertical anchor. With 1 the icon is lifted by its full height, so its
			// bottom touches the point; with 2 it is centered on the point. Horizontally it is
			// always centered.
			if (i == iMcount - 1) {
				// 终点图标
				resid = R.drawable.destination;
				mh = 2;
			} else {
				// 按序号取途经点图标资源，超出范围时用默认图标
				int seqid = 2131034403 + i;
				// seqid grows by one per via point. Indices 0 to 14 stay within the bound, and
				// from index 15 on the marker15 default is kept.
				if (seqid <= 2131034417) {
					resid = seqid;
				}
			}
			Bitmap bitmap = ((BitmapDrawable)getResources().getDrawable(resid)).getBitmap();
			canvas.drawBitmap(bitmap, (int)(pt.x*scale-bitmap.getWidth()/2), (int)(pt.y*scale-bitmap.getHeight()/mh), null);
		}
	}
	
	/**
	 * Stored measure points are WGS84. The segments are stroked and numbered labels are drawn even
	 * when only one point exists, in which case the line part is skipped.
	 */
	private void drawMeasure(Canvas canvas, float scale) {
		int iMcount = Start.getInstance().mMeasurelist.size();
		if (iMcount < 1)
			return;

		int ww = mMultiMapView.mMapViewS._mapWidth;
		int wh = mMultiMapView.mMapViewS._mapHeight;
		
		Paint paint0 = new Paint();
		paint0.reset();
		paint0.setStyle(Paint.Style.STROKE);
		paint0.setStrokeWidth(4);
		paint0.setColor(Color.parseColor("#AA0000FF"));
		paint0.setAntiAlias(true);
		paint0.setPathEffect(new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1));// 路径为虚线
		// 绘制线段
		Path path = new Path();
		if (iMcount >= 2)
		{
			Point lastXY = null;
			for (int i = 1; i < iMcount; i++) {
				LonLat ll0 = Start.getInstance().mMeasurelist.get(i - 1);
				LonLat ll1 = Start.getInstance().mMeasurelist.get(i);
				LonLat ll0gcj = Utils.wgs84togcj02(ll0.GetLon(), ll0.GetLat());
				LonLat ll1gcj = Utils.wgs84togcj02(ll1.GetLon(), ll1.GetLat());
				double[] lineptr = new double[] {
						ll0gcj.GetLon(),
						ll0gcj.GetLat(),
						ll1gcj.GetLon(),
						ll1gcj.GetLat()};
				// 地图内可寻址
				if (Utils.isLineIntersectRectangle(mMultiMapView.mMapViewS.getMapRegion(), lineptr))
				{
					if (lastXY == null || -1 != i-1)
						lastXY = Start.getInstance().MapKit().LL2XY(ll0gcj);
					Point xy1 = Start.getInstance().MapKit().LL2XY(ll1gcj);
					int[] pointxy = new int[] { lastXY.x, lastXY.y, xy1.x, xy1.y };
					if (Utils.revisePt(pointxy, ww, wh))
					{
						path.moveTo(pointxy[0] * scale, pointxy[1] * scale);
						path.lineTo(pointxy[2] * scale, pointxy[3] * scale);
					}
					lastXY = xy1;
				}				
			}
			// In area mode the path is closed, stroked light gray, and then filled translucent red
			// in a second pass.
			if (mMeasureMode == 2)
			{
				path.close();
				paint0.setColor(Color.LTGRAY);
			}
			canvas.drawPath(path, paint0);
			
			if (mMeasureMode == 2)
			{
				paint0.setColor(Color.parseColor("#AAFF0000"));
				paint0.setStyle(Paint.Style.FILL);
				canvas.drawPath(path, paint0);
			}
		}
		// 绘制标注
		paint0.setStyle(Paint.Style.FILL);
		paint0.setTextSize(13);
		paint0.setFakeBoldText(true);
		
		for (int i = 0; i < iMcount; i++) {
			LonLat ll0 = Start.getInstance().mMeasurelist.get(i);
			LonLat llgcj = Utils.wgs84togcj02(ll0.GetLon(), ll0.GetLat());
			// The label position for the last point can be replaced by _measureLL.
			if (i==iMcount-1 && _measureisgcj02 && _measureLL!=null)
				llgcj = _measureLL;
			// 地图内可寻址
			if (mMultiMapView.mMapViewS.isInMapRegion(llgcj))
			{
				paint0.setColor(Color.parseColor("#AAFF0000"));
				Point pt = Start.getInstance().MapKit().LL2XY(llgcj);
				canvas.drawCircle(pt.x*scale, pt.y*scale, dip2px(12), paint0);
				
				// Labels are numbered from 1. Shifting left by half the text width and down by
				// half the text size centers the digits in the 12dp circle.
				String edit = "" + (i + 1);
				float fstart = paint0.measureText(edit)/2;
				float fTextSize = paint0.getTextSize()/2;
				paint0.setColor(Color.WHITE);
				canvas.drawText(edit, pt.x*scale-fstart, pt.y*scale+fTextSize-1, paint0);
			}
		}
	}
	
	/**
	 * Works like the measure drawing, but on the waypoints of DBDataCenter.routeNavi, which must
	 * not be null.
	 */
	private void drawRoute(Canvas canvas, float scale) {

		int ww = mMultiMapView.mMapViewS._mapWidth;
		int wh = mMultiMapView.mMapViewS._mapHeight;

		//规划路径为虚线
		DashPathEffect effect = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
		// 创建绘制虚线的画笔
		Paint paint0 = new Paint();
		paint0.setStyle(Paint.Style.STROKE);
		paint0.setColor(Color.parseColor("#AA0000FF"));
		paint0.setStrokeWidth(4);
		paint0.setAntiAlias(true);
		paint0.setPathEffect(effect);

		Path path = new Path();
		// 当前航线长度：测点数目
		int pcount = DBDataCenter.getInstance().routeNavi.waypointList.size();
		// 计算路线
		Point lastXY = null;
		// lastii holds the index of the last segment that was drawn. When the next segment follows
		// right after it, the earlier end point is reused as the start instead of being projected
		// again.
		int lastii = -1;
		for (int i = 1; i < pcount; i++) {
			//起始点
			LonLat ll0 = DBDataCenter.getInstance().routeNavi.waypointList.get(i - 1).getLL();
			LonLat ll1 = DBDataCenter.getInstance().routeNavi.waypointList.get(i).getLL();
			//地理坐标系统转换
			LonLat ll0gcj = Utils.wgs84togcj02(ll0.GetLon(), ll0.GetLat());
			LonLat ll1gcj = Utils.wgs84togcj02(ll1.GetLon(), ll1.GetLat());
			
			double[] lineptr = new double[] {
					ll0gcj.GetLon(),
					ll0gcj.GetLat(),
					ll1gcj.GetLon(),
					ll1gcj.GetLat()};
			// 地图内可寻址,检索当前测绘任务中路径节点是否落在可显示地图区域
			if (Utils.isLineIntersectRectangle(mMultiMapView.mMapViewS.getMapRegion(), lineptr))
			{
				// The start is projected again after any gap, so an off-screen segment never joins
				// two separate visible runs.
				if (lastXY == null || lastii != i-1)
					lastXY = Start.getInstance().MapKit().LL2XY(ll0gcj);
				Point xy1 = Start.getInstance().MapKit().LL2XY(ll1gcj);
				int[] pointxy = new int[] { lastXY.x, lastXY.y, xy1.x, xy1.y };
				if (Utils.revisePt(pointxy, ww, wh))
				{
					path.moveTo(pointxy[0] * scale, pointxy[1] * scale);
					path.lineTo(pointxy[2] * scale, pointxy[3] * scale);
				}
				lastXY = xy1;
				lastii = i;
			}
		}
		
		// 绘制连接直线
		canvas.drawPath(path, paint0);

		paint0.setStyle(Paint.Style.FILL);
		paint0.setTextSize(13);
		paint0.setFakeBoldText(true);
		// 绘制标注
		for (int i = 0; i < pcount; i++) {
			
			LonLat ll = DBDataCenter.getInstance().routeNavi.waypointList.get(i).getLL();
			// 地理坐标系统转换
			LonLat llgcj = Utils.wgs84togcj02(ll.GetLon(), ll.GetLat());
			if (! mMultiMapView.mMapViewS.isInMapRegion(llgcj))
				continue;
			
			Point pt = Start.getInstance().MapKit().LL2XY(llgcj);

			paint0.setColor(Color.parseColor("#AAAF0000"));
			canvas.drawCircle(pt.x*scale, pt.y*scale, dip2px(12), paint0);
			
			String edit = "" + (i + 1);
			// 放在中间
			float fstart = paint0.measureText(edit)/2;
			float fTextSize = paint0.getTextSize()/2;
			paint0.setColor(Color.WHITE);
			canvas.drawText(edit, pt.x*scale-fstart, pt.y*scale+fTextSize-1, paint0);
		}
	}
	
	/**
	 * Draws an icon for each waypoint in the open project that falls inside the visible region,
	 * centered on its GCJ02 projection.
	 */
	private void drawMarker(Canvas canvas, float scale) {

		//当前打开的数据库工程中的测试点
		ArrayList<WayPoint> alllist = DBDataCenter.getInstance().getWaypointList();
		int pcount = alllist.size();

		// 绘制标注
		for (int i = 0; i < pcount; i++) {
			
			WayPoint wpt = alllist.get(i);
			// 地图内可寻址
			LonLat ll = wpt.getLL();
			// 地理坐标系统转换
			LonLat llgcj = Utils.wgs84togcj02(ll.GetLon(), ll.GetLat());
			if (! mMultiMapView.mMapViewS.isInMapRegion(llgcj))
				continue;			
			
			int resouce = wpt.getTypeIcon();
			
			Bitmap bitmap = ((BitmapDrawable)getResources().getDrawable(resouce)).getBitmap();

			Point pt = Start.getInstance().MapKit().LL2XY(llgcj);

			// 同比例变动
			int px_offset= (int) (pt.x * scale - bitmap.getWidth()/2);
			int py_offset = (int) (pt.y * scale - bitmap.getHeight()/2);

			canvas.drawBitmap(bitmap, px_offset, py_offset, null);
			
			// 制定显示文字内容
			if (Start.getInstance().MapKit().getScale() > 10000) {
				Paint paint2 = new Paint();
				paint2.reset();
				// 红蓝显示
				if (wpt.getType() == 1)
					paint2.setColor(Color.RED);
				else
					paint2.setColor(Color.BLUE);
				int offset = 32;
				paint2.setTextSize(13);
				//本地240x320屏兼容设置
				if (SysUtils.getInstance().is240x320)
				{
					paint2.setTextSize(11);
					offset = 16;
				}
				paint2.setFakeBoldText(true);
				paint2.setAntiAlias(true);
				paint2.setAlpha(220); // 设置透明度
				paint2.setUnderlineText(true); // 加下划线

				//图标显示PIN 文字动态
				String partTxt = wpt.getName();
				if (partTxt.length() > 13) {
					partTxt = wpt.getName().substring(0, 13);
				}

				canvas.drawText(partTxt, px_offset + bitmap.getWidth()-2, py_offset + offset, paint2);
			}
		}
	}

	/**
	 * Turns _tipPoint into a location using the projection of whichever view is active. A null
	 * _tipPoint, or a null result on source 1001, leaves everything unchanged.
	 */
	void resetTipInfo2(boolean searchPoi) {
		if (_tipPoint == null)
			return;

		LonLat ll;
		if (SysUtils.getInstance().mapsource == 1001)
		{
			// 离线地图
			LatLong latLong = mMultiMapView.mapView.getMapViewProjection().fromPixels(_tipPoint.x, _tipPoint.y);
			if (latLong == null)
				return;
			ll = new LonLat(latLong.getLongitude(), latLong.getLatitude());
		}else
		{
			// 在线地图
			IGeoPoint geoPt = mMultiMapView.mMapViewOnline.getProjection().fromPixels(_tipPoint.x, _tipPoint.y);
			ll = new LonLat(geoPt.getLongitude(), geoPt.getLatitude());
		}

		// ll 为 GCJ02 坐标，llwgs 为 WGS84 坐标
		LonLat llwgs;
		// After this, ll is GCJ02 for the POI search and llwgs is WGS84 for the waypoint search
		// and the tip info, whichever datum the active view uses.
		if (mMultiMapView.isgcj02)
		{
			llwgs = Utils.gcj02towgs84(ll.GetLon(), ll.GetLat());
		}else
		{
			LonLat llgcj = Utils.wgs84togcj02(ll.GetLon(), ll.GetLat());
			llwgs = ll;
			ll = llgcj;
		}

		// It also resets the shared MapKit scale to 100000 as a side effect of every tip refresh.
		Start.getInstance().MapKit().setScale(100000);
		WayPoint nearwpt = DBDataCenter.getInstance().getNearWaypt(llwgs);
		// makerEdit gets the nearest waypoint before the 50 limit is applied, so it can hold a
		// waypoint that the tip then does not show.
		DBDataCenter.getInstance().makerEdit = nearwpt;
		// 超过50米不算附近的航点
		if (nearwpt != null && nearwpt.getDistance() > 50)
			nearwpt = null;

		if (nearwpt == null)
		{
			// POIs are searched only when no waypoint is close enough and searchPoi is true, and
			// only the first result is shown.
			if (searchPoi)
			{
				Start.getInstance().MapKit().mTipPoiList = Start.getInstance().MapKit().getNearPoi(ll, true);
				if (Start.getInstance().MapKit().mTipPoiList.size()>0)
				{
					NavFrameSDK.POIDescription poi = Start.getInstance().MapKit().mTipPoiList.get(0);
					mTipInfo.showBtn();
					mTipInfo.setData(poi);
				}
			}
		}else
		{
			mTipInfo.setText(nearwpt.getName());
		}
		// The tip location is always set to WGS84, and both map views are invalidated so the new
		// overlays appear.
		mTipInfo.setLL(llwgs);

		if (mHandler!= null)
		{
			mHandler.sendEmptyMessage(2608);
		}
		mMultiMapView.mMapViewOnline.invalidate();
		mMultiMapView.mapView.invalidate();
	}
	
}
