/*
 * Keeps the track-recording settings in one shared instance: save by time, distance or
 * automatically, the interval index for each mode, the auto-save rule, an altitude flag, a
 * smoothing value and saveendclear. save and load copy them to and from the "navitrackinfo"
 * SharedPreferences, and load swaps the display labels for localized resources. The getters turn
 * stored indexes into labels or interval values, and they reset any index that is out of range.
 */
package com.zenletia.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.bhc.mapper.R;

import zuo.biao.library.base.BaseModel;

public class NaviTrackSetInfo extends BaseModel {

	/**
	 * Preference file name and keys; renaming one leaves earlier saved values unread.
	 */
	private static String NAVITRACKINFO = "navitrackinfo";
	private static String NAVITRACKSET_MODE = "navitrackset_mode"; //保存模式
	private static String NAVITRACKSET_PHFZ = "navitrackset_phfz_str"; //平滑阈值
	private static String NAVITRACKSET_INTERVAL_T = "navitrackset_interval_t"; //时间保存间隔
	private static String NAVITRACKSET_INTERVAL_D = "navitrackset_interval_d"; //距离保存间隔
	private static String NAVITRACKSET_AUTO = "navitrackset_auto"; //自动保存方式
	private static String NAVITRACKSET_QIYAGD = "navitrackset_qiyagd"; //是否启用海拔

	private static long serialVersionUID = 1L;

	/**
	 * Labels indexed by savemode: 0 is time, 1 is distance, 2 is automatic.
	 */
	public static String[] SAVEMODE_NAMES = {"时间","距离","自动"};
	public static String[] INTERVALSTR_TIMES = {"1秒","5秒","10秒","15秒","30秒","60秒"};
	public static String[] INTERVALSTR_DISTANCES = {"5米","10米","15米","20米","50米"};
	/**
	 * Read with the same index as INTERVALSTR_TIMES. Only the label arrays are replaced by load,
	 * so the two arrays must stay the same length.
	 */
	public static int[] INTERVAL_TIMES = {1,5,10,15,30,60};
	public static int[] INTERVAL_DISTANCES = {5,10,15,20,50};
	public static String[] AUTOMODE_NAMES = {"当记录满时","每天","每周"};

	private static NaviTrackSetInfo instance = new NaviTrackSetInfo();

	public static NaviTrackSetInfo getInstance(){
		return instance;
	}

	/**
	 * Writes every setting and blocks in commit until stored. phfz is stored as text, like 30.0
	 * becoming "30.0".
	 */
	public void save(Context p_context){
		if(p_context==null){
			return;
		}
		SharedPreferences setdata = p_context.getSharedPreferences(NAVITRACKINFO, 0);
		SharedPreferences.Editor editor = setdata.edit();
		editor.putInt(NAVITRACKSET_MODE, savemode);
		editor.putInt(NAVITRACKSET_INTERVAL_T, intervalmode_t);
		editor.putInt(NAVITRACKSET_INTERVAL_D, intervalmode_d);
		editor.putInt(NAVITRACKSET_AUTO, automode);
		editor.putBoolean(NAVITRACKSET_QIYAGD, useqiyagd);
		String str = "" + phfz;
		editor.putString(NAVITRACKSET_PHFZ, str);  //浮点转字符串
		// This key is a literal string, not one of the constants above.
		editor.putBoolean("saveendclear", saveendclear);
		editor.commit();
	}

	public void load(Context p_context){
		if(p_context==null){
			return;
		}

		//注意：应该用当前语言版本文字
		SAVEMODE_NAMES = p_context.getResources().getStringArray(R.array.navitracksetinfo_savemode_names);
		// The resource names are spelled "intervak" and must match the resource file exactly.
		INTERVALSTR_TIMES = p_context.getResources().getStringArray(R.array.navitracksetinfo_intervakstr_times);
		INTERVALSTR_DISTANCES = p_context.getResources().getStringArray(R.array.navitracksetinfo_intervakstr_distances);
		AUTOMODE_NAMES = p_context.getResources().getStringArray(R.array.navitracksetinfo_automode_names);


		SharedPreferences setdata = p_context.getSharedPreferences(NAVITRACKINFO, 0);
		// Current fields serve as defaults, so a key that was never saved leaves the field
		// unchanged.
		savemode = setdata.getInt(NAVITRACKSET_MODE, savemode);
		intervalmode_t = setdata.getInt(NAVITRACKSET_INTERVAL_T, intervalmode_t);
		intervalmode_d = setdata.getInt(NAVITRACKSET_INTERVAL_D, intervalmode_d);
		automode = setdata.getInt(NAVITRACKSET_AUTO, automode);

		useqiyagd = setdata.getBoolean(NAVITRACKSET_QIYAGD, useqiyagd);
		saveendclear = setdata.getBoolean("saveendclear", saveendclear);
		String str = "" + phfz;
		str = setdata.getString(NAVITRACKSET_PHFZ, str);
		// Throws NumberFormatException if the stored text is not a number.
		phfz = Double.valueOf(str);
	}
	
