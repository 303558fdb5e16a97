/*
 * Charts the elevation and speed of the track held in DBDataCenter.wayTrailEdit against cumulative
 * distance, with two info cells above the chart. initData runs setData on a worker thread to fill
 * the point and axis lists. On the UI thread it then shows total distance and maximum altitude,
 * and builds the chart only when the track has more than one point. Both series are rescaled into
 * a band about 200 units high, and each Y axis gets a formatter that undoes its series' scaling so
 * labels show real values. Tapping a chart point replaces the cells with that point's altitude and
 * speed.
 */
package com.zenletia.activity_fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dordero.model.LonLat;
import com.dordero.naviframe.Start;
import com.dordero.util.SysUtils;
import com.bhc.mapper.R;
import com.zenletia.database.dbmodel.TrackPoint;
import com.zenletia.database.dbmodel.WayTrail;
import com.zenletia.database.manager.DBDataCenter;
import com.zenletia.model.TripItem;
import com.zenletia.view.TripItemViewLayout;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.formatter.SimpleAxisValueFormatter;
import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

import zuo.biao.library.base.BaseFragment;

/**轨迹的海拔与速度折线图
 */


public class NaviTrackChatFragment extends BaseFragment {
	private final String TAG = NaviTrackChatFragment.class.getSimpleName();

	private TripItemViewLayout navitrackinfo_0, navitrackinfo_1;

	private LineChartView ll_chart_1;
	private WayTrail wayTrailEdit = null;

	public static NaviTrackChatFragment createInstance() {
		return new NaviTrackChatFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setContentView(R.layout.navitrackchat_fragment);

		// The track is read once when the view is created; setData, the info cells and the touch
		// listener all use this same reference.
		wayTrailEdit = DBDataCenter.getInstance().wayTrailEdit;
		
		initView();
		initData();
		initEvent();
		return view;
	}

	@Override	
	public void initView() {
		navitrackinfo_0=(TripItemViewLayout) findViewById(R.id.navitrackinfo_0);
		navitrackinfo_1=(TripItemViewLayout) findViewById(R.id.navitrackinfo_1);
		
		ll_chart_1 = (LineChartView) findViewById(R.id.ll_chart_1);
		// The chart stays hidden unless initLineChart runs, so a track with fewer than two points
		// shows only the info cells.
		ll_chart_1.setVisibility(View.GONE);
	}
	
	/**
	 * Stops a second load from starting while one is running; it is cleared on the UI thread after
	 * the results are bound.
	 */
	public boolean _isWorking = false;

	@Override
	public void initData() {
		if (_isWorking)
			return;
		_isWorking = true;

		showProgressDialog(R.string.loading);
		runThread("NaviTrackChatFragmentinitData", new Runnable() {

			@Override
			public void run() {
				
				setData();
				runUiThread(new Runnable() {
					@Override
					public void run() {
						_isWorking = false;
						
						
						String[] str = SysUtils.getInstance().getDistanceStr((int) wayTrailEdit.getTrail_distance());
						navitrackinfo_0.bindView(new TripItem(getString(R.string.zjl), str[0],str[1]));
						
						
						// The maximum altitude goes through the distance formatter, so it follows
						// the same unit setting as the total distance.
						String[] str1 = SysUtils.getInstance().getDistanceStr(wayTrailEdit.getMaxalt());
						navitrackinfo_1.bindView(new TripItem(getString(R.string.hb), str1[0],str1[1]));
						
						if(wayTrailEdit.trackPointList.size()>1)
							initLineChart();
						
						dismissProgressDialog();
					}
				});
			}
		});
	}
	

	
	/**
	 * Only the null check uses p; the displayed values come from trackPoint. A null argument
	 * blanks the altitude cell.
	 */
	private void refreshData(TrackPoint trackPoint ,PointValue p) {
		if(trackPoint==null || p==null)
		{
			navitrackinfo_1.bindView(new TripItem(getString(R.string.hb), "",""));
			return;
		}
		
		///< set Altitude 
		String[] str = SysUtils.getInstance().getDistanceStr((int) trackPoint.getAltitude());
		navitrackinfo_1.bindView(new TripItem(getString(R.string.hb), str[0],str[1]));

		///< set speed 
		String[] str1 = SysUtils.getInstance().getVelStr(trackPoint.getSpeed());
		// On selection the first cell switches from total distance to the selected point's speed.
		navitrackinfo_0.bindView(new TripItem(getString(R.string.vel), str1[0],str1[1]));
	}
	
	public String getTimeStr(long timeLong) {
		// The pattern is month, day, hour and minute, formatted in the default locale and time
		// zone.
		SimpleDateFormat df = new SimpleDateFormat("M-dd HH:mm");
		return df.format(new Date(timeLong));
	}
	
	
		//** 设置绘图数据
	
