/*
 * Shows sunrise and sunset times, plus moon rise and set, for a
 * chosen coordinate and day. The coordinate starts from SysUtils and the day starts as the current
 * time. The ctrl_0 control opens a coordinate editor and ctrl_1 opens a date picker. Each result
 * comes back through onActivityResult, which replaces _ll or _date and calls refreshData to
 * rewrite every text view from those two fields.
 */
package com.zenletia.activity_fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dordero.model.LonLat;
import com.dordero.util.CoordChange;
import com.dordero.util.SunRiseSet;
import com.dordero.util.SysUtils;
import com.bhc.mapper.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.shredzone.commons.suncalc.MoonTimes;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.ui.DatePickerWindow;
import zuo.biao.library.util.TimeUtil;

public class RiyueActivity extends BaseActivity implements View.OnClickListener
{
	private final String TAG = "AboutActivity";
	
	public static Intent createIntent(Context context)
	{
		return new Intent(context, RiyueActivity.class);
		
	}
	
	/**
	 * Instant in milliseconds that all times are computed for, set to the creation time until the
	 * picker returns a day.
	 */
	long 		_date = System.currentTimeMillis();
	LonLat		_ll;

	private TextView tv_lat,tv_datetime,tv_suntime_0,tv_suntime_1,tv_moontime_0,tv_moontime_1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.riyue_activity);
		

		// initView must run before initData, because refreshData writes into the text views that
		// initView looks up.
		initView();
		initData();
		initEvent();
	}

	//UI显示区(start)<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
	@Override
	public void initView()
	{
		tv_lat=(TextView)findViewById(R.id.tv_lat);	
		tv_datetime=(TextView)findViewById(R.id.tv_datetime);	
		tv_suntime_0=(TextView)findViewById(R.id.tv_suntime_0);	
		tv_suntime_1=(TextView)findViewById(R.id.tv_suntime_1);	
		tv_moontime_0=(TextView)findViewById(R.id.tv_moontime_0);	
		tv_moontime_1=(TextView)findViewById(R.id.tv_moontime_1);	
	}
	
	/**
	 * Controls made focusable on the first D-pad key release; see setFoucseCtrl.
	 */
	private int[] CTRL_IDS = new int[] { R.id.ctrl_0,R.id.ctrl_1};
	boolean _isFirst=true;
	private static final int REQUEST_TO_EDIT_LONLAT_INFO = 25, REQUEST_TO_DATE_PICKER = 35;

	@Override
	public void initData()
	{
		_ll=SysUtils.getInstance().getLL();
		refreshData();
	}
	public void refreshData(){
		// Each label is rebuilt from _ll and _date alone, so calling this again after either
		// changes keeps the screen in step.
		tv_lat.setText(SysUtils.getInstance().getLLStr(_ll));
		tv_datetime.setText(SysUtils.getInstance().getDateStr(_date));
		tv_suntime_0.setText(getString(R.string.rcrlsj)+SunRiseSet.getSunrise(_ll, _date));
		tv_suntime_1.setText(getString(R.string.rlsj)+SunRiseSet.getSunset(_ll, _date));
		
		// The moon need not rise or set on a given day; such a row shows "--:--".
		MoonTimes moon = MoonTimes.compute().on(new Date(_date)).midnight().at(_ll.GetLat(), _ll.GetLon()).execute();
		SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
		tv_moontime_0.setText("月出时间   "+(moon.getRise() == null ? "--:--" : hm.format(moon.getRise())));
		tv_moontime_1.setText("月落时间   "+(moon.getSet() == null ? "--:--" : hm.format(moon.getSet())));
	}   
	
	@Override  
	public void initEvent()
	{
        findViewById(R.id.ctrl_0).setOnClickListener(this);
        findViewById(R.id.ctrl_1).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v){
		switch (v.getId()){
		case R.id.ctrl_0:
			editLonLat();
			break;
		case R.id.ctrl_1:		
			selectDate();
			break;			
		}
	}
	
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Any D-pad key release routes here, but setFoucseCtrl acts only once.
                setFoucseCtrl();
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void setFoucseCtrl() {
        if (!_isFirst) {    //_isFirst是在萤幕启动后第一次初始化get鍵的标記，
            return;         //此后（true）都为（false）
        }
        _isFirst = false;
        // Focusability is switched on for both controls in a single pass, so keyboard navigation
        // can reach them from then on.
        for (int i = 0; i < CTRL_IDS.length; i++) {
            findViewById(CTRL_IDS[i]).setFocusable(true);
        }
    }
	
	private int[] selectedDate = new int[] { 2016,0,1 };
	
    private void selectDate(){
		// The picker is bounded from 2016-01-01 to 2030-01-01 with today's date details as its
		// start; its answer arrives under REQUEST_TO_DATE_PICKER.
		toActivity(DatePickerWindow.createIntent(this, new int[]{2016,0,1}, new int[]{2030,0,1}, TimeUtil.getDateDetail(System.currentTimeMillis())), REQUEST_TO_DATE_PICKER,false);
	}
    
    private void editLonLat()
    {
		intent = EditLonLatActivity.createIntent(context, _ll);
		// The editor receives the current _ll; its answer is handled under
		// REQUEST_TO_EDIT_LONLAT_INFO.
		toActivity(intent, REQUEST_TO_EDIT_LONLAT_INFO);
	}
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled or failed child screen leaves _ll and _date as they were.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode){
		case REQUEST_TO_EDIT_LONLAT_INFO:
			if (data!=null) {
				int coord_mode = SysUtils.getInstance().coord_mode;
				int coord_format = SysUtils.getInstance().coord_format;
				LonLat ll ;
				// The coord_format setting decides how RESULT_VALUE is encoded: above 2 it is a
				// text to parse with change2LL, otherwise it is a serialized LonLat passed through
				// getLL.
				if(coord_format>2){
					String lonlatStr = data.getStringExtra("RESULT_VALUE");
					ll = CoordChange.getInstance().change2LL(lonlatStr,coord_mode,coord_format);
					
				}else{
					LonLat moon = (LonLat) data.getSerializableExtra("RESULT_VALUE");
					ll = CoordChange.getInstance().getLL(moon.GetLon(), moon.GetLat(), 0, "", coord_mode, coord_format);
				}
				// A conversion that yields null leaves the previous coordinate and display
				// untouched.
				if(ll!=null){
					_ll=ll;
					refreshData();
				}
			}				
			break;
		case REQUEST_TO_DATE_PICKER:

			if (data != null) {
				ArrayList<Integer> list = data.getIntegerArrayListExtra("RESULT_DATE_DETAIL_LIST");
				// At least year, month and day are required; a shorter or missing list is ignored.
				if (list != null && list.size() >= 3) {
					selectedDate = new int[list.size()];
					for (int i = 0; i < selectedDate.length; i++) {
						selectedDate[i] = list.get(i);
					}
					// Date counts years from 1900 and months from 0, so a list [2020,5,15] gives
					// Date(120,5,15), which is 15 June 2020 at local midnight.
					Date date = new Date(selectedDate[0] - 1900, selectedDate[1], selectedDate[2]);
					_date = date.getTime();
					refreshData();
				}
			}
			
			break;
		}
	}
	
	@Override
	public Activity getActivity()
	{
		return this;
	}
	//UI显示区(end)>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
}
