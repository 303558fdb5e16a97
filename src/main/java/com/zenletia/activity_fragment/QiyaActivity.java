/*
 * Loads stored pressure-altitude readings from QiyaCenter on a worker thread, thins them into
 * chart points and shows them in a horizontally zoomable line chart with two summary tiles above
 * it. initData blocks overlapping queries, runs setData off the UI thread, then runs finishQuery
 * on the UI thread to fill the tiles and rebuild the chart. The fields from totalUp to pointCount
 * carry state between queries, so a later refresh only appends readings past _addIndex. A
 * TimeRefresher listener, added in onResume and removed in onPause, repeats the query, and the top
 * menu can pause it, wipe all readings or open QiyaSetActivity.
 */
package com.zenletia.activity_fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.dordero.util.SysUtils;
import com.bhc.mapper.R;
import com.zenletia.database.dbmodel.QiyaInfo;
import com.zenletia.database.manager.QiyaCenter;
import com.zenletia.model.TripDataFileHandle;
import com.zenletia.model.TripDatainfo;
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

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.manager.TimeRefresher;
import zuo.biao.library.ui.TopMenuWindow;

public class QiyaActivity extends BaseActivity implements TimeRefresher.OnTimeRefreshListener, View.OnClickListener {
    private final String TAG = QiyaActivity.class.getSimpleName();
    /**
     * The two tiles, filled in the same order as the view ids in LL_CTRL; finishQuery uses the
     * same position to index DATATYPE_INDEXS_QIYA.
     */
    private TripItemViewLayout qiyainfo[] = new TripItemViewLayout[2];
    private int LL_CTRL[] = {R.id.qiyainfo_0, R.id.qiyainfo_1};
    /**
     * Set before the worker starts and cleared on the UI thread after finishQuery; while true,
     * initData returns at once and the back key is swallowed.
     */
    boolean _isQuerying = false;
    private TripDatainfo mTripDatainfo;
    private LineChartView ll_chart_0;
    private List<PointValue> mPointValues = new ArrayList<PointValue>();
    private List<AxisValue> mAxisXValues = new ArrayList<AxisValue>();
    /**
     * One entry per plotted point, holding its reading's position in qiyaInfoList; its size sets the chart's
     * zoom limit and initial viewport, and the touch listener reads it.
     */
    private List<Integer> mTPIndex = new ArrayList<Integer>();
    ArrayList<QiyaInfo> qiyaInfoList;
    double totalUp = 0.0;
    /**
     * Starts at the sentinel -99999.0, and finishQuery tests for that exact value to show dashes
     * when no reading has been processed.
     */
    double _maxH = -99999.0;
    /**
     * Position in qiyaInfoList of the first reading not yet processed; setData starts from here
     * and stores where it stopped.
     */
    int _addIndex = 0;
    double lastAltitude = 0.0;
    /**
     * Minute-floored timestamp of the last plotted point, used to keep roughly one plotted point
     * per minute.
     */
    long _lasttime = 0;
    int pointCount = 0;

    public static Intent createIntent(Context context) {
        return new Intent(context, QiyaActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qiya_activity);
        initView();
        initEvent();
        mTripDatainfo = TripDataFileHandle.getInstance().mTripDatainfo;
    }