	private List<PointValue> mPointValues = new ArrayList<PointValue>();
	private List<AxisValue> mAxisXValues = new ArrayList<AxisValue>();
	private List<PointValue> mPoint2Values = new ArrayList<PointValue>();
	private List<AxisValue> mAxisY2Values = new ArrayList<AxisValue>();
	
	/**
	 * Filled in setData with the X-axis label counters 1..n; its size sets the maximum zoom.
	 */
	private List<Integer> mTPIndex=new ArrayList<Integer>();
	
	/**
	 * Index into trackPointList of each plotted sample, in plot order. The selection listener
	 * reads it to pick an entry of trackPointList.
	 */
	private List<Integer> mPointTPIndex=new ArrayList<Integer>();
	
	/**
	 * Plotted elevation is (altitude - _sub) * _scale and plotted speed is kmh * _scale2 + _sub2;
	 * the axis formatters apply the inverse of these.
	 */
	double _scale = 1,_sub=0,_scale2=1,_sub2=0;
	private void setData(){
		if(wayTrailEdit.trackPointList==null){
			return;
		}
		mTPIndex.clear();
		mPointTPIndex.clear();
		mPointValues.clear();
		mAxisXValues.clear();
		mPoint2Values.clear();
		mAxisY2Values.clear();
		int Count = wayTrailEdit.trackPointList.size();
		if(Count<1){
			return;
		}
		
		// Finds the peak of speed times 3.6 (km/h, per the right axis name), skipping point 0 and
		// never going below 10. It is then rounded up to the next multiple of 10: 47 becomes 50,
		// and an exact 50 becomes 60.
		int maxSpeed=10;
		for(int i=1;i<Count;i++){
			TrackPoint tp1=wayTrailEdit.trackPointList.get(i);
			if(maxSpeed< tp1.getSpeed()*3.6f){
				maxSpeed= (int) (tp1.getSpeed()*3.6f);
			}
		}
		if(maxSpeed<10){
			maxSpeed=10;
		}
		else {
			maxSpeed = (maxSpeed/10+1)*10;
		}
		int maxSpeedLen=200;	//速度图默认高度
        // With maxSpeed 50 the scale is 4, so 25 km/h plots at 100.
        _scale2=(double)maxSpeedLen/maxSpeed;
        _sub2=0;
        				
        //**高度图默认数据高度范围
        int maxALt=200;
		// Maps the track's altitude range onto 0..200. For example, with min 100 and max 300 the
		// scale is 1, so an altitude of 250 plots at 150.
		double altRange = wayTrailEdit.getMaxalt()-wayTrailEdit.getMinalt();
		_scale=altRange>0 ? (double)maxALt/altRange : 1;
		_sub= wayTrailEdit.getMinalt();
		
		LonLat oldLL = wayTrailEdit.trackPointList.get(0).getLL();
		
		// Keeps roughly 1000 samples. For example, 3500 points give dstep 3, so every third index
		// is plotted.
		int dstep=Count/1000;//**数据过多，则抽取
		if(dstep<1) dstep=1;
		double dCountDistance = 0;
		for (int i = 1; i < Count; i++) {
			TrackPoint tp=wayTrailEdit.trackPointList.get(i);
			LonLat ll = tp.getLL();
			//**累计里程
			dCountDistance += Start.getInstance().MapKit()
					.getDistance(oldLL, ll);
			oldLL = ll;	
			
			// Distance is added before the skip, so sampled points still sit at their true
			// cumulative distance.
			if(i%dstep!=0)continue;
			
			double  h=(tp.getAltitude()-_sub)*_scale;
			mPointValues.add(new PointValue((float)dCountDistance, (float)h));
			
			
			double  v=(tp.getSpeed()*3.6f)*_scale2+_sub2;
			mPoint2Values.add(new PointValue((float)dCountDistance, (float)v));
			mPointTPIndex.add(i);
		}
		
		//**X坐标间距Axis interval on X Axis(m)
		int xInterval = (int) (dCountDistance / 1000);
		if(xInterval<100){
			xInterval = 100;
		}
		
		for(int i=1;i<dCountDistance / xInterval ;i++){
			DecimalFormat df = new DecimalFormat("0.0");
	        int x=i*xInterval;
	        String str = df.format(x/1000.0)+"km";
			mAxisXValues.add(new AxisValue(x).setLabel(str));
			mTPIndex.add(i);
		}
	}
	
	private static class Axis1ValueFormatter extends SimpleAxisValueFormatter{
		private double scale,sub; 
		private int decimalDigits;
		public Axis1ValueFormatter(double scale,double sub,int decimalDigits){
			this.scale=scale;
			this.sub=sub;
			this.decimalDigits=decimalDigits;
		}
			
		@Override
		public int formatValueForAutoGeneratedAxis(char[] formattedValue, float value, int autoDecimalDigits) {
			// Reverses the elevation mapping: with scale 1 and sub 100, a plotted 150 is labelled
			// 250. The constructor's digit count replaces the chart's automatic one.
			return super.formatValueForAutoGeneratedAxis(formattedValue,  (float)(value/scale+sub), this.decimalDigits);
		}
	}

