/*
 * Keeps a list of past cities loaded from RUNDIR/historycity.dat when the handle is built, and
 * shares one eagerly created instance. Unlike the favourites handle, every add, delete and
 * removeAll saves immediately and removes entries outright. Duplicates are decided by the equality
 * that HistroyCityData defines.
 */
package com.dordero.model;

import com.dordero.naviframe.Start;

import java.util.ArrayList;

public class HistoryCityFileHandle {
	private static String HISCITYPATH =
			Start.RUNDIR + "/historycity.dat";
	/**
	 * Created when the class loads, so the file is read at that time.
	 */
	private static HistoryCityFileHandle instance = new HistoryCityFileHandle();
	private ArrayList<HistroyCityData> mListHistorycity;

	public HistoryCityFileHandle() {
		mListHistorycity = new ArrayList<HistroyCityData>();
		load();
	}

	public static HistoryCityFileHandle getInstance() {
		return instance;
	}

	public ArrayList<HistroyCityData> getListHistroyCity() {
		return mListHistorycity;
	}

	/**
	 * 加载历史记录数据<br>
	 * 
	 */
	public void load() {
		mListHistorycity.clear();
		new ReadObjectsFromFile<HistroyCityData>().onReadObjectsList(HISCITYPATH, mListHistorycity);
	}

	/**
	 * 保存历史城市数据
	 */
	public void save() {
		new WriteObjectsToFile<HistroyCityData>().onWriteObjects(HISCITYPATH, mListHistorycity);
	}

	/**
	 * 添加历史城市（同一城市不能添加两次）
	 * @return true 添加成功
	 */
	public boolean add(HistroyCityData newFav) {
		// A null or an existing equal entry returns false without saving.
		if (newFav != null && !haveSameFav(newFav)) { // 没有同一个时添加
			mListHistorycity.add(newFav);
			save();
			return true;
		}
		return false;
	}
	
	/**
	 * 删除指定位置的历史城市
	 * 
	 * @param favIndex
	 *            index
	 */
	public void delete(int favIndex) {
		// An index outside the list is ignored and nothing is saved.
		if (favIndex >= 0 && favIndex < mListHistorycity.size()) {
			HistroyCityData delFav = mListHistorycity.get(favIndex);
			mListHistorycity.remove(favIndex);
			save();
		}
	}

	/**
	 * 从历史城市列表中删除该项 <br>
	 * 
	 * @param model
	 */
	public void delete(HistroyCityData model) {
		// Removes only the first entry equal to model. No match returns without saving.
		int pos = mListHistorycity.indexOf(model);
		if (pos < 0 || pos >= mListHistorycity.size()) {
			return;
		}
		HistroyCityData delFav = mListHistorycity.get(pos);
		mListHistorycity.remove(pos);
		save();
	}

	/**
	 * 判断是否已存在相同的历史城市
	 * 
	 * @param model
	 * @return true 已存在
	 */
	public boolean haveSameFav(HistroyCityData model) {
		if (model == null || mListHistorycity.size() < 1) {
			return false;
		}
		return mListHistorycity.contains(model);
	}
	
	/**
	 * 删除所有历史城市 <br>
	 */
	public void removeAll() {
	    mListHistorycity.clear();
	    save();
	}
}
