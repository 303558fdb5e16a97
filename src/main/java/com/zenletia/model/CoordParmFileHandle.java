/*
 * Keeps one shared set of coordinate parameters: a datum-shift record and seven origin/scale
 * records (a self-defined one, an oblique mercator one and five Philippine zones). save writes
 * each record as a JSON string under its own key in a private preferences file, and load reads
 * them back, replacing a record only when its stored text parses. setEdit points
 * mCoordParmInfoEdit at one of the seven records, so edits through it change that record in place
 * and reach storage on the next save. load swaps in new objects, so setEdit should run after load
 * or the edit reference keeps the old object.
 */
package com.zenletia.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import zuo.biao.library.util.JSON;

public class CoordParmFileHandle{
	/**
	 * Eagerly created single instance; callers share its records through getInstance.
	 */
	private static CoordParmFileHandle instance = new CoordParmFileHandle();
	public CoordParmInfo coordParmInfo = new CoordParmInfo();
	public CoordSelfInfo coordSelfInfo = new CoordSelfInfo();
	public CoordSelfInfo obliquemercator = new CoordSelfInfo();
	
	public CoordSelfInfo philippineszone1 = new CoordSelfInfo();
	public CoordSelfInfo philippineszone2 = new CoordSelfInfo();
	public CoordSelfInfo philippineszone3 = new CoordSelfInfo();
	public CoordSelfInfo philippineszone4 = new CoordSelfInfo();
	public CoordSelfInfo philippineszone5 = new CoordSelfInfo();
	/**
	 * Null until setEdit is first called; it aliases one of the records above rather than holding
	 * a copy.
	 */
	public CoordSelfInfo mCoordParmInfoEdit;
	private String COORDPARMINFO = "CoordParmInfo";

	public static CoordParmFileHandle getInstance () {
		return instance;
	}
	
