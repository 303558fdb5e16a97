/*
 * Shows a location, split into latitude and longitude, and a date, both kept in _ll and _date.
 * Each can be changed through another screen. ctrl_0 opens EditLonLatActivity and ctrl_1 opens
 * DatePickerWindow, both for a result. onActivityResult turns the returned extras into a new _ll
 * or _date and calls refreshData to redraw the text views. The location starts from SysUtils'
 * current value, and the date starts from the moment the activity is created.
 */
package com.zenletia.activity_fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dordero.model.LonLat;
import com.dordero.util.CoordChange;
import com.dordero.util.SysUtils;
import com.bhc.mapper.R;

import java.util.ArrayList;
import java.util.Date;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.ui.DatePickerWindow;
import zuo.biao.library.util.TimeUtil;

public class FishHuntActivity extends BaseActivity implements View.OnClickListener{
    private final String TAG = "AboutActivity";

    public static Intent createIntent(Context context) {
        return new Intent(context, FishHuntActivity.class);
    }

    LonLat _ll;
    /**
     * Epoch milliseconds, shown through SysUtils.getDateStr. Set when the activity is created and
     * replaced by the picker's result.
     */
    long _date = System.currentTimeMillis();

    /**
     * Request codes that onActivityResult uses to tell the two returned screens apart.
     */
    private final int REQUEST_TO_EDIT_LONLAT_INFO = 25;
    private final int REQUEST_TO_DATE_PICKER = 35;

    //Interface
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fishhunt_activity);

        initView();
        initData();
        initEvent();
    }


    @Override
    public void initView() {

        tv_lat = (TextView) findViewById(R.id.tv_lat);
        tv_lon = (TextView) findViewById(R.id.tv_lon);
        tv_datetime = (TextView) findViewById(R.id.tv_datetime);
        tv_hunttime_0 = (TextView) findViewById(R.id.tv_hunttime_0);
        tv_hunttime_1 = (TextView) findViewById(R.id.tv_hunttime_1);
        tv_fishtime_0 = (TextView) findViewById(R.id.tv_fishtime_0);
        tv_fishtime_1 = (TextView) findViewById(R.id.tv_fishtime_1);

    }


    // MINE-->>
    private TextView tv_lat;
    /**
     * 经度
     */
    private TextView tv_lon;

    private TextView tv_datetime;

    private TextView tv_hunttime_0;
    private TextView tv_hunttime_1;
    private TextView tv_fishtime_0;
    private TextView tv_fishtime_1;

    @Override
    public void initData() {
        // Takes the starting location from SysUtils before the first draw, because refreshData
        // formats _ll.
        _ll = SysUtils.getInstance().getLL();
        refreshData();
    }

    public void refreshData()
    {
        // getLLStr is expected to give latitude and longitude on two lines. Any other line count
        // leaves both views unchanged, while the date is always rewritten.
        String sLL = SysUtils.getInstance().getLLStr(_ll);
        String[] lls = sLL.split("\n");
        if( lls.length == 2) {
            tv_lat.setText(lls[0]);
            tv_lon.setText(lls[1]);
        }
        tv_datetime.setText(SysUtils.getInstance().getDateStr(_date));
    }

    //OnEventListener<<
    @Override
    public void initEvent() {//必须调用
        findViewById(R.id.ctrl_0).setOnClickListener(this);
        findViewById(R.id.ctrl_1).setOnClickListener(this);
    }
    @Override
    public Activity getActivity() {
        return this;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ctrl_0:
                editLonLat();
                break;
            case R.id.ctrl_1:
                selectDate();
                break;
        }
    }
    /**
     * 选择日期
     */
    private void selectDate(){
        // The fixed array uses a zero-based month (01 - 1), matching how onActivityResult feeds
        // the returned month into Date. The second array is the date detail of the current time.
        toActivity( DatePickerWindow.createIntent(this, new int[]{1971, 01 - 1, 01},
                TimeUtil.getDateDetail(System.currentTimeMillis())), REQUEST_TO_DATE_PICKER, false);
    }
    /**
     * Holds the picker's last result, copied element by element. Only the first three entries are
     * used to build the date.
     */
    private int[] selectedDate = {1971, 01 - 1, 01 };

    private void editLonLat()
    {
        // The current _ll is passed so the editor opens on the location now shown.
        intent = EditLonLatActivity.createIntent( context, _ll);
        toActivity(intent, REQUEST_TO_EDIT_LONLAT_INFO);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed returns are ignored, so _ll and _date stay as they were.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_TO_EDIT_LONLAT_INFO:
                if (data != null) {
                    int mode = SysUtils.getInstance().coord_mode;
                    int format = SysUtils.getInstance().coord_format;
                    LonLat ll=null;
                    // The result type depends on the coordinate format in SysUtils. Above 2, the
                    // editor returns a String that change2LL parses with the current mode and
                    // format. Otherwise it returns a serialized LonLat, whose longitude and
                    // latitude go through getLL.
                    if(  format>2)
                    {
                        String value = data.getStringExtra("RESULT_VALUE");
                        ll = CoordChange.getInstance().change2LL( value, mode,format);
                    }else{
                        LonLat ll_  =   (LonLat) data.getSerializableExtra("RESULT_VALUE");
                        ll = CoordChange.getInstance().getLL(ll_.GetLon(), ll_.GetLat(),0, "",mode,format);
                    }
                    // A null conversion result keeps the previous location.
                    if (ll != null) {
                        _ll = ll;
                        refreshData();
                    }
                }
                break;
            case REQUEST_TO_DATE_PICKER:
                if (data != null) {
                    ArrayList<Integer> result = data.getIntegerArrayListExtra("RESULT_DATE_DETAIL_LIST");
                    // Fewer than three entries, or a missing list, leaves the date unchanged.
                    if (result != null && result.size() >= 3) {
                        selectedDate = new int[result.size()];
                        for (int i = 0; i < result.size(); i++) {
                            selectedDate[i] = result.get(i);
                        }
                        // The deprecated Date constructor counts years from 1900 and months from
                        // zero, so a list Y, M, D becomes Date(Y - 1900, M, D) at local midnight
                        // of that day.
                        Date dat = new Date(selectedDate[0] - 1900, selectedDate[1], selectedDate[2]);
                        _date = dat.getTime();
                        refreshData();
                    }
                }
                break;
        }
    }
    //OnEventListener>>
}
