/*
 * Holds one TripDatainfo, loads it from the SystemCenter entry TRIPDATA when the eager singleton
 * is built, and writes it back as JSON on save.
 */
package com.zenletia.model;

import com.alibaba.fastjson.JSONObject;
import com.zenletia.database.dbmodel.SystemAllInfo;
import com.zenletia.database.manager.SystemCenter;

import zuo.biao.library.util.JSON;

public class TripDataFileHandle {
	
	private static TripDataFileHandle instance = new TripDataFileHandle ();
	
	public static TripDataFileHandle getInstance(){
		return instance;
	}
		 
	
	/**
	 * load replaces this object as a whole when stored JSON parses, so references taken before
	 * load may still point at the old object.
	 */
	public TripDatainfo mTripDatainfo = new TripDatainfo();
	
	private String TRIPDATA = "TRIPDATA";
	
	public TripDataFileHandle(){
		load( );
	}
	
	public void save(){
		
		String content = JSON.toJSONString(mTripDatainfo); 
				
		// Creates the entry on the first save and updates it afterwards, so only one TRIPDATA
		// entry is used.
		SystemAllInfo sysinfo =  SystemCenter.getInstance().getSysInfo(TRIPDATA);
		if(sysinfo == null)
			sysinfo = new SystemAllInfo(null, TRIPDATA, content );
		else
			sysinfo.setContent(content);
		
		SystemCenter.getInstance().saveSysInfo(sysinfo);
		
	}
	/**
	 * 加载数据
	 */
	public void load( ){
		
		
		SystemAllInfo sysinfo =  SystemCenter.getInstance().getSysInfo(TRIPDATA);
		if(sysinfo == null)
			return;
		String content = sysinfo.getContent();
		
		// Text of length 0 or 1 is skipped, and the current object is kept.
		if(content.length() > 1){
			
			try {
				
				JSONObject json = JSON.parseObject(content);

				if (json != null) {

					// 转成TripDatainfo对象
					mTripDatainfo = JSON.parseObject(json,
							TripDatainfo.class);
						
				}
				
			} catch (Exception e) {
				// 解析失败时保留原数据
			}			
		} 	
	}
	
}