	private static class Axis2ValueFormatter extends SimpleAxisValueFormatter{
		private double scale,sub; 
		private int decimalDigits;
		public Axis2ValueFormatter(double scale,double sub,int decimalDigits){
			this.scale=scale;
			this.sub=sub;
			this.decimalDigits=decimalDigits;
		}
			
		@Override
		public int formatValueForAutoGeneratedAxis(char[] formattedValue, float value, int autoDecimalDigits) {
			// Reverses the speed mapping: with scale 4 and sub 0, a plotted 100 is labelled 25.
			return super.formatValueForAutoGeneratedAxis(formattedValue,  (float) ((value-sub)/scale), decimalDigits);
		}
	}
	
	/**
	 * 初始化LinearChart
	 **/
	private void initLineChart() {
		ll_chart_1.setVisibility(View.VISIBLE);

		// 折线的属性
		List<Line> lines = new ArrayList<Line>();
		// The first line is elevation with circle markers; the second is speed with markers turned
		// off. Line index 0 and 1 follow this order.
		Line line = new Line(mPointValues).setColor(Color.parseColor("#FFCD41"));
		line.setShape(ValueShape.CIRCLE);
		line.setCubic(true);
		line.setFilled(true);
		line.setHasLabels(false);
		line.setHasLines(true);
		line.setHasPoints(true);
		lines.add(line);
		
		line = new Line(mPoint2Values).setColor(Color.parseColor("#8ADA53"));
		line.setShape(ValueShape.DIAMOND);
		line.setCubic(true);
		line.setFilled(true);
		line.setHasLabels(false);
		line.setHasLines(true);
		line.setHasPoints(false);
		lines.add(line);

		//** 初始化数据
		LineChartData lineChartDatas = new LineChartData();
		lineChartDatas.setLines(lines);

		// X轴
		Axis axisX = new Axis(); // X轴
		axisX.setHasTiltedLabels(true);
		axisX.setTextColor(Color.GRAY);  //设置字体颜色
		axisX.setName(getString(R.string.sjjihb));  //坐标轴名称
		axisX.setTextSize(10);//设置字体大小
		axisX.setMaxLabelChars(6); //坐标标签最多字符数
		axisX.setValues(mAxisXValues);  //填充X轴的坐标名称
		lineChartDatas.setAxisXBottom(axisX); //x 轴在底部
		
		axisX.setHasLines(true); //x 轴分割线

		// Y轴
		Axis axisLeftY = new Axis();
		axisLeftY.setName(getString(R.string.jlhb));
		axisLeftY.setTextSize(10);
		axisLeftY.setTextColor(Color.parseColor("#FFCD41"));
		axisLeftY.setFormatter(new Axis1ValueFormatter(_scale,_sub,0)); 
		lineChartDatas.setAxisYLeft(axisLeftY);

		// Y轴
		Axis axisRightY = new Axis();
		axisRightY.setName(getString(R.string.vel)+"(km/h)");
		axisRightY.setTextSize(10);
		axisRightY.setTextColor(Color.parseColor("#8ADA53"));
		axisRightY.setFormatter(new Axis2ValueFormatter(_scale2,_sub2,0)); 
		axisRightY.setHasLines(true); //y 轴分割线
		lineChartDatas.setAxisYRight(axisRightY);

		// Zoom is limited to a third of the X label count, but at least 2; e.g. 12 labels allow
		// 4x.
		int maxZoom=mTPIndex.size()/3;	//最大放大倍率 
		if(maxZoom<2) maxZoom=2;
		// 设置行为属性，支持缩放、滑动以及平移
		ll_chart_1.setInteractive(true);
		ll_chart_1.setZoomType(ZoomType.HORIZONTAL);
		ll_chart_1.setMaxZoom(maxZoom);
		ll_chart_1.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
		ll_chart_1.setLineChartData(lineChartDatas);//**Y轴方向上坐标轴是自动最大
		ll_chart_1.setVisibility(View.VISIBLE);
		
		ll_chart_1.setOnValueTouchListener(new LineChartOnValueSelectListener() {
			@Override
			public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
				// pointIndex from either line is looked up in mPointTPIndex, and out-of-range
				// indices are ignored.
				if(pointIndex>=0 && pointIndex<mPointTPIndex.size()){
					int idx = mPointTPIndex.get(pointIndex);
					refreshData(wayTrailEdit.trackPointList.get(idx), value);
				}
			}

			@Override
			public void onValueDeselected() 
			{
			}
		});

		Viewport v = new Viewport(ll_chart_1.getMaximumViewport());
		ll_chart_1.setMaximumViewport(v);
	}	


	
	@Override
	public void initEvent() {
	}

}
