/*
 * Draws the app's own layers over an osmdroid map through one overlay whose draw pass paints, in
 * order, the route polyline, map-setting graphics, guide lines, navigation destinations,
 * measurement points, saved waypoints, the waypoint route, bubbles, tracks, the realtime measure
 * area and finally the car. Later layers paint over earlier ones. Car, measurement and waypoint
 * positions are converted from WGS84 to GCJ-02 when the map reports isgcj02. Navigation
 * destinations go the other way, to WGS84, when it does not. The overlay reads fragment fields
 * such as the tip point, measure mode and live measure point on every frame, and it signals the
 * fragment's handler after each pass.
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
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.view.View;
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

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;

import zuo.biao.library.base.BaseFragment;
import zuo.biao.library.ui.AlertDialog;

/**
 * The fields below are shared with the inner overlay, which reads them on every draw.
 */
public class MainMapFragment extends BaseFragment implements PositionProvider.PosCallBack,
									View.OnClickListener,SensorEventListener,
									AlertDialog.OnDialogButtonClickListener{
	
		/**
		 * Supplies the online MapView whose projection and bounding box every helper uses, the
		 * isgcj02 flag that picks the coordinate system, and the map source.
		 */
		MultiMapView mMultiMapView;
		
		//地图模式
		public int mMapMode;
		
		/**
		 * Receives message 607 after every completed draw and 2608 when the tip point is missing.
		 * Every send is null-checked, so drawing still works before the handler is set.
		 */
		@SuppressLint("HandlerLeak")
		private Handler mHandler;
		
		/**
		 * Live position for the last measurement vertex. It is used only when _measureisgcj02
		 * matches the map's isgcj02 flag, and it is not converted because it is already in that
		 * system.
		 */
		LonLat _measureLL;
		boolean _measureisgcj02;
		/**
		 * Turns on drawRoute2, which draws the stored waypoint route.
		 */
		boolean _isNaviByRoute;
		
		Car mCar;//车位置覆盖物
		
		/**
		 * Only 0 lets the tip-to-car line be drawn, and 2 closes the measurement path into a
		 * filled polygon.
		 */
		int mMeasureMode;
		
		//地图中心点划线
		Point _tipPoint;
		
		/**
		 * _routelineH is drawn on GCJ-02 maps and _routeline otherwise, but only _routeline is
		 * null-checked, so both must be set together.
		 */
		Polyline _routeline,_routelineH;
		
		public class CustomPointOverlay extends Overlay{//后一个overlay压在前一个overlay上。
			/**
			 * Width and height are cached at the start of each draw and used by the helpers to
			 * clip segments through Utils.revisePt, so helpers must run after draw sets them.
			 */
			int h;
			int w;
			/**
			 * Scratch point that LL2XY overwrites on every call.
			 */
			final private Point mMapCoordsProjected = new Point();
			final private Point mMapCoordsTranslated = new Point();

			protected Paint mCirclePaint = new Paint();
			
			/**
			 * Painting order is layering order: each later call draws over the previous ones,
			 * which is why the car comes last.
			 */
			@Override
			public void draw(Canvas canvas, MapView osmv, boolean shadow) {
				// Map sources 1000 through 1001 get none of these layers.
				if ((mMultiMapView.getMapsource() >= 1000) &&
						(mMultiMapView.getMapsource() <= 1001))
					return;
				
				// screen density
				final float density =  getContext().getResources().getDisplayMetrics().density;
				
				w = osmv.getWidth();
				h = osmv.getHeight();
				org.osmdroid.util.BoundingBox box = osmv.getBoundingBox();
				double _bds[] = new double[4];

				_bds[0] = box.getLonEast();//现实中的经纬度
				_bds[1] = box.getLatNorth();
				_bds[2] = box.getLonWest();
				_bds[3] = box.getLatSouth();
				///////////
				// 路径绘制开始
				///////////
				
				if(_routeline!=null)
				{
					// The route polyline matching the map's coordinate system is chosen.
					if(mMultiMapView.isgcj02)
						_routelineH.draw(canvas,osmv,shadow);
					else
						_routeline.draw(canvas,osmv,shadow);
				}
				
				MapSetInfo.getInstance().draw2(getContext(), canvas, osmv);
				
				// The tip guide line is drawn only in map mode 0.
				if(mMapMode == 0)
					drawLineCar2Tip2(canvas,density);
				
				drawLineCar2dest2(canvas,density);
				
				//画目的点
				drawNavDest2(canvas, density);
				
				//画测量点
				drawMeasure2(canvas, density);
				
				//画收藏点
				drawMarker2(canvas, density);
				
				//路径绘制
				if(_isNaviByRoute)
					drawRoute2(canvas, density);
				
				//画泡泡
				PaomaoInfo.getInstance().draw2(getContext(),canvas,osmv,mMultiMapView.isgcj02);

				//画轨迹
				TrackShow.getInstance().drawWayTrail2(getContext(), canvas, osmv,null,mMultiMapView.isgcj02);
				
				//画Realtime measure area
				if(SysUtils.getInstance()._realtimeArea!=-1)
				{
					// Only runs while SysUtils reports a realtime area other than -1.
					MeasureCenter.getInstance().drawmeasureRT2(getContext(), canvas, osmv,mMultiMapView.isgcj02);
				}
				
				// The car gets the current view size before drawing.
				mCar.setMapsize(w, h);
				mCar.draw2(getContext(),canvas, osmv,mMultiMapView.isgcj02);
				// Message 607 tells the fragment a frame has finished.
				if( mHandler!=null)
					mHandler.sendEmptyMessage(607);
			}
			
			/**
			 * Two-step projection: latitude/longitude (note lat comes first) to projected pixels
			 * in the shared scratch point, then to screen pixels in a new Point that is returned.
			 */
			Point LL2XY(LonLat ll)
		    {
				Point pt = new Point();
				mMultiMapView.mMapViewOnline.getProjection().toProjectedPixels(ll.GetLat(), ll.GetLon(), mMapCoordsProjected);
				mMultiMapView.mMapViewOnline.getProjection().toPixelsFromProjected(mMapCoordsProjected, pt);
				return pt;
		    }
			
			public void drawLineCar2Tip2(Canvas canvas, float density)
			{
				// Only plain measuring mode (0) shows the guide line.
				if(mMeasureMode!=0)//非正常测量模式
					return;
				
				// With no tip point, 2608 asks the handler to supply one and nothing is drawn this
				// frame.
				if(_tipPoint==null)
				{
					if( mHandler!=null)
						mHandler.sendEmptyMessage(2608);
					return;
				}
				PointF p1 = new PointF((float) _tipPoint.x,(float) _tipPoint.y);
				LonLat ll = mCar.getCarLL();
				// The car position is WGS84 and is converted only on GCJ-02 maps.
				LonLat lla = mMultiMapView.isgcj02 ?  Utils.wgs84togcj02(mCar.getCarLL().GetLon(), mCar.getCarLL().GetLat()) : ll;
				Point p = LL2XY(lla);
				PointF p2 = new PointF((float) p.x,(float) p.y);
				
				LonLat ll2=mMultiMapView.getMapCenter();
				LL2XY(ll2);
				
				int canvasW = canvas.getWidth();
				int canvasH = canvas.getHeight();
				int viewW=mMultiMapView.mMapViewOnline.getWidth();
				int viewH=mMultiMapView.mMapViewOnline.getHeight();
				int[] pts = new int[]{(int) p1.x,(int) p1.y,(int) p2.x,(int) p2.y};
				// revisePt adjusts the endpoints in place against the cached view size before the
				// path is built.
				Utils.revisePt(pts,this.w,this.h);
				// Dash-dot pattern: 20 px on, 10 off, 5 on, 10 off.
				DashPathEffect mDrawFilter = new DashPathEffect(new float[] { 20, 10,5,10},0);
				Paint pp = new Paint();
				pp.reset();
				pp.setStyle(Paint.Style.STROKE);
				pp.setStrokeWidth(4);
				pp.setColor(Color.RED);
				pp.setAntiAlias(true); // 设置画笔抗锯齿
				pp.setPathEffect(mDrawFilter);
				Path path = new Path();//绘制线条
				path.moveTo(pts[0], pts[1]);
				path.lineTo(pts[2], pts[3]);
				canvas.drawPath(path, pp);
				Bitmap bMap0 = ((BitmapDrawable)getResources().getDrawable(R.drawable.center_marker)).getBitmap();//地图中心点
				// Offsetting by the full bitmap width and height puts the marker's bottom-right
				// corner on the tip point.
				canvas.drawBitmap(bMap0, pts[0]-bMap0.getWidth(), pts[1]-bMap0.getHeight(), null);
			}
			
			
			/**
			 * Solid red segment from the final navigation destination to the car, drawn only while
			 * a path exists.
			 */
			public void drawLineCar2dest2(Canvas canvas,float density)
		    {
				if(!Start.getInstance().isHavePath()){
					return;
				}
				if(Start.getInstance().MapKit().mNavDest==null ||
						mCar == null)
					return;
				
				int n = Start.getInstance().MapKit().mNavDest.length;
				if(n<1)
					return;
				
				// The last entry is the final destination.
				int i = n-1;
				float[] p = new float[4];
				
				///////////////////////////////////////////////
				LonLat _ll2 = new LonLat(Start.getInstance().MapKit().mNavDest[i].pos.lon,Start.getInstance().MapKit().mNavDest[i].pos.lat);
				// Destinations are GCJ-02 and are converted to WGS84 only when the map is not
				// GCJ-02.
				_ll2 = mMultiMapView.isgcj02 ? _ll2 : Utils.gcj02towgs84(_ll2.GetLon(), _ll2.GetLat());
				Point pp1 = LL2XY(_ll2);
				p[0]=pp1.x;
				p[1]=pp1.y;
				//
				LonLat ll = mCar.getCarLL();
				LonLat lla = mMultiMapView.isgcj02 ?  Utils.wgs84togcj02(mCar.getCarLL().GetLon(), mCar.getCarLL().GetLat()) : ll;
				Point pp2 = LL2XY(lla);
				p[2]=pp2.x;
				p[3]=pp2.y;
				///////////////////////////////////////////////
				Paint pp = new Paint();
				pp.setAntiAlias(true);
				pp.setColor(Color.RED);
				pp.setStrokeWidth(3);
				// Four floats make exactly one segment: destination (p[0],p[1]) to car
				// (p[2],p[3]).
				canvas.drawLines(p, pp);
		    }
			
			private void drawNavDest2(Canvas canvas,float density)
		    {
		    	// Markers are shown for every navigation destination, but only while a path
		    	// exists.
		    	if(!Start.getInstance().isHavePath()){
		    		return;
		    	}
		    	
		    	org.osmdroid.util.BoundingBox box = mMultiMapView.mMapViewOnline.getBoundingBox();
				double _bds[] =new double[4];

				_bds[0] = box.getLonEast();//现实中的经纬度
				_bds[1] = box.getLatNorth();
				_bds[2] = box.getLonWest();
				_bds[3] = box.getLatSouth();
				
		    	//////////////////////////
		    	if((Start.getInstance().MapKit().mNavDest!=null)
		    		&&(Start.getInstance().MapKit().mNavDest.length>0))
		    	{
		    		int n = Start.getInstance().MapKit().mNavDest.length;
		    		for(int i=0;i<n;i++)
		    		{
		    			LonLat pp = new LonLat(Start.getInstance().MapKit().mNavDest[i].pos.lon,Start.getInstance().MapKit().mNavDest[i].pos.lat);
		    			if(!mMultiMapView.isgcj02)
		    				pp = Utils.gcj02towgs84(Start.getInstance().MapKit().mNavDest[i].pos.lon,Start.getInstance().MapKit().mNavDest[i].pos.lat);
		    			// Points outside the visible box (east/north upper bounds, west/south
		    			// lower bounds) are skipped before projection.
		    			if((pp.GetLon()>_bds[0])||
		    				(pp.GetLat()>_bds[1])||
		    				(pp.GetLon()<_bds[2])||
		    				(pp.GetLat()<_bds[3]))
		    				continue;
		    			
		    			Point p = LL2XY(pp);
		    			int simgid = R.drawable.marker15;
		    			// With 2 the icon is vertically centred on the point. With 1 its bottom
		    			// edge sits on the point.
		    			int smode;//纵向偏移的除数：1 整个图高，2 半个图高
		    			if(i==n-1)
		    			{
		    				simgid = R.drawable.destination;
		    				smode = 2;
		    			}
		    			else
		    			{
		    				// Relies on next0..next15 being consecutive resource ids. For example
		    				// i=3 uses next0+3, and from i=16 on the id passes next15, so marker15
		    				// is used.
		    				int nextid = R.drawable.next0+i;
		    				if(nextid<=R.drawable.next15)
		    					simgid = nextid;
		    				smode = 1;
		    			}
		    			
		    			Bitmap bMap = ((BitmapDrawable)getResources().getDrawable(simgid)).getBitmap();//
		    			// Icons are always centred horizontally on the projected point.
		    			canvas.drawBitmap(bMap, p.x - bMap.getWidth()/2, p.y - bMap.getHeight()/smode, null);
		    		}
		    	}
		    }
			
			//测量
		    private void drawMeasure2(Canvas canvas,float density)
		    {
		    	// Draws the measurement polyline or polygon from Start's mMeasurelist, then
		    	// numbered circles for each vertex, and returns at once when the list is empty.
		    	int n = Start.getInstance().mMeasurelist.size();
		    	if(n<1)
		    		return;
		    	
		    	org.osmdroid.util.BoundingBox box = mMultiMapView.mMapViewOnline.getBoundingBox();
				double _bds[] =new double[4];

				_bds[0] = box.getLonEast();//现实中的经纬度
				_bds[1] = box.getLatNorth();
				_bds[2] = box.getLonWest();
				_bds[3] = box.getLatSouth();
				
		    	///////////////////////////////////////////////
		    	Paint mPathPaint = new Paint();
				mPathPaint.reset();
				mPathPaint.setStyle(Paint.Style.STROKE);
				mPathPaint.setStrokeWidth(4);
				// ARGB colour, semi-transparent blue.
				mPathPaint.setColor(Color.parseColor("#AA0000FF"));
				mPathPaint.setAntiAlias(true); // 设置画笔抗锯齿
				//
				DashPathEffect mDrawFilter = new DashPathEffect(new float[] { 5, 5,5,5},1);
				mPathPaint.setPathEffect(mDrawFilter);
				///////////////////////////////////////////////
				Path path = new Path();//绘制区域
				if(n>=2){
					
					LonLat pp0 = null;
					LonLat pp1= null;
					Point _lastp=null;
					for(int i=1;i<n;i++)
					{
						pp0 = Start.getInstance().mMeasurelist.get(i-1);
						pp1 = Start.getInstance().mMeasurelist.get(i);
						if(mMultiMapView.isgcj02)
						{
							pp0 = Utils.wgs84togcj02(pp0.GetLon(), pp0.GetLat());
							pp1 = Utils.wgs84togcj02(pp1.GetLon(), pp1.GetLat());
						}
						
						// The final vertex follows the live measure point so the segment being
						// measured tracks it.
						if((i==n-1)&&
							(_measureisgcj02==mMultiMapView.isgcj02)&&//投影一致
							(_measureLL!=null))
						{
							pp1 = _measureLL;
						}
						
						// Segments entirely outside the visible box are neither projected nor
						// added.
						boolean isinside = Utils.isLineIntersectRectangle(_bds, new double[]{pp0.GetLon(),pp0.GetLat(),
				    			pp1.GetLon(),pp1.GetLat()});
						if(isinside)
						{
							// i starts at 1, so i-1 is never -1 and the start point is projected
							// again for every visible segment.
							if((_lastp==null)||(-1!=(i-1)))//重新计算
								_lastp = LL2XY(pp0);
							Point pp2 = LL2XY(pp1);

							int[] pt = new int[]{_lastp.x,_lastp.y,pp2.x,pp2.y};
							// A segment joins the path only when revisePt returns true for it.
							if(Utils.revisePt(pt,this.w,this.h))
							{
								path.moveTo(pt[0], pt[1]);
								path.lineTo(pt[2], pt[3]);
							}
							_lastp=pp2;
						}
					}
					// close() joins the last vertex back to the first. The outline is stroked
					// light gray, then the same path is filled semi-transparent red.
					if(mMeasureMode==2)//多边形
					{
						path.close();//首尾连接
						mPathPaint.setColor(Color.LTGRAY);
					}
					
					canvas.drawPath(path, mPathPaint);
					if(mMeasureMode==2)//多边形
					{
						mPathPaint.setColor(Color.parseColor("#AAFF0000"));
						mPathPaint.setStyle(Paint.Style.FILL);
						canvas.drawPath(path, mPathPaint);
					}
				}
				// Vertex labels reuse the paint in fill mode with bold 13 px text.
				mPathPaint.setStyle(Paint.Style.FILL);
				mPathPaint.setTextSize( 13);
				mPathPaint.setFakeBoldText(true);
				for(int i=0;i<n;i++)
				{
					LonLat pp0 = Start.getInstance().mMeasurelist.get(i);
					if(mMultiMapView.isgcj02)
						pp0 = Utils.wgs84togcj02(pp0.GetLon(), pp0.GetLat());
					
					// Same live-point substitution as for the segments, so the last label sits on
					// the moving end.
					if((i==n-1)&&(_measureisgcj02==mMultiMapView.isgcj02)&&(_measureLL!=null))
						pp0 = _measureLL;
					if((pp0.GetLon()>_bds[0])||
		    				(pp0.GetLat()>_bds[1])||
		    				(pp0.GetLon()<_bds[2])||
		    				(pp0.GetLat()<_bds[3]))
		    		{
						continue;
		    		}
					
					mPathPaint.setColor(Color.parseColor("#AAFF0000"));
					Point p0 = LL2XY(pp0);
					// Radius of 12 passed through dip2px.
					canvas.drawCircle(p0.x, p0.y, dip2px(12), mPathPaint);
					String s = ""+(i+1);
					float x = mPathPaint.measureText(s);  
		            float y = mPathPaint.getTextSize();  
					mPathPaint.setColor(Color.WHITE);
					// Centres the number in the circle. For example, text 8 px wide at size 13
					// starts 4 px left of centre with its baseline 5.5 px below.
					canvas.drawText(s,p0.x-x/2, p0.y+y/2-1, mPathPaint);
				}

		    }
		    
		  //路径绘制
		    private void drawRoute2(Canvas canvas,float density)
		    {
		    	// Draws the stored navigation route's waypoints as a dashed blue polyline with
		    	// numbered circles. With fewer than two waypoints only the circles appear.
		    	org.osmdroid.util.BoundingBox box = mMultiMapView.mMapViewOnline.getBoundingBox();
				double _bds[] = new double[4];

				_bds[0] = box.getLonEast();//现实中的经纬度
				_bds[1] = box.getLatNorth();
				_bds[2] = box.getLonWest();
				_bds[3] = box.getLatSouth();
					
				///////////////////////////////////////////////
				DashPathEffect mDrawFilter = new DashPathEffect(new float[] { 5, 5,5,5},1);
				Paint mPathPaint = new Paint();
				mPathPaint.setStyle(Paint.Style.STROKE);
				mPathPaint.setColor(Color.parseColor("#AA0000FF"));
				mPathPaint.setStrokeWidth(4);
				mPathPaint.setAntiAlias(true); // 设置画笔抗锯齿
				mPathPaint.setPathEffect(mDrawFilter);
				///////////////////////////////////////////////
				Path path = new Path();//绘制区域
				
				int n = DBDataCenter.getInstance().routeNavi.waypointList.size();
				
				LonLat pp0 = null;
				LonLat pp1= null;
				Point _lastp=null;
				// Index of the last segment drawn, so its projected endpoint can be reused.
				int _lasti=-1;//优化
				for(int i=1;i<n;i++)
				{
					pp0 = DBDataCenter.getInstance().routeNavi.waypointList.get(i-1).getLL();
					pp1 = DBDataCenter.getInstance().routeNavi.waypointList.get(i).getLL();
					if(mMultiMapView.isgcj02)
					{
						pp0 = Utils.wgs84togcj02(pp0.GetLon(), pp0.GetLat());
						pp1 = Utils.wgs84togcj02(pp1.GetLon(), pp1.GetLat());
					}
					
					boolean isinside = Utils.isLineIntersectRectangle(_bds, new double[]{pp0.GetLon(),pp0.GetLat(),
			    			pp1.GetLon(),pp1.GetLat()});
					if(isinside)
					{
						// The previous endpoint is reused only when the previous segment was also
						// visible. After a skipped segment, pp0 is projected afresh.
						if((_lastp==null)||(_lasti!=(i-1)))//重新计算
							_lastp = LL2XY(pp0);
						Point pp2 = LL2XY(pp1);

						int[] pt = new int[]{_lastp.x,_lastp.y,pp2.x,pp2.y};
						if(Utils.revisePt(pt,this.w,this.h))
						{
							path.moveTo(pt[0], pt[1]);
							path.lineTo(pt[2], pt[3]);
						}
						_lastp=pp2;
						// Records this segment so the next one can reuse pp2 as its start.
						_lasti = i;
					}
				}
				canvas.drawPath(path, mPathPaint);
								
				//////////////////////////////////////////////////////////////////////
				mPathPaint.setStyle(Paint.Style.FILL);
				mPathPaint.setTextSize(13);
				mPathPaint.setFakeBoldText(true);
				for(int i=0;i<n;i++)
				{
					LonLat pp = DBDataCenter.getInstance().routeNavi.waypointList.get(i).getLL();
					
					if(mMultiMapView.isgcj02)
						pp = Utils.wgs84togcj02(pp.GetLon(), pp.GetLat());
					
					if((pp.GetLon()>_bds[0])||
		    				(pp.GetLat()>_bds[1])||
		    				(pp.GetLon()<_bds[2])||
		    				(pp.GetLat()<_bds[3]))
		    		{
						continue;
		    		}
					
					Point p0 = LL2XY(pp);
					// Semi-transparent dark red for route vertices, against the measure circles'
					// #AAFF0000.
					mPathPaint.setColor(Color.parseColor("#AAAF0000"));
					canvas.drawCircle(p0.x, p0.y, dip2px(12), mPathPaint);
					String s = ""+(i+1);
					float x = mPathPaint.measureText(s);  
		            float y = mPathPaint.getTextSize();  
					mPathPaint.setColor(Color.WHITE);
					canvas.drawText(s,p0.x-x/2, p0.y+y/2-1, mPathPaint);
				}
		    }

		    //画航点
		    private void drawMarker2(Canvas canvas,float density)
		    {
		    	// Draws every saved waypoint inside the visible box as its type icon, adding a
		    	// name label when the map scale exceeds 10000.
		    	org.osmdroid.util.BoundingBox box = mMultiMapView.mMapViewOnline.getBoundingBox();
				double _bds[] = new double[4];

				_bds[0] = box.getLonEast();//现实中的经纬度
				_bds[1] = box.getLatNorth();
				_bds[2] = box.getLonWest();
				_bds[3] = box.getLatSouth();
					
				ArrayList<WayPoint> _wl = DBDataCenter.getInstance().getWaypointList();
				int count = _wl.size();
				for(int i=0;i<count;i++)
				{
					WayPoint wp = _wl.get(i);
					LonLat ll = wp.getLL();
					
					if(mMultiMapView.isgcj02)
						ll = Utils.wgs84togcj02(ll.GetLon(), ll.GetLat()); 
					if((ll.GetLon()>_bds[0])||
						(ll.GetLat()>_bds[1])||
						(ll.GetLon()<_bds[2])||
						(ll.GetLat()<_bds[3]))
						continue;

					// The icon resource comes from the waypoint's type.
					int simgid = wp.getTypeIcon();
					
					Bitmap bmp = ((BitmapDrawable)getResources().getDrawable(simgid)).getBitmap();
					
					Point p = LL2XY(ll);
					
					int x1 = p.x - bmp.getWidth()/2;
					// The icon is centred on the waypoint's projected position.
					int y1 = p.y - bmp.getHeight()/2;
					canvas.drawBitmap(bmp, x1, y1, null);
						
					// At a scale of 10000 or below the label is skipped and only the icon is
					// drawn.
					if(Start.getInstance().MapKit().getScale()<=10000)
						continue;
					//画底部字符
					Paint pT = new Paint();
					pT.reset();
					// Type 1 waypoints get a red label and all others blue.
					if (wp.getType() == 1) { // 类型1用红色，其余用蓝色
						pT.setColor(Color.RED);
					} else {
						pT.setColor(Color.BLUE);
					}
					// Vertical offset of the label baseline from the icon's top edge, reduced to
					// 16 together with smaller text on 240x320 screens.
					int textHeight = 32;
					pT.setTextSize(13);
					if(SysUtils.getInstance().is240x320)
					{
						pT.setTextSize(11);
						textHeight = 16;
					}
					pT.setFakeBoldText(true); // 设置是否为粗体文字
					pT.setAntiAlias(true); // 设置画笔的锯齿效果。
					pT.setAlpha(220); // 设置alpha 0完全透明，255完全不透明。
					pT.setUnderlineText(true); // 设置下划线。

					String n2 = wp.getName();
					// Names longer than 12 characters are cut to their first 12.
					if(n2.length()>12)
						n2 = wp.getName().substring(0,12);

					// The label starts 2 px inside the icon's right edge.
					canvas.drawText(n2, x1 + bmp.getWidth() - 2, y1 + textHeight, pT);
				}
		    }
		 
		}
}