	public void save (Context context) {
		if(context == null)
			return;
	
		// All nine records share this one private preferences file, each under a key named after
		// its field.
		SharedPreferences preferences = context.getSharedPreferences(COORDPARMINFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("coordParmInfo", JSON.toJSONString(coordParmInfo)); 
		editor.putString("coordSelfInfo", JSON.toJSONString(coordSelfInfo));
		editor.putString("obliquemercator", JSON.toJSONString(obliquemercator));
		
		editor.putString("philippineszone1", JSON.toJSONString(philippineszone1));
		editor.putString("philippineszone2", JSON.toJSONString(philippineszone2)); 
		editor.putString("philippineszone3", JSON.toJSONString(philippineszone3)); 
		editor.putString("philippineszone4", JSON.toJSONString(philippineszone4)); 
		editor.putString("philippineszone5", JSON.toJSONString(philippineszone5)); 
		// commit writes synchronously; its boolean result is ignored, so a failed write goes
		// unnoticed here.
		editor.commit();
		
	}
	public void load (Context context) {
		if(context == null)
			return;
		
		JSONObject jgps;
	
		SharedPreferences preferences = context.getSharedPreferences(COORDPARMINFO, Context.MODE_PRIVATE); 
		// Missing keys come back as "", which the length checks below skip, so the default records
		// stay in place.
		String coordParmInfo_ = preferences.getString("coordParmInfo", "");
		String coordSelfInfo_ = preferences.getString("coordSelfInfo", "");
		String obliquemercator_ = preferences.getString("obliquemercator", "");

		String philippineszone1_ = preferences.getString("philippineszone1", "");
		String philippineszone2_ = preferences.getString("philippineszone2", "");
		String philippineszone3_ = preferences.getString("philippineszone3", "");
		String philippineszone4_ = preferences.getString("philippineszone4", "");
		String philippineszone5_ = preferences.getString("philippineszone5", "");
		try{

			// Text of length 0 or 1 is skipped; anything longer is parsed to a JSONObject and then
			// bound to the class, replacing the current instance with a new one.
			if(coordParmInfo_.length() > 1){
				try{
					jgps = JSON.parseObject(coordParmInfo_);
					if(jgps != null)
						coordParmInfo = JSON.parseObject(jgps, CoordParmInfo.class);
				}catch (Exception e) {
					Log.e("CoordParmFileHandle", "load: stored record not read: coordParmInfo", e);
				}
			}
			
			if(coordSelfInfo_.length() > 1){
				try{
					jgps = JSON.parseObject(coordSelfInfo_);
					if(jgps != null)
						coordSelfInfo = JSON.parseObject(jgps, CoordSelfInfo.class);
				}catch (Exception e) {
					Log.e("CoordParmFileHandle", "load: stored record not read: coordSelfInfo", e);
				}
			}
			
			if(obliquemercator_.length() > 1){
				try{
					jgps = JSON.parseObject(obliquemercator_);
					if(jgps != null)
						obliquemercator = JSON.parseObject(jgps, CoordSelfInfo.class);
				}catch (Exception e) {
					Log.e("CoordParmFileHandle", "load: stored record not read: obliquemercator", e);
				}
			}
			
			
			if(philippineszone1_.length() > 1){
				try{
					jgps = JSON.parseObject(philippineszone1_);
					if(jgps != null)
						philippineszone1 = JSON.parseObject(jgps, CoordSelfInfo.class);
				}catch (Exception e) {
					Log.e("CoordParmFileHandle", "load: stored record not read: philippineszone1", e);
				}
			}
			
			if(philippineszone2_.length() > 1){
				try{
					jgps = JSON.parseObject(philippineszone2_);
					if(jgps != null)
						philippineszone2 = JSON.parseObject(jgps, CoordSelfInfo.class);
				}catch (Exception e) {
					Log.e("CoordParmFileHandle", "load: stored record not read: philippineszone2", e);
				}
			}
			
			if(philippineszone3_.length() > 1){
				try{
					jgps = JSON.parseObject(philippineszone3_);
					if(jgps != null)
						philippineszone3 = JSON.parseObject(jgps, CoordSelfInfo.class);
				}catch (Exception e) {
					Log.e("CoordParmFileHandle", "load: stored record not read: philippineszone3", e);
				}
			}
			
			if(philippineszone4_.length() > 1){
				try{
					jgps = JSON.parseObject(philippineszone4_);
					if(jgps != null)
						philippineszone4 = JSON.parseObject(jgps, CoordSelfInfo.class);
				}catch (Exception e) {
					Log.e("CoordParmFileHandle", "load: stored record not read: philippineszone4", e);
				}
			}
			
			// Each record is read on its own, so one that fails to parse or bind keeps its current
			// value and the records after it still load.
			if(philippineszone5_.length() > 1){
				try{
					jgps = JSON.parseObject(philippineszone5_);
					if(jgps != null)
						philippineszone5 = JSON.parseObject(jgps, CoordSelfInfo.class);
				}catch (Exception e) {
					Log.e("CoordParmFileHandle", "load: stored record not read: philippineszone5", e);
				}
			}	
		}catch (Exception e) {
			Log.e("CoordParmFileHandle", "load: stored records not read", e);
		}  
	}
	
	/**
	 * Maps 0 to the self-defined record, 1 to oblique mercator and 2 to 6 to zones 1 to 5; any
	 * other value falls back to the self-defined record.
	 */
	public void setEdit (int mode) {
		switch (mode) {
		case 0:
			mCoordParmInfoEdit = coordSelfInfo;
			break;
		case 1:
			mCoordParmInfoEdit = obliquemercator;
			break;
		case 2:
			mCoordParmInfoEdit = philippineszone1;
			break;
		case 3:
			mCoordParmInfoEdit = philippineszone2;
			break;
		case 4:
			mCoordParmInfoEdit = philippineszone3;
			break;
		case 5:
			mCoordParmInfoEdit = philippineszone4;
			break;
		case 6:
			mCoordParmInfoEdit = philippineszone5;
			break;

		default:
			mCoordParmInfoEdit = coordSelfInfo;
			break;
		}
	}
	
	/**
	 * Builds a fresh record that is not stored in any field. ZLON is 117 + 2 * num, so num 1 gives
	 * 119 and num 5 gives 127; TY is 0.99995, and ZLAT, EW and SN keep the constructor defaults 0,
	 * 500000 and 0.
	 */
	public CoordSelfInfo getPhilippineszone(int num) {
		CoordSelfInfo info = new CoordSelfInfo();
		info.TY = 0.99995;
		info.ZLON = 117+num*2;
		return info;
	}
}
