/*
 * Keeps one TransParaSeven per row of the built-in table, in row order, and persists each one as
 * JSON through SystemCenter under the key TransParaSeven_N followed by its index. The eager
 * singleton's constructor calls load, so SystemCenter must be usable when this class is first
 * touched. save writes the list back under the same keys.
 */
package com.zenletia.model;

import com.alibaba.fastjson.JSONObject;
import com.zenletia.database.dbmodel.SystemAllInfo;
import com.zenletia.database.manager.SystemCenter;

import java.util.ArrayList;

import zuo.biao.library.util.JSON;

public class TransParaSevenFileHandle {
	
	private static TransParaSevenFileHandle instance = new TransParaSevenFileHandle ();
	
	public static TransParaSevenFileHandle getInstance(){
		return instance;
	}
		
 
	private ArrayList<TransParaSeven> mListTransParaSeven = new ArrayList<TransParaSeven>();
	
	public TransParaSevenFileHandle(){
		load( );
	}
	   
	
	public ArrayList<TransParaSeven> getListr() {
		return mListTransParaSeven;
	}

	/**
	 * An index outside the list falls back to element 0, so a bad index returns the first entry
	 * instead of failing; load always adds one entry per table row.
	 */
	public TransParaSeven getListTransParaSeven(int num) {
		
		if(num <0 || num >= mListTransParaSeven.size())
			num = 0;
		
		return mListTransParaSeven.get(num);
	}

	/**
	 * 加载数据
	 */
	public void load( ){
		
		// Clearing first lets load run again without duplicating entries.
		mListTransParaSeven.clear();

		int listsize = TransParaSeven.m_ElipsInfoList.length;
		int k =0;	
		
		String content = "";		
		for(k=0; k< listsize; k++){
			// The entry is built from the table first, so it keeps those defaults when nothing is
			// stored, the stored text is shorter than two characters, or parsing fails.
			TransParaSeven dataTransParaSeven =  new TransParaSeven(k, TransParaSeven.m_ElipsInfoList[k]) ;
			
			SystemAllInfo sysinfo =  SystemCenter.getInstance().getSysInfo("TransParaSeven_N" + k);
			if(sysinfo != null){
				content = sysinfo.getContent();
				if(content.length() > 1){
				
					try {
						
						JSONObject json = JSON.parseObject(content);

						if (json != null) {

							// 转成TransParaSeven对象
							dataTransParaSeven = JSON.parseObject(json,
									TransParaSeven.class);
								
						}
						
					} catch (Exception e) {
						// 解析失败时保留默认参数
					}			
				} 	
			}

			mListTransParaSeven.add(dataTransParaSeven);
		}

	}
	

	
	/**
	 * 	参数存储
	 */
	public void save(){

		int listsize = mListTransParaSeven.size();
		int k =0;	
		
		for(k=0; k< listsize; k++){
			
			// Index k must match the key that load uses, so element order must not change between
			// save and load.
			String content = JSON.toJSONString(mListTransParaSeven.get(k));
			
			SystemAllInfo sysinfo =  SystemCenter.getInstance().getSysInfo("TransParaSeven_N" + k);
			if(sysinfo == null)
				sysinfo = new SystemAllInfo(null, "TransParaSeven_N" + k, content );
			else
				sysinfo.setContent(content);
			
			SystemCenter.getInstance().saveSysInfo(sysinfo);
				  	 
		}
	       
	}
}
