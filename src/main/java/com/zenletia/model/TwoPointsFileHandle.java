/*
 * Stores the two-point data, the point-and-azimuth data and a mode number in the SharedPreferences
 * file ObliqueMercator. Unlike the other handles, the constructor loads nothing: callers must call
 * load with a Context before reading and call save to persist. Both methods do nothing when the
 * Context is null.
 */
package com.zenletia.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONObject;

import zuo.biao.library.util.JSON;

public class TwoPointsFileHandle {
	
	private static TwoPointsFileHandle instance = new TwoPointsFileHandle ();
	
	public static TwoPointsFileHandle getInstance(){
		return instance;
	}
		 
	
	public TwoPointsInfo  mTwoPI = new TwoPointsInfo ();
	public PointAZInfo  mPAZ = new PointAZInfo ();
	
	private String OMERCATOR = "ObliqueMercator";//斜轴墨卡托投影
	private String TWOPOINTS = "TwoPoints";//两点定位法
	private String POINTAZ = "PointAZ";//一个点一个方位角定位法
	private String OMERCATOR_MODE = "Mode";//模式
	
	/**
	 * Read from and written to the Mode key; it is 0 when nothing is stored.
	 */
	public int mode = 0;
	 
	
	public void save(Context context){
		
		if(context == null)
			return;
		
		String twopoi = JSON.toJSONString(mTwoPI); 
		String paz = JSON.toJSONString(mPAZ); 
				
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences sharedPreferences= context.getSharedPreferences(OMERCATOR, 0);
		//Editor是一个接口.使对SharedPreferences的键值进行操作
		
		SharedPreferences.Editor editor=sharedPreferences.edit();  
		editor.putString(TWOPOINTS, twopoi );
		editor.putString(POINTAZ, paz );
		
		editor.putInt(OMERCATOR_MODE, mode );
		 
		// commit writes synchronously, so the values are stored when save returns.
		editor.commit();
		
	}
	/**
	 * 从本地文件加载数据
	 */
	public void load(Context context){
		
		if(context == null)
			return;
		
		SharedPreferences sharedPreferences= context.getSharedPreferences(OMERCATOR, 0);
		 
		String twopoi = sharedPreferences.getString(TWOPOINTS, "");
		String paz = sharedPreferences.getString(POINTAZ, "");
		
		// mode is restored before either JSON block, so it updates even when both blocks fail to
		// parse.
		mode = sharedPreferences.getInt(OMERCATOR_MODE, 0);
		
		 
		// The two blocks are parsed independently; a failure in one keeps that block's previous
		// object and leaves the other unaffected.
		if(twopoi.length() > 1 ){
			
			try {
				
				JSONObject json = JSON.parseObject(twopoi);

				if (json != null) {

					// 转成TwoPointsInfo对象
					mTwoPI = JSON.parseObject(json,
							TwoPointsInfo.class);
						
				}
				
			} catch (Exception e) {
				
			}
			
		} 
		
		if(paz.length() > 1 ){		
			try {
				
				JSONObject json = JSON.parseObject(paz);

				if (json != null) {

					// 转成PointAZInfo对象
					mPAZ = JSON.parseObject(json,
							PointAZInfo.class);
						
				}
				
			} catch (Exception e) {
				
			}
		} 	
	}
	
}
