/*
 * Plots the shared wayTrailEdit's track as two lines on a hellocharts LineChartView: cumulative
 * distance and altitude, with a timestamp label on the x axis. initData shows a progress dialog
 * and runs setData on a worker thread; then on the UI thread it fills two header rows and builds
 * the chart in initLineChart. setData fills mAxisXValues, mPointValues, mPoint2Values and mTPIndex
 * in step, so a chart index also indexes mTPIndex, which maps it back into trackPointList when a
 * point is touched.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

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

public class NaviTrackOldChatFragment extends BaseFragment {

	/**
	 * Key prefix for the worker thread started in initData.
	 */
	private final String TAG = "NaviTrackChatFragment";
	private WayTrail wayTrailEdit = null;

	public static NaviTrackOldChatFragment createInstance() {
		return new NaviTrackOldChatFragment();
	}

	private TripItemViewLayout navitrackinfo_0;
	private TripItemViewLayout navitrackinfo_1;

	private LineChartView ll_chart_1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		setContentView(R.layout.navitrackchat_fragment);

		this.wayTrailEdit = DBDataCenter.getInstance().wayTrailEdit;


		initView();
		initData();
		initEvent();

		return view;
	}

	@Override
	public void initView() {
		navitrackinfo_0 = (TripItemViewLayout) findViewById(R.id.navitrackinfo_0);
		navitrackinfo_1 = (TripItemViewLayout) findViewById(R.id.navitrackinfo_1);
		ll_chart_1 = (LineChartView) findViewById(R.id.ll_chart_1);
		// Stays hidden until the sampled data is ready.
		ll_chart_1.setVisibility(View.GONE);

	}

	@Override
	public void initData() {
		showProgressDialog(R.string.loading);
		runThread(TAG+"initData", new Runnable() {

			@Override
			public void run() {
				// Runs off the UI thread; the four lists are filled here before runUiThread reads
				// them in initLineChart.
				setData();
				runUiThread(new Runnable() {

					@Override
					public void run() {
						dismissProgressDialog();

						ll_chart_1.setVisibility(View.VISIBLE);
						String[] outS = SysUtils.getInstance().getDistanceStr((int)wayTrailEdit.getTrail_distance());
						navitrackinfo_0.bindView(new TripItem(getString(R.string.zjl),outS[0], outS[1]));
						// Row 1 first shows the trail's maximum altitude, passed through
						// getDistanceStr, until a point is touched.
						outS = SysUtils.getInstance().getDistanceStr(wayTrailEdit.getMaxalt());
						navitrackinfo_1.bindView(new TripItem(getString(R.string.hb),outS[0], outS[1]));
						initLineChart();// 初始化
					}
				});
			}
		});
	}


	/**
	 * Called when a chart point is touched; row 0 changes from total distance to that point's
	 * speed and row 1 to its altitude, and a null point blanks only row 1.
	 */
	private void refreshData(TrackPoint tp,PointValue pv) {
		if (tp == null || pv == null ){
			navitrackinfo_1.bindView(new TripItem(getString(R.string.hb), "", ""));
			return;
		}
		String[] outS = SysUtils.getInstance().getDistanceStr((int)tp.getAltitude());
		navitrackinfo_1.bindView(new TripItem(getString(R.string.hb), outS[0], outS[1]));
		outS = SysUtils.getInstance().getVelStr(tp.getSpeed());
		navitrackinfo_0.bindView(new TripItem(getString(R.string.vel), outS[0], outS[1]));
	}

	/**
	 * Formats a timestamp in the default time zone as month, day, hour and minute, for example
	 * "3-07 14:05".
	 */
	public String getTimeStr(long time) {
		return new SimpleDateFormat("M-dd HH:mm").format(new Date(time));
	}
	// 设置显示的数据：首点、末点及每隔一分钟的点
	private void setData() {
		// With no point list all four lists stay empty and the chart is drawn with no lines.
		if(wayTrailEdit.trackPointList == null){
			return;
		}
		// All four lists are cleared here so that a second run starts from empty lists.
		mTPIndex.clear();
		mAxisXValues.clear();
		mPointValues.clear();
		mPoint2Values.clear();
		LonLat lastP = null;
		int num = 0;
		long lastDT = 0;
		long dt;
		double distance = 0;
		int distanceI;
		LonLat tpLonLat;
		int altitude;
		boolean isFirst;
		boolean isAdd;
		TrackPoint tp;
		int tsize =wayTrailEdit.trackPointList.size();
		for (int index = 0; index < tsize;index++){
			tp =wayTrailEdit.trackPointList.get(index);
			tpLonLat =tp.getLL();
			dt = tp.getDatetime();
			isFirst = false;
			isAdd = true;
			if (index > 0) {
				// Distance is summed between every pair of consecutive points, including points
				// that are not plotted, so each plotted y value is the distance along the whole
				// track so far.
				distance += Start.getInstance().MapKit().getDistance(lastP, tpLonLat);
			} else {
				isFirst = true;
			}
			// The last point's time, unless it is also the first, is set to one minute after the
			// previous plotted minute, so it always passes the test below; its label therefore
			// shows that minute rather than its own time.
			if (index > 0 && index == wayTrailEdit.trackPointList.size()-1){
				dt = lastDT+60*1000;
			}
			// A point earlier than one minute after the last plotted minute is skipped, except the
			// first point, which is always plotted.
			if ((dt < lastDT + 60*1000)) {
				isAdd = isFirst;
			}
			if (isAdd) {
				String hmS = getTimeStr(dt);
				mAxisXValues.add(new AxisValue(num).setLabel(hmS));
				distanceI = (int) distance;
				mPointValues.add(new PointValue(num, distanceI));
				altitude = (int) tp.getAltitude();
				mPoint2Values.add(new PointValue(num, altitude));
				// Rounds down to the whole minute: a point at 10:05:37 stores 10:05:00, so the
				// next point is plotted only from 10:06:00 on.
				lastDT =dt/60000*60000;
				// Records which trackPointList index this chart index came from.
				mTPIndex.add(index);
				num++;
			}
			lastP = tpLonLat;
		}
	}

	/**
	 * 图表的每个点的显示
	 */
	private List<PointValue> mPointValues = new ArrayList<PointValue>();
	/**
	 * x 轴的显示
	 */
	private List<AxisValue> mAxisXValues = new ArrayList<AxisValue>();
	private List<PointValue> mPoint2Values = new ArrayList<PointValue>();
	private List<Integer> mTPIndex = new ArrayList<Integer>();

	/**
	 * 初始化折线图的属性
	 */
	private void initLineChart() {
		// 折线集合
		List<Line> lines = new ArrayList<Line>();

		// The first line is the cumulative distance, drawn straight with circles and value labels.
		Line currentLine = new Line(mPointValues).setColor(Color.parseColor("#FFCD41"));
		currentLine.setShape(ValueShape.CIRCLE);
		currentLine.setCubic(false);
		currentLine.setFilled(false);
		currentLine.setHasLabels(true);
		currentLine.setHasLines(true);
		currentLine.setHasPoints(true);

		lines.add(currentLine);
		// The second line is the altitude, drawn as a filled cubic curve with no points or labels.
		currentLine = new Line(mPoint2Values).setColor(Color.parseColor("#8ADA53"));
		currentLine.setShape(ValueShape.DIAMOND);
		currentLine.setCubic(true);
		currentLine.setFilled(true);
		currentLine.setHasLabels(false);
		currentLine.setHasLines(true);
		currentLine.setHasPoints(false);

		lines.add(currentLine);

		LineChartData data = new LineChartData();

		data.setLines(lines);
		Axis axisX = new Axis();
		// 是否显示倾斜标签
		axisX.setHasTiltedLabels(true);
		// 设置坐标轴字体的颜色
		axisX.setTextColor(Color.GRAY);

		axisX.setName(getString(R.string.sjjihb));
		// 设置字体大小
		axisX.setTextSize(10);
		// 设置标签最大字符数
		axisX.setMaxLabelChars(6);
		// x轴的显示的值
		axisX.setValues(mAxisXValues);
		data.setAxisXBottom(axisX);

		// 是对X轴坐标显示样式的控制
		axisX.setHasLines(true);

		Axis axisY = new Axis();

		axisY.setName(getString(R.string.jlhb));
		axisY.setTextSize(10);
		data.setAxisYLeft(axisY);


		// Maximum zoom is one third of the plotted point count but never below 2: 30 points allow
		// zoom 10, and 4 points allow 2.
		int x = mTPIndex.size()/3;
		if (x<2){
			x = 2;
		}
		ll_chart_1.setInteractive(true);
		ll_chart_1.setZoomType(ZoomType.HORIZONTAL);
		ll_chart_1.setMaxZoom(x);
		ll_chart_1.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
		ll_chart_1.setLineChartData(data);
		ll_chart_1.setVisibility(View.VISIBLE);
		ll_chart_1.setOnValueTouchListener(new LineChartOnValueSelectListener() {
			@Override
			public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
				// Touch indexes outside mTPIndex are ignored, so the list lookups below stay
				// within range.
				if (pointIndex < 0 || pointIndex >= mTPIndex.size()) {
					return;
				}
				int index = mTPIndex.get(pointIndex);
				TrackPoint tp = wayTrailEdit.trackPointList.get(index);
				refreshData(tp,value);
			}

			@Override
			public void onValueDeselected() {
			}
		});
		// Starts the view on x values 0 to 4, the first five plotted points; the rest are reached
		// by scrolling horizontally.
		Viewport v = new Viewport(ll_chart_1.getMaximumViewport());
		v.left = 0;
		final int MAX_X = 4;
		v.right = MAX_X;
		// 设置当前视图
		ll_chart_1.setCurrentViewport(v);
	}

	@Override
	public void initEvent() {

	}

}
