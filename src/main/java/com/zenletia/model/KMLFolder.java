/*
 * Collects placemarks for a folder and keeps up to three folder-name levels; the Folder field
 * picks which level addName writes.
 */
package com.zenletia.model;

import java.util.ArrayList;

import zuo.biao.library.base.BaseModel;

public class KMLFolder extends BaseModel {
	private static final long serialVersionUID = 1L;

	public ArrayList<KMLPlacemark> placemarkList;
	public int Folder;
	
	public String folder0Name;
	public String folder1Name;
	public String folder2Name;
	
	public int type;
	
	
	public KMLFolder() {
		super();

		placemarkList = new ArrayList<KMLPlacemark>();
		Folder = 0;
		folder0Name = "";
		folder1Name = "";
		folder2Name = "";
		type = 0;
	}
	
	/**
	 * A null name is ignored, and a Folder value outside 0 to 2 leaves all three names unchanged,
	 * so Folder must be set before this is called.
	 */
	public void addName (String name) {
		if (name == null) {
			return;
		}
		if (Folder == 0) {
			folder0Name = name;
		}else if (Folder == 1) {
			folder1Name = name;
		}else if (Folder == 2) {
			folder2Name = name;
		}
	}
	
	/**判断是否是正确的对象
	 * @return
	 */
	@Override
	protected boolean isCorrect() {
		return id > 0;
	}
}