	/**
	 * Changes memory only; call save to persist.
	 */
	public void reset(){
		savemode = 0; //保存模式
		intervalmode_t = 0; //保存间隔
		intervalmode_d = 1; //保存间隔
		automode = 0; //自动保存方式
		useqiyagd = false; 
		phfz = 30.0;
		saveendclear = true;
	}
	public String getSavemodeStr(){
		if(savemode<0||savemode>=SAVEMODE_NAMES.length){
			savemode = 0;
		}
		return SAVEMODE_NAMES[savemode];
	}
	public String getAutomodeStr(){
		if(automode<0||automode>=AUTOMODE_NAMES.length){
			automode = 0;
		}
		return AUTOMODE_NAMES[automode];
	}

	/**
	 * Gives the label for whichever interval the current mode uses. An out-of-range index is reset
	 * to 1 in the field, so intervalmode_t 7 becomes 1 and "5秒" is returned. Any other mode
	 * returns the fixed text "5 秒".
	 */
	public String getIntervalStr(){
		if(savemode == 0){
			if(intervalmode_t<0||intervalmode_t>=INTERVALSTR_TIMES.length){
				intervalmode_t = 1;
			}
			return INTERVALSTR_TIMES[intervalmode_t];
		}else if(savemode == 1){
			if(intervalmode_d<0||intervalmode_d>=INTERVALSTR_DISTANCES.length){
				intervalmode_d = 1;
			}
			return INTERVALSTR_DISTANCES[intervalmode_d];
		}

		return "5 秒";
	}
	/**
	 * Example: index 3 gives 15, and index -1 is reset to 1, giving 5.
	 */
	public int getInterval_T(){
		if(intervalmode_t<0||intervalmode_t>=INTERVAL_TIMES.length){
			intervalmode_t = 1;
		}
		return INTERVAL_TIMES[intervalmode_t];
		
	}
	public int getInterval_D(){
		if(intervalmode_d<0||intervalmode_d>=INTERVAL_DISTANCES.length){
			intervalmode_d = 1;
		}
		return INTERVAL_DISTANCES[intervalmode_d];
		
	}
	@Override
	protected boolean isCorrect() {
		if(id>0){
			return true;
		}
		return false;
	}

	private int savemode = 0; //保存模式
	private int intervalmode_t = 0; //按时间保存间隔,秒
	private int intervalmode_d = 1; //按距离保存间隔，米数
	private int automode = 0; //自动保存模式，当记录满时，每天，每周
	private boolean useqiyagd = false; //使用海拔补偿
	private double phfz = 30.0; //平滑高度
	private boolean saveendclear = true;

	public int getSavemode() {
		return savemode;
	}
	public void setSavemode(int savemode) {
		this.savemode = savemode;
	}
	public int getIntervalmode() {
		// Mode 0 reads the time index; every other mode, including automatic, reads the distance
		// index.
		if(savemode == 0){
			return intervalmode_t;
		}
		return intervalmode_d;
	}
	public void setIntervalmode(int intervalmode) {
		// Writes the index for the current mode, so set savemode before calling this.
		if(savemode == 0){
			intervalmode_t = intervalmode;
		}else{
			intervalmode_d= intervalmode;
		}
	}
	public int getAutomode() {
		return automode;
	}
	public void setAutomode(int automode) {
		this.automode = automode;
	}
	public boolean isUseqiyagd() {
		return useqiyagd;
	}
	public void setUseqiyagd(boolean useqiyagd) {
		this.useqiyagd = useqiyagd;
	}
	public double getPhfz() {
		return phfz;
	}
	public void setPhfz(double phfz) {
		this.phfz = phfz;
	}
	public int getIntervalmode_t() {
		return intervalmode_t;
	}
	public void setIntervalmode_t(int intervalmode_t) {
		this.intervalmode_t = intervalmode_t;
	}
	public int getIntervalmode_d() {
		return intervalmode_d;
	}
	public void setIntervalmode_d(int intervalmode_d) {
		this.intervalmode_d = intervalmode_d;
	}
	public boolean isSaveendclear() {
		return saveendclear;
	}
	public void setSaveendclear(boolean saveendclear) {
		this.saveendclear = saveendclear;
	}

}