    @Override
    public void initView() {
        for (int i = 0; i < LL_CTRL.length; i++) {
            qiyainfo[i] = (TripItemViewLayout) findViewById(LL_CTRL[i]);
        }
        ll_chart_0 = (LineChartView) findViewById(R.id.ll_chart_0);
        ll_chart_0.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        if (_isQuerying) return;
        // Only a full reload (_addIndex at zero) resets the accumulators; otherwise new readings
        // are appended to the existing chart data and totals.
        if (_addIndex == 0) {
            clearData();
        }
        _isQuerying = true;
        showProgressDialog(R.string.loading);
        // setData only touches fields and lists, while all view work is posted back through
        // runUiThread, because views may only be changed on the UI thread.
        runThread("QiyaActivityinitData", new Runnable() {
            public void run() {
                setData();
                runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // The flag is cleared only after finishQuery has used the lists, so a
                        // timer tick cannot start a new setData while the chart is being rebuilt.
                        finishQuery();
                        _isQuerying = false;
                    }
                });
            }
        });
    }

    private void clearData() {
        lastAltitude = 0.0;
        _lasttime = 0;
        mTPIndex.clear();
        mAxisXValues.clear();
        mPointValues.clear();
        totalUp = 0.0;
        _maxH = -99999.0;
        pointCount = 0;
    }

    private void finishQuery() {
        ll_chart_0.setVisibility(View.VISIBLE);
        for (int i = 0; i < LL_CTRL.length; i++) {
            // Each tile shows the data type that DATATYPE_INDEXS_QIYA assigns to its position;
            // indexes outside DATATYPE_NAMES leave the tile unchanged.
            final int dataIndex = mTripDatainfo.DATATYPE_INDEXS_QIYA[i];
            if (dataIndex >= 0 && dataIndex < mTripDatainfo.DATATYPE_NAMES.length) {
                final String datanames = mTripDatainfo.DATATYPE_NAMES[dataIndex];
                String datavalues[] = mTripDatainfo.getInfoForQiya(dataIndex);
                // For type 31 the tile shows totalUp from setData, truncated to an int before
                // formatting, instead of the getInfoForQiya values.
                if (dataIndex == 31) {
                    String[] s = SysUtils.getInstance().getDistanceStr((int) (totalUp));

                    qiyainfo[i].bindView(new TripItem(getString(R.string.ljps), s[0], s[1]));

                } else if (dataIndex == 38) {
                    if (-99999.0 == _maxH) {
                        qiyainfo[i].bindView(new TripItem(getString(R.string.zghb), "-----", "---"));

                    } else {
                        String[] s = SysUtils.getInstance().getDistanceStr((int) (_maxH));

                        qiyainfo[i].bindView(new TripItem(getString(R.string.zghb), s[0], s[1]));
                    }
                } else if (dataIndex == 36) {
                    // Type 36 skips binding, so that tile keeps whatever it last showed.
                    continue;
                } else {
                    qiyainfo[i].bindView(new TripItem(datanames, datavalues[0], datavalues[1]));
                }
            }
        }
        initLineChart();
    }

    @Override
    public void onClick(View v) {
        int p = 0;
        for (; p < LL_CTRL.length; p++) {
            if (v.getId() == LL_CTRL[p]) {
                break;
            }
        }
    }

    /**
     * Called from chart taps: shows the tapped reading's getUp and altitude in tiles 0 and 1, or
     * dashes for both when no reading is passed. setUp is only called in setData for readings that
     * rose.
     */
    private void refreshData(QiyaInfo qiyaInfo) {
        if (qiyaInfo == null) {
            qiyainfo[0].bindView(new TripItem(getString(R.string.ljps), "-----", "---"));
            qiyainfo[1].bindView(new TripItem(getString(R.string.hb), "-----", "---"));
        } else {
            String[] s = SysUtils.getInstance().getDistanceStr((int) (qiyaInfo.getUp()));

            qiyainfo[0].bindView(new TripItem(getString(R.string.ljps), s[0], s[1]));

            s = SysUtils.getInstance().getDistanceStr((int) (qiyaInfo.getAltitude()));
            qiyainfo[1].bindView(new TripItem(getString(R.string.hb), s[0], s[1]));
        }
    }

    public String getTimeStr(long timestamp) {
        // Pattern gives an unpadded month, two-digit day and 24-hour time in the default time
        // zone; a new formatter is built on every call.
        SimpleDateFormat format = new SimpleDateFormat("M-dd HH:mm:ss");
        Date d = new Date(timestamp);
        return format.format(d);
    }

    /**
     * Runs on the worker thread. Re-queries QiyaCenter, then walks readings from _addIndex on. A
     * reading is plotted when it did not rise, when it is the first, when it is the last, or when
     * it lies at least a minute past the last plotted minute. Example with _lasttime 120000: a
     * rising reading at 170000 is skipped (below 180000), one at 185000 is plotted.
     */
    private void setData() {
        QiyaCenter.getInstance().doQueryQiyaInfo();
        qiyaInfoList = QiyaCenter.getInstance().getQiyaInfoList();
        if (qiyaInfoList == null) return;
        int len = qiyaInfoList.size();
        int start = _addIndex;
        String timestr;

        int index = start;
        for (; index < len; index++) {
            QiyaInfo qiyaInfo = qiyaInfoList.get(index);

            long timestamp = qiyaInfo.getDatetime();
            boolean bUse = false;
            double H = qiyaInfo.getAltitude();
            // _maxH only grows; it is reset to the sentinel by clearData.
            if (H > _maxH) _maxH = H;

            // Only rises are summed: altitudes 100, 105, 103, 110 give totalUp 5 + 7 = 12. A
            // reading that falls or stays level also forces a plotted point.
            if (index > 0 && H > lastAltitude) {
                totalUp += (H - lastAltitude);
                qiyaInfo.setUp(totalUp);
            } else {
                bUse = true;
            }
            // lastAltitude survives between queries, so the first appended reading of a later
            // refresh is compared with the last one of the previous run.
            lastAltitude = H;
            if (index == qiyaInfoList.size() - 1) {
                // The last reading is always plotted, and its axis label shows its stored time.
                bUse = true;
            }

            if (timestamp >= _lasttime + 60000) {
                bUse = true;
            }
            if (bUse) {
                timestr = getTimeStr(timestamp);
                mAxisXValues.add(new AxisValue(pointCount).setLabel(timestr));
                mPointValues.add(new PointValue(pointCount, (int) (qiyaInfo.getAltitude())));
                // Floors to the minute, e.g. 185000 becomes 180000, so the next rising reading
                // needs a timestamp of 240000 or more.
                _lasttime = timestamp / 60000 * 60000;
                mTPIndex.add(index);
                pointCount++;
            }
        }
        // index equals len here, so the next call starts after the last reading handled.
        _addIndex = index;
    }

    /**
     * Rebuilds the whole chart from mPointValues and mAxisXValues each time, on the UI thread
     * after setData.
     */
    private void initLineChart() {
        List<Line> lines = new ArrayList<Line>();
        Line line = new Line(new ArrayList<PointValue>(mPointValues)).setColor(Color.parseColor("#FFCD41"));
        line.setShape(ValueShape.CIRCLE);
        line.setCubic(false);
        line.setFilled(false);
        line.setHasLabels(true);
        line.setHasLines(true);
        line.setHasPoints(true);
        lines.add(line);

        LineChartData data = new LineChartData();
        data.setLines(lines);

        Axis axisX = new Axis();
        axisX.setHasTiltedLabels(true);
        axisX.setTextColor(Color.GRAY);
        axisX.setName("时间-海拔");
        axisX.setTextSize(10);
        axisX.setMaxLabelChars(6);
        axisX.setValues(new ArrayList<AxisValue>(mAxisXValues));
        data.setAxisXBottom(axisX);
        axisX.setHasLines(true);
        Axis axisY = new Axis();
        axisY.setName(getString(R.string.hb));
        axisY.setTextSize(10);
        data.setAxisYLeft(axisY);

        int Dataszie = mTPIndex.size();
        // Allows zooming so that about three points fill the width, with a floor of 2: 30 points
        // give 10, 4 points give 2.
        int maxZoom = Dataszie / 3;
        if (maxZoom < 2) {
            maxZoom = 2;
        }

        ll_chart_0.setInteractive(true);
        ll_chart_0.setZoomType(ZoomType.HORIZONTAL);
        ll_chart_0.setMaxZoom(maxZoom);
        ll_chart_0.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
        ll_chart_0.setLineChartData(data);
        ll_chart_0.setVisibility(View.VISIBLE);


        ll_chart_0.setOnValueTouchListener(new LineChartOnValueSelectListener() {
            @Override
            public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
                // Ignores taps whose point index has no entry in mTPIndex.
                if (pointIndex < 0 || pointIndex >= mTPIndex.size()) return;
                // The stored value is used directly as a position in qiyaInfoList.
                int index = mTPIndex.get(pointIndex);
                QiyaInfo qiyaInfo = qiyaInfoList.get(index);
                refreshData(qiyaInfo);
            }

            @Override
            public void onValueDeselected() {
            }
        });

        // Starts from the full data range and narrows it to the last five points: 20 points give
        // left 15 and right 19; with 4 or fewer the range is fixed at 0 to 4.
        final Viewport viewport = new Viewport(ll_chart_0.getMaximumViewport());
        if (Dataszie > 4) {
            viewport.left = Dataszie - 5;
            viewport.right = Dataszie - 1;
        } else {
            viewport.left = 0;
            viewport.right = 4;
        }
        ll_chart_0.setCurrentViewport(viewport);
    }

    @Override
    public void initEvent() {
        for (int i = 0; i < qiyainfo.length; i++) {
            qiyainfo[i].setOnClickListener(this);
        }
    }

    @Override
    public void onForwardClick(View v) {
        // The menu's result comes back through onActivityResult under REQUEST_TO_TOP_MENU.
        toActivity(TopMenuWindow.createIntent(
                context
                , getResources().getStringArray(R.array.top_menu_qiya))
                , REQUEST_TO_TOP_MENU, false);
    }

    private final int REQUEST_TO_TOP_MENU = 30;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results do nothing, including those from QiyaSetActivity.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Every OK result other than a menu choice re-queries; menu choices 0 and 1 re-query
        // themselves below.
        if (RESULT_OK == resultCode && requestCode != REQUEST_TO_TOP_MENU) {
            initData();
        } else if (requestCode >= 0 && requestCode < 3) {
            mTripDatainfo.DATATYPE_INDEXS_QIYA[requestCode] = resultCode;
            initData();
            return;
        }
        if (requestCode == REQUEST_TO_TOP_MENU && data != null) {
            // Menu positions: 0 clears isToStop so timer refreshes run and reloads, 1 deletes
            // every stored reading and reloads from scratch, 2 opens the settings screen.
            switch (data.getIntExtra("RESULT_POSITION", -1)) {
                case 0:
                    isToStop = false;
                    initData();
                    break;
                case 1:
                    QiyaCenter.getInstance().doDeleteAllQiyaInfo();
                    // Resetting _addIndex makes initData call clearData, so the chart and totals
                    // restart empty.
                    _addIndex = 0;
                    initData();
                    break;
                case 2:
                    toActivity(QiyaSetActivity.createIntent(this), 7);
                    break;
            }
        }
    }

    @Override
    public boolean onKeyUp(int paramInt, KeyEvent paramKeyEvent) {
        switch (paramInt) {
            case KeyEvent.KEYCODE_BACK:
                // Block back while a query is running
                if (_isQuerying) {
                    // Returning true consumes the key, so the activity stays open until the worker
                    // has finished.
                    return true;
                }
                break;
        }
        return super.onKeyUp(paramInt, paramKeyEvent);
    }

    private boolean isToStop = false;

    @Override
    public void onTimerRefresh() {
        // Timer ticks re-run the incremental query unless isToStop is set.
        if (!isToStop) {
            initData();
        }
    }

    @Override
    public void onTimerStart() {
    }

    @Override
    public void onTimerStop() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the list held by QiyaCenter so its readings are not kept after the screen
        // closes.
        QiyaCenter.getInstance().getQiyaInfoList().clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered under TAG with a 600000 ms (ten minute) interval; onPause removes it by the
        // same key, so refreshes only run while the screen is in the foreground.
        TimeRefresher.getInstance().addTimeRefreshListener(
                TAG, 600000, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TimeRefresher.getInstance().removeTimeRefreshListener(TAG);
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
