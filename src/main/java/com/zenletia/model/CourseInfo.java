/*
 * Singleton holding course-display settings: a show mode, a north-reference mode, and two indices
 * that pick a speed threshold and a hold time from fixed tables. load first replaces the two name
 * arrays with resource arrays, then reads the four ints from private preferences, using the
 * current values as defaults; save writes them back. isUseGpsdir uses the two thresholds as a
 * debounce, deciding when speed has stayed high long enough to take direction from GPS.
 */
package com.zenletia.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.bhc.mapper.R;

import zuo.biao.library.base.BaseModel;

public class CourseInfo extends BaseModel{
	private static final long serialVersionUID = 1L;
	
	private static String COUREINFO = "coureinfo";
	private static String COURE_SHOWMODE = "coure_showmode";
	private static String COURE_BXJZMODE = "coure_bxjzmode";
	private static String COURE_LPVEL = "coure_lpvel";
	private static String COURE_LPCT = "coure_lpct";
	
	/**
	 * Built-in names that load replaces with the resource arrays, so every later lookup uses the
	 * loaded names.
	 */
	public static String [] SHOWMODE_NAMES={"文字","角度"};
	public static String [] BXJZMODE_NAMES={"真北","磁北"};
	/**
	 * lpvel and lpct are indices into these tables, not values; the default index 1 picks 5 km/h
	 * and 2 s.
	 */
	public static final int [] VELSET_C={2,5,10};
	public static final int [] CTIMESET_C={1,2,3,4,5};
	
	private static CourseInfo instance = new CourseInfo();
	
	private int showmode = 0;
	private int bxjzmode = 0;
	private int lpvel = 1;
	private int lpct = 1;
	/**
	 * Millisecond time at which speed first rose above the threshold, or 0 while not timing; it is
	 * not saved.
	 */
	long _begintime = 0;
	
	public static CourseInfo getInstance () {
		return instance;
	}
	
	public void save (Context context) {
		if(context == null)
			return;

		SharedPreferences preferences = context.getSharedPreferences(COUREINFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(COURE_SHOWMODE, showmode);
		editor.putInt(COURE_BXJZMODE, bxjzmode);
		editor.putInt(COURE_LPVEL, lpvel);
		editor.putInt(COURE_LPCT, lpct);
		editor.commit();

	}
	public void load (Context context) {
		if(context == null)
			return;
		SHOWMODE_NAMES = context.getResources().getStringArray(R.array.course_showmode_names) ;
		BXJZMODE_NAMES = context.getResources().getStringArray(R.array.course_bxjzmode_names) ;
		
		SharedPreferences preferences = context.getSharedPreferences(COUREINFO, Context.MODE_PRIVATE); 
		showmode = preferences.getInt(COURE_SHOWMODE, showmode);
		bxjzmode = preferences.getInt(COURE_BXJZMODE, bxjzmode);
		lpvel = preferences.getInt(COURE_LPVEL, lpvel);
		lpct = preferences.getInt(COURE_LPCT, lpct);
	}
	
	public void reset() {
		showmode = 0;
		bxjzmode = 0;
		lpvel = 1;
		lpct = 1;
	}
	
	/**
	 * Must be called repeatedly with the current speed. The first call above the threshold only
	 * starts the timer and returns false; later calls return true once whole elapsed seconds reach
	 * the hold time, and a speed at or below the threshold resets the timer. With defaults 5 km/h
	 * and 2 s: speed 8 at t=0 starts it, t=1500 gives 1 s and false, t=2100 gives 2 s and true.
	 */
	public boolean isUseGpsdir (float vel) {
		long nowtime = System.currentTimeMillis();
		if(vel > getLpvelNum()){
			if(_begintime == 0)
				_begintime = nowtime;
			else{
				if((nowtime - _begintime)/1000 >= getLpctNum())
					return true;
			}
		}
		else{
			_begintime =0;
		}
		return false;
		
	}
	
	public int getLpvelNum() {
		// An out-of-range index is written back as 0, so reading the value also corrects the
		// stored setting, and the next save persists the corrected value.
		if(lpvel < 0 || lpvel >= VELSET_C.length)
			lpvel = 0;
		return VELSET_C[lpvel];
	}
	
	public int getLpctNum() {
		if(lpct < 0 || lpct >= CTIMESET_C.length )
			lpct = 0;
		return CTIMESET_C[lpct];
	}
	
	public String getLpvelStr() {
		return getLpvelNum()+"km/h";
	}
	public String getLpctStr() {
		return getLpctNum()+"s";
	}
	public String getShowmodeStr() {
		// The valid range follows the length of the loaded resource array, so an index saved
		// earlier can be reset to 0 here.
		if(showmode < 0 || showmode >= SHOWMODE_NAMES.length)
			showmode = 0;
		return SHOWMODE_NAMES[showmode];
	}
	public String getBXJZmodeStr() {
		if(bxjzmode < 0 || bxjzmode >= BXJZMODE_NAMES.length)
			bxjzmode = 0;
		return BXJZMODE_NAMES[bxjzmode];
	}
	
	
	public int getShowmode() {
		return showmode;
	}
	public void setShowmode(int showmode) {
		this.showmode = showmode;
	}
	public int getBxjzmode() {
		return bxjzmode;
	}
	public void setBxjzmode(int bxjzmode) {
		this.bxjzmode = bxjzmode;
	}
	public int getLpvel() {
		return lpvel;
	}
	public void setLpvel(int lpvel) {
		this.lpvel = lpvel;
	}
	public int getLpct() {
		return lpct;
	}
	public void setLpct(int lpct) {
		this.lpct = lpct;
	}
	
	/**
	 * 判断是否是正确的对象
	 * @return
	 */
	@Override
	protected boolean isCorrect() {
		return id > 0;
	}
}
