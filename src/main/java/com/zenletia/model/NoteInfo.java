/*
 * Holds a waypoint's note text together with its coordinate string and format. When coordinates
 * are present, the whole object is stored in the waypoint's note as JSON.
 */
package com.zenletia.model;

import com.alibaba.fastjson.JSONObject;
import com.zenletia.database.dbmodel.WayPoint;

import zuo.biao.library.base.BaseModel;
import zuo.biao.library.util.JSON;

public class NoteInfo extends BaseModel {
	
	private static final long serialVersionUID = 1L;
	public String note;
	public String strLL;
	public int coord_mode;
	public int coord_format;
	
	public NoteInfo(){
		note = "";
		strLL = "";
		coord_mode = 0;
		coord_format = 2;
	};
	public void reset(){
		note = "";
		strLL = "";
		coord_mode = 0;
		coord_format = 2;
	};
	public String toJSONString(){
		return JSON.toJSONString(this);
	}
	/**
	 * When the text is not a JSON object or cannot be parsed, it becomes the plain note and the
	 * other fields keep their values.
	 */
	public void parseJson(String p_str){
		NoteInfo note_ = null;
		
		try{
			JSONObject jsonobj = JSON.parseObject(p_str);
			if(jsonobj != null){
				note_ = JSON.parseObject(jsonobj, NoteInfo.class);
			}
		}catch(Exception e){
			//不处理
		}
		
		if(note_ == null){
			note = p_str;
		}else{
			note = note_.note;
			strLL = note_.strLL;
			coord_mode = note_.coord_mode;
			coord_format = note_.coord_format;
		}
	}

	@Override
	protected boolean isCorrect() {
		if(id>0){
			return true;
		}
		return false;
	}
	
	/**
	 * Coordinates are written to the note as JSON only when strLL is longer than one character.
	 * Otherwise the waypoint's note is left as it was.
	 */
	public void writeWtNote(WayPoint wt){
		if(wt == null){
			return;
		}
		
		// getWtRealNote calls parseJson, which overwrites this object's fields before they are
		// replaced from wt below.
		note = getWtRealNote(wt);
		strLL = wt.strLL;
		coord_mode = wt.coord_mode;
		coord_format = wt.coord_format;
		if(strLL != null&&strLL.length()>1){
			note = this.toJSONString();
			if(note == null){
				note = "";
			}
			wt.setNote(note);
		}
	}
	/**
	 * Puts the plain note back into wt, then copies the coordinate fields into wt only when strLL
	 * is not empty.
	 */
	public void readWtNote(WayPoint wt){//读取经纬度，备注
		if(wt == null){
			return;
		}
		//获取更多信息。
		parseJson(wt.getNote());
		//回写到wtpoint中。
		wt.setNote(note);
		
		if(strLL == null||strLL.length()<1){
			return;
		}
		
		wt.strLL = this.strLL;
		wt.coord_mode = this.coord_mode;
		wt.coord_format = this.coord_format;
	}
	/**
	 * Also overwrites this object's fields as a side effect of parseJson.
	 */
	public String getWtRealNote(WayPoint wt){
		if(wt == null){
			return "";
		}
		//获取更多信息。
		parseJson(wt.getNote());
		
		//返回真正的备注
		if(note == null){
			return "";
		}
		
		return note;
	}

}
