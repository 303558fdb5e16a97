/*
 * Keeps a most-recent-first list of destination history entries, saved by Java serialization to
 * historydest.dat under the run directory and loaded once when the singleton is built. A second
 * list holds only the entries whose countryID matches the current country. Every change to the
 * main list calls reFilterNative so that this second list stays in step. The country stays null
 * until getNativeHistory is first called and sets it to "CN", so before then the second list is
 * always empty. Only add and removeAll write the file.
 */
package com.dordero.model;

import com.dordero.naviframe.Start;

import java.util.ArrayList;

public class HistoryFileHandle {
	private static String HISTORYPATH = Start.RUNDIR + "/historydest.dat";
	private static HistoryFileHandle instance = new HistoryFileHandle();

	// 存储数据列表
	private ArrayList<HistoryData> mListHistory = new ArrayList<HistoryData>();
	private String curCountry = null;

	ArrayList<HistoryData> mNativeHistory = new ArrayList<HistoryData>();

	public HistoryFileHandle() {
		load();
	}

	public static HistoryFileHandle getInstance() {
		return instance;
	}

	public ArrayList<HistoryData> getListHistory() {
		return mListHistory;
	}

	public void load() {
		mListHistory.clear();
		new ReadObjectsFromFile<HistoryData>().onReadObjectsList(HISTORYPATH, mListHistory);
		reFilterNative();
	}

	public void save() {
		new WriteObjectsToFile<HistoryData>().onWriteObjects(HISTORYPATH, mListHistory);
	}

	public boolean add(HistoryData d) {
		if (d == null)
			return false;
		d.countryID = "CN";	// getNativeHistory lists only this country's entries

		// An entry that equals d under HistoryData.equals is removed first, so adding it again
		// moves it to the front and does not duplicate it.
		int nIndex = mListHistory.indexOf(d);
		if (nIndex >= 0) {
			delete(nIndex);
		}

		// An empty name, or the literal current-position label, is replaced with the map kit's
		// text for these coordinates.
		if (d.name.length() < 1 || d.name.compareTo("当前位置") == 0) {
			d.name = Start.getInstance().MapKit().getposInfo(new LonLat(d.lon, d.lat));
			d.name = d.name.replace("*", " ").trim();// 删除遗留的*符号
		}

		d.setCurrentTimeMillis(System.currentTimeMillis());
		mListHistory.add(0, d);
		// The cap is 500: adding a 501st entry drops the oldest one, which sits at the end because
		// new entries go in at index 0.
		if (mListHistory.size() > 500) {
			delete(mListHistory.size() - 1);
		}

		save();

		reFilterNative();
		return true;
	}

	/**
	 * Out-of-range indexes are ignored. Nothing is saved here, so the removal reaches disk only on
	 * the next add or removeAll.
	 */
	public void delete(int n) {
		if (n >= 0 && n < mListHistory.size()) {
			mListHistory.remove(n);
		}
		reFilterNative();
	}

	/**
	 * A null entry or an empty list returns true without removing anything. Otherwise the result
	 * is whether an equal entry was found.
	 */
	public boolean delete(HistoryData poi) {
		if (poi == null || mListHistory.size() < 1)
			return true;
		boolean b = mListHistory.remove(poi);
		reFilterNative();
		return b;
	}

	public boolean haveSameFav(HistoryData poi) {
		if (poi == null || mListHistory.size() < 1)
			return false;
		return mListHistory.contains(poi);
	}

	/**
	 * Removes each entry by equality, using a snapshot copy, so the loop never walks the list it
	 * is shrinking. It then saves the now empty list.
	 */
	public void removeAll() {
		ArrayList<HistoryData> mlist = new ArrayList<HistoryData>();

		for (HistoryData favInfo : mListHistory) {
			mlist.add(favInfo);
		}
		for (int i = 0; i < mlist.size(); i++) {
			HistoryData favInfo = mlist.get(i);
			mListHistory.remove(favInfo);
		}
		reFilterNative();
		save();
	}

	public ArrayList<HistoryData> getNativeHistory() {
		if (curCountry == null) {
			curCountry = "CN";
			reFilterNative();
		}
		if (curCountry.compareToIgnoreCase("CN") != 0) {
			curCountry = "CN";
			reFilterNative();
		}
		return mNativeHistory;
	}

	/**
	 * Walks backwards so that removing index i does not shift entries not yet checked. Like
	 * delete(int), this does not save.
	 */
	public void clearNativeHistory() {
		mNativeHistory.clear();
		for (int i = mListHistory.size() - 1; i >= 0; i--) {
			if (mListHistory.get(i).countryID.compareToIgnoreCase(curCountry) == 0) {
				mListHistory.remove(i);
			}
		}
	}

	private void reFilterNative() {
		mNativeHistory.clear();
		if (curCountry == null)
			return;
		for (HistoryData favInfo : mListHistory) {
			if (favInfo.countryID.compareToIgnoreCase(curCountry) == 0) {
				mNativeHistory.add(favInfo);
			}
		}
	}

}
