/*
 * Shows live GPS status: satellite counts, accuracy, latitude, longitude, altitude, speed and the
 * local time of the last fixed refresh, alongside two custom satellite views. The fragment takes
 * the shared GPSProvider singleton in initData. From onResume to onPause it registers with
 * TimeRefresher for a 1000 ms tick. Each tick calls refreshData, which reads the provider, formats
 * its values through SysUtils helpers and asks both satellite views to redraw.
 */
package com.zenletia.activity_fragment;

import android.location.GpsSatellite;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordero.activitys.GPSProvider;
import com.dordero.model.LonLat;
import com.dordero.util.SysUtils;
import com.bhc.mapper.R;
import com.zenletia.view.GPS2StarQDView;
import com.zenletia.view.GPS2StarView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import zuo.biao.library.base.BaseFragment;
import zuo.biao.library.manager.TimeRefresher;

/**卫星定位
 *
 */
public class SatelliteFragment extends BaseFragment implements View.OnClickListener,TimeRefresher.OnTimeRefreshListener {
	
	
	private final  String TAG="SatelliteFragment";
	public static SatelliteFragment createInstance() {
		return new SatelliteFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
				
		// The small-screen flag picks an alternate layout; both layouts must contain every id
		// looked up in initView.
		if(SysUtils.getInstance().is240x320){
			setContentView(R.layout.satellite_fragment_240x320);
		}else{
			setContentView(R.layout.satellite_fragment);
		}
		//初始化view
		initView();
		//初始化数据
		initData();
		//初始化事件
		initEvent();

		

		return view;
	}
	private GPS2StarView mGpsView;	
	private GPS2StarQDView mGPS2StarQDView;
	private GPSProvider mGpsProvider;
	private TextView    tv_localtime,tvgpsnum_c,tvgpsaccuracy_c,tv_lon,tv_lat,tv_height,tv_vel;
	@Override
	public void initView() {
		mGpsView=(GPS2StarView)findViewById(R.id.view_gps_ephemeris);
		mGPS2StarQDView=(GPS2StarQDView)findViewById(R.id.view_gps_xz);
		
		tvgpsnum_c=(TextView)findViewById(R.id.tvgpsnum_c);
		tvgpsaccuracy_c=(TextView)findViewById(R.id.tvgpsaccuracy_c);
		tv_lon=(TextView)findViewById(R.id.tv_lon);
		tv_lat=(TextView)findViewById(R.id.tv_lat);
		tv_height=(TextView)findViewById(R.id.tv_height);
		tv_vel=(TextView)findViewById(R.id.tv_vel);
		tv_localtime=(TextView)findViewById(R.id.tv_localtime);
		// Placeholders are shown until the first timer tick fills in real values.
		tv_localtime.setText("-----");
		tvgpsaccuracy_c.setText("-----");
		tv_lat.setText("-----");
		tv_lon.setText("-----");
		tv_height.setText("");
		tv_vel.setText("-----");
		
	}
    private void clear() {
    	TimeRefresher.getInstance().removeTimeRefreshListener(TAG);
    	count = 0;
    }
	private boolean isToStop = false;
	/**
	 * Number of timer ticks that ran refreshData; clear resets it to 0.
	 */
	private int count = 0;
	private void stopOrContinu() {
		isToStop = isToStop ? false : true;
	}

	@Override
	public void initEvent() {
	}

	@Override
	public void initData() {
		mGpsProvider = GPSProvider.getInstance();

	}

	private void refreshData() {
		// With zero satellites reported, every reading is reset to its placeholder and the views
		// still redraw, so the display never keeps stale values.
		if(mGpsProvider.getGPSNum()==0){
			tvgpsnum_c.setText(getCurGPSNum());
			tvgpsaccuracy_c.setText(" -----");
			tv_lat.setText(" -----");
			tv_lon.setText(" -----");
			tv_height.setText("");
			tv_vel.setText(" -----");
			mGpsView.postInvalidate();
			mGPS2StarQDView.postInvalidate();
			return;
		}
		tvgpsnum_c.setText(getCurGPSNum());
		tvgpsaccuracy_c.setText(getCurGPSAccuracy());
		tv_vel.setText(getCurGPSSpeed());

		for (GpsSatellite satellite : mGpsProvider.getGpsSatellite()) {
			
			if (satellite.usedInFix()) {
				satellite.getPrn(); // GPS 卫星编号
			}
		}
		
        LonLat loc = null;
        // Position and the time stamp are taken only while the provider reports a fix.
        if(mGpsProvider != null && mGpsProvider.isFixed()) {
        	loc = mGpsProvider.getPos();
        	 tv_localtime.setText(getCurrentTime());
        }
        if(loc != null){
        	String coord = SysUtils.getInstance().getLLStr(loc);
        	// The combined coordinate string is split at its line break, latitude first. Any other
        	// number of parts leaves the previous latitude and longitude shown.
        	String[] str =coord.split("\n");
        	if(str.length==2){
            	 tv_lat.setText(str[0]);
            	 tv_lon.setText(str[1]);
            }
        }else{
       	 tv_lat.setText(" -----");
       	 tv_lon.setText(" -----");
       	 tv_height.setText("");
       	 tv_vel.setText(" -----");
        }
        // Height is always rewritten here from getCurGPSAltitude, which returns "-----" without a
        // fix.
        tv_height.setText(getCurGPSAltitude());
		mGpsView.postInvalidate();
		mGPS2StarQDView.postInvalidate();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {		
			
		default:
			break;
		}
	}

