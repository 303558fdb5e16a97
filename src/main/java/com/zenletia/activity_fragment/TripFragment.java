/*
 * Shows eight trip data slots, each bound to a data type chosen by index, and refreshes them on a
 * shared timer while the fragment is resumed. onCreateView inflates a layout picked by screen
 * size, finds the slot views, binds them from the trip data held by TripDataFileHandle, and wires
 * the clicks. Tapping a slot opens ChangeDataTypeActivity with the slot number as request code,
 * and onActivityResult writes the chosen type into that slot and saves. The refresh button asks
 * for confirmation, and a positive answer resets all trip data, saves it and rebinds.
 */
package com.zenletia.activity_fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordero.activitys.AppContext;
import com.dordero.util.SysUtils;
import com.bhc.mapper.R;
import com.zenletia.model.TripDataFileHandle;
import com.zenletia.model.TripDatainfo;
import com.zenletia.model.TripItem;
import com.zenletia.view.TripItemViewLayout;

import zuo.biao.library.base.BaseFragment;
import zuo.biao.library.manager.TimeRefresher;
import zuo.biao.library.ui.AlertDialog;

public class TripFragment extends BaseFragment implements
        View.OnClickListener, TimeRefresher.OnTimeRefreshListener,
        AlertDialog.OnDialogButtonClickListener
{
    /**
     * Key under which the timer listener is added in onResume and removed in onPause and clear.
     */
    private final String TAG = "TripFragment";

    /**创建一个新实例
     */
    public static TripFragment createInstance() {
        return new TripFragment();
    }

    //UI显示区----------------------------------------------------------------------------------------
    //内容区
    TextView iv_refresh;

    //内容数据,可直接读取或显示
    private TripDatainfo tripDatainfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        super.onCreateView(inflater, container, savedInstanceState);
        if (SysUtils.getInstance().is240x320) {
            setContentView(R.layout.trip_fragment_240x320);
        } else {
            setContentView(R.layout.trip_fragment);
        }
        // Order matters: initData binds into the slot views that initView fills, and initEvent
        // sets listeners on them, so running either first would hit null entries.
        initView();
        initData();
        initEvent();
        return view;
    }

    @Override
    public void initView() {
        for(int i = 0; i < tripItemIds.length; i++) {
            tripiemview[i] = (TripItemViewLayout) findViewById(tripItemIds[i]);
        }
    }
    private void clear() {
        TimeRefresher.getInstance().removeTimeRefreshListener(TAG);
        count = 0;
    }
    private void stopOrContinu() {
        isToStop = !isToStop;
    }
    @Override
    public void initData() {
        tripDatainfo = TripDataFileHandle.getInstance().mTripDatainfo;
        refreshData();
    }
    /**
     * For slot i, DATATYPE_INDEXS[i] picks the type: if it is 5, the slot shows DATATYPE_NAMES[5]
     * with the two strings from getInfo(5). An index below zero or past DATATYPE_NAMES leaves that
     * slot showing what it had before.
     */
    private void refreshData() {
        for(int i = 0; i < tripItemIds.length; i++) {
            int indexTrip = tripDatainfo.DATATYPE_INDEXS[i];
            if( indexTrip >= 0 && (indexTrip < TripDatainfo.DATATYPE_NAMES.length)) {
                String name = TripDatainfo.DATATYPE_NAMES[indexTrip];
                String info[] = tripDatainfo.getInfo(indexTrip);
                tripiemview[i].bindView(new TripItem(name, info[0], info[1]));
            }
        }
    }

    @Override
    public void initEvent() {
        for(int i = 0; i < tripiemview.length; i++) {
            tripiemview[i].setOnClickListener(this);
        }
        iv_refresh = (TextView) findViewById(R.id.iv_refresh);
        iv_refresh.setTypeface(AppContext.getInstances().getIconfont());
        iv_refresh.setOnClickListener(this);
    }

    //事件处理区--------------------------------------------------------------------------------------

    private final int[] tripItemIds = new int[] {
            R.id.tripiemview_0,  R.id.tripiemview_1, R.id.tripiemview_2,  R.id.tripiemview_3,
            R.id.tripiemview_4,  R.id.tripiemview_5, R.id.tripiemview_6,  R.id.tripiemview_7,
    };
    /**
     * Filled by initView in tripItemIds order, so index i here, in tripItemIds and in
     * DATATYPE_INDEXS is the same slot.
     */
    private TripItemViewLayout tripiemview[] = new TripItemViewLayout[8];
    private boolean isToStop = false;
    private int count = 0;

    // 计时器接口
    @Override
    public void onTimerStart() {}
    @Override
    public void onTimerRefresh() {
        // Each timer tick rebinds all slots so changing values stay current; stopOrContinu's flag
        // turns this off.
        if (isToStop) return;
        ++count;
        refreshData();
    }
    @Override
    public void onTimerStop() {
    }

    /**点击数据项进入数据类型选择页面，点击刷新按钮弹出重置确认框
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tripiemview_0:
            case R.id.tripiemview_1:
            case R.id.tripiemview_2:
            case R.id.tripiemview_3:
            case R.id.tripiemview_4:
            case R.id.tripiemview_5:
            case R.id.tripiemview_6:
            case R.id.tripiemview_7:
                // Maps the clicked id back to its slot position, which becomes the request code so
                // onActivityResult knows which slot to change.
                for (int i = 0; i < tripItemIds.length; ++i) {
                    if(view.getId() == tripItemIds[i]){
                        Intent intent = ChangeDataTypeActivity.createIntent(getContext(), tripDatainfo.DATATYPE_INDEXS[i]);
                        toActivity(intent, i);
                        break;
                    }
                }
                break;
            case R.id.iv_refresh:
                onPopMenu();
                break;
        }
    }

    public void onPopMenu() {
        // Request code 0 is what onDialogButtonClick checks before resetting.
        new AlertDialog(context, getString(R.string.alert_title), getString(R.string.alert_resetrinfo), true, 0, this).show();
    }

    boolean _isFirst = true;

    public void setFoucseCtrl() {
        // If slot 0 is not yet in the view tree it returns without clearing _isFirst, so a later
        // call can retry; the focus setup runs only once.
        if(!_isFirst) return;
        if ( findViewById(tripItemIds[0]) == null)
        {
            return;
        }
        _isFirst = false;
        for(int i = 0; i < tripItemIds.length; i++) {
            findViewById(tripItemIds[i]).setFocusable(true);
        }
        findViewById(tripItemIds[0]).requestFocus();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Registration lasts only from onResume to onPause, so slots refresh only while the
        // fragment is resumed.
        TimeRefresher.getInstance().addTimeRefreshListener(TAG, 1000, this);
    }

    @Override
    public void onPause(){
        super.onPause();
        TimeRefresher.getInstance().removeTimeRefreshListener(TAG);
    }

    /**requestCode为数据项位置，resultCode为选中的数据类型索引
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK only triggers a rebind; any other result code is taken as the new type index,
        // e.g. requestCode 3 with resultCode 6 sets DATATYPE_INDEXS[3] to 6, saves and rebinds.
        if( resultCode == Activity.RESULT_OK) {
            refreshData();
        }
        else if(requestCode >= 0 && requestCode < 8) {
            tripDatainfo.DATATYPE_INDEXS[requestCode] = resultCode;
            TripDataFileHandle.getInstance().save();
            refreshData();
        }
    }

    /**
     * OnDialogButtonClickListener接口实现
     */
    @Override
    public void onDialogButtonClick(int requestCode, boolean isPositive) {
        if(! isPositive) {
            return;
        }
        if ( requestCode == 0) {
            TripDataFileHandle.getInstance().mTripDatainfo.reset();
            TripDataFileHandle.getInstance().save();
            refreshData();
        }
    }
}
