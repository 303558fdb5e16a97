/*
 * Singleton keeping parameters for several projections: two Lambert records with a flag for one or
 * two standard parallels, four stereographic records with an int selector, a polyconic record and
 * an edit record. save writes each record as a JSON string, plus the int and the boolean, under
 * separate keys of one private preferences file; load reads them back. A record is replaced only
 * when its stored text parses, and load swaps in new objects, so references taken before load keep
 * the old ones.
 */
package com.zenletia.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONObject;

import zuo.biao.library.util.JSON;

public class LambertParmFileHandle {
	private static LambertParmFileHandle instance = new LambertParmFileHandle();
	
	/**
	 * Saved and loaded alongside the records; it defaults to true when no value is stored.
	 */
	public boolean OneStandPar = true;
	public LambertSetInfo lambert0 = new LambertSetInfo();
	public LambertSetInfo lambert1 = new LambertSetInfo();
	
	/**
	 * Saved and loaded as a plain int, defaulting to 0; nothing in this class uses it to choose
	 * among the stereograph records.
	 */
	public int stereograph = 0;
	public LambertSetInfo stereograph0 = new LambertSetInfo();
	public LambertSetInfo stereograph1 = new LambertSetInfo();
	public LambertSetInfo stereograph2 = new LambertSetInfo();
	public LambertSetInfo stereograph3 = new LambertSetInfo();
	
	public LambertSetInfo polyconic = new LambertSetInfo();
	/**
	 * Starts as its own object, is neither saved nor loaded, and nothing in this class points it
	 * at one of the other records.
	 */
	public LambertSetInfo mLambertSetInfoEdit = new LambertSetInfo();
	private String LAMBERTPARM = "LambertParm";
	
	public static LambertParmFileHandle getInstance () {
		return instance;
	}

	public void save (Context context) {
		if(context == null)
			return;

		SharedPreferences preferences = context.getSharedPreferences(LAMBERTPARM, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("lambert0", JSON.toJSONString(lambert0)); 
		editor.putString("lambert1", JSON.toJSONString(lambert1)); 
		editor.putString("stereograph0", JSON.toJSONString(stereograph0));
		editor.putString("stereograph1", JSON.toJSONString(stereograph1));
		editor.putString("stereograph2", JSON.toJSONString(stereograph2));
		editor.putString("stereograph3", JSON.toJSONString(stereograph3));
		editor.putString("polyconic", JSON.toJSONString(polyconic));
		editor.putInt("stereograph", stereograph); 
		editor.putBoolean("OneStandPar", OneStandPar); 
		editor.commit();
		
	}
	public void load (Context context) {
		if(context == null)
			return;
		
		JSONObject jgps;
	
		SharedPreferences preferences = context.getSharedPreferences(LAMBERTPARM, Context.MODE_PRIVATE); 
		String lambert0_ = preferences.getString("lambert0", "");
		String lambert1_ = preferences.getString("lambert1", "");
		String stereograph0_ = preferences.getString("stereograph0", "");
		String stereograph1_ = preferences.getString("stereograph1", "");
		String stereograph2_ = preferences.getString("stereograph2", "");
		String stereograph3_ = preferences.getString("stereograph3", "");
		
		String polyconic_ = preferences.getString("polyconic", "");
		// Both scalars are read before the try block, so they are restored even when a JSON record
		// fails to parse.
		stereograph = preferences.getInt("stereograph", 0);
		OneStandPar = preferences.getBoolean("OneStandPar", true);
		try{

			// Text of length 0 or 1, including the "" returned for a missing key, is skipped and
			// the default record stays.
			if(lambert0_.length() > 1){
				jgps = JSON.parseObject(lambert0_);
				if(jgps != null)
					lambert0 = JSON.parseObject(jgps, LambertSetInfo.class);
			}
			
			if(lambert1_.length() > 1){
				jgps = JSON.parseObject(lambert1_);
				if(jgps != null)
					lambert1 = JSON.parseObject(jgps, LambertSetInfo.class);
			}
			
			if(stereograph0_.length() > 1){
				jgps = JSON.parseObject(stereograph0_);
				if(jgps != null)
					stereograph0 = JSON.parseObject(jgps, LambertSetInfo.class);
			}
			
			if(stereograph1_.length() > 1){
				jgps = JSON.parseObject(stereograph1_);
				if(jgps != null)
					stereograph1 = JSON.parseObject(jgps, LambertSetInfo.class);
			}
			
			if(stereograph2_.length() > 1){
				jgps = JSON.parseObject(stereograph2_);
				if(jgps != null)
					stereograph2 = JSON.parseObject(jgps, LambertSetInfo.class);
			}
			
			if(stereograph3_.length() > 1){
				jgps = JSON.parseObject(stereograph3_);
				if(jgps != null)
					stereograph3 = JSON.parseObject(jgps, LambertSetInfo.class);
			}
			
			// The polyconic record is read last, so any earlier exception leaves it at its
			// previous value; the catch swallows the exception with no report.
			if(polyconic_.length() > 1){
				jgps = JSON.parseObject(polyconic_);
				if(jgps != null)
					polyconic = JSON.parseObject(jgps, LambertSetInfo.class);
			}
			
		}catch (Exception e) {
		}
	}
}