	@Override
	public void onTimerStart() {
		
	}

	@Override
	public void onTimerStop() {
	
	}

	@Override
	public void onTimerRefresh() {
		// Ticks that arrive while isToStop is set are skipped entirely, and count does not
		// advance.
		if (! isToStop) {
			count++;
			refreshData();
		}
		
	}
	@Override
	public void onResume() {
		super.onResume();
		// The listener is keyed by TAG, so onPause can remove exactly this registration and ticks
		// stop while the fragment is hidden.
		TimeRefresher.getInstance().addTimeRefreshListener(TAG, 1000, this);
	}
	@Override
	public void onPause() {
		super.onPause();
		TimeRefresher.getInstance().removeTimeRefreshListener(TAG);
	}
    public String getCurGPSNum() {		
		String value ="-----";
		if (null != mGpsProvider && null != GPSProvider.getInstance().GetSatellite() ) {
			
			Iterable<GpsSatellite> list = GPSProvider.getInstance().GetSatellite();
			int n = 0 , n1 =0;
			Iterator<GpsSatellite> it = list.iterator();
			while (it.hasNext())
			{
				GpsSatellite sa = it.next();
				 // Only satellites with a positive signal-to-noise ratio are counted as heard; of
				 // those, n1 counts the ones used in the fix.
				 if(sa.getSnr()> 0) {
					n ++;
					if(sa.usedInFix()) {
						n1 ++;
					}
				}
			}
			if (n > 0) {
				// Formats as used over heard: 4 used of 7 heard gives "4 | 7". With nothing heard
				// the placeholder stays.
				value = n1 + " | " + n ;
			}
		}
		return value;
	}
    public String getCurGPSAccuracy() {		
		String value ="-----";
		if (mGpsProvider!= null ) {
			
	        // Accuracy is shown only with a fix and below 100. It is formatted with the altitude
	        // helper, whose two returned parts are joined.
	        if(mGpsProvider != null && mGpsProvider.isFixed() && mGpsProvider.getAccuracy() < 100) {
	        	String[] strs = SysUtils.getInstance().getAltitudeStr(mGpsProvider.getAccuracy());
	        	value = strs[0]+strs[1];
	        }
		}
		return value;
    }
   public String getCurGPSAltitude() {		
		String value ="-----";
		if (mGpsProvider!= null ) {
			
	        if(mGpsProvider != null && mGpsProvider.isFixed()) {
	        	// Altitude is truncated to whole units before formatting, so 123.7 is passed as
	        	// 123.
	        	String[] strs = SysUtils.getInstance().getDistanceStr((int)mGpsProvider.getAltitude());
	        	value = strs[0]+strs[1];
	        }
		}
		return value;
   }
   public String getCurrentStatusText() {
		String text = getResources().getString(R.string.gps_not_locate);
	    if(mGpsProvider != null && mGpsProvider.isFixed()){
	    	text =  getResources().getString(R.string.gps_located);
	    }
	    return text;
	}
   public String getCurrentTime() {
	    SimpleDateFormat sdf = new SimpleDateFormat( "HH:mm:ss");
	    Date curDate = new Date(System.currentTimeMillis());
	    String fullDate = sdf.format(curDate);
	    return fullDate;
	}
	public String getCurrentDate() {
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
	    Date curDate = new Date(System.currentTimeMillis());
	    String fullDate = sdf.format(curDate);
	    return fullDate;
	}

	 public String getCurGPSSpeed() {
		 // Without a fix the speed stays 0, so a zero velocity string is shown rather than a
		 // placeholder.
		 double speed = 0;
		   if(GPSProvider.getInstance() != null ){
			 	if( GPSProvider.getInstance().isFixed() ) {
			 		speed = GPSProvider.getInstance().getSpeed();
				}
			}
		 	String[] strs = SysUtils.getInstance().getVelStr(speed);
			return strs[0]+strs[1];
	   }
	   public String getDirection(){
			if(mGpsProvider == null) return null;
			double direction = mGpsProvider.getDirection();
		    // Headings are mapped to eight named sectors: 20 or less and 340 or more are north, 70
		    // to 110 east, 160 to 200 south and 250 to 290 west, all boundaries inclusive; the
		    // open ranges between them are the diagonals. Any value that fits no test, such as
		    // NaN, gives null.
		    if (direction <= 20 || direction >= 340) return getString(R.string.direct_north);
		    else if(direction <70 && direction >20) return getString(R.string.direct_northeast);
		    else if(direction <= 110 && direction >=70) return getString(R.string.direct_east);
		    else if(direction <160 && direction >110) return getString(R.string.direct_southeast);
		    else if(direction <= 200 && direction >=160) return getString(R.string.direct_south);
		    else if(direction <250 && direction >200) return getString(R.string.direct_southwest);
		    else if(direction <= 290 && direction >=250) return getString(R.string.direct_west);
		    else if(direction <340 && direction >290) return getString(R.string.direct_northwest);
		    else return null;
		  }

	
}
