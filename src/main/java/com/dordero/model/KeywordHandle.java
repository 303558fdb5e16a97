/*
 * Singleton that keeps up to 20 recent search keywords, newest first, loaded from keyword.dat in
 * the run directory when it is built. add moves an existing keyword to the front and drops the
 * 21st entry. It never saves, so callers must call save to persist.
 */
package com.dordero.model;

import com.dordero.naviframe.Start;

import java.util.ArrayList;

public class KeywordHandle {
	private String KeywordPATH;
	private static KeywordHandle instance = new KeywordHandle();

	// 存储数据列表
	public ArrayList<String> mListKey = new ArrayList<String>();

	public static KeywordHandle getInstance() {
		return instance;
	}

	private KeywordHandle() {
		// The run directory is resolved first when it is empty, because the file path is built
		// from it.
		if (Start.RUNDIR.length() <= 0)
			Start.getInstance().checkRundir();
		KeywordPATH = Start.RUNDIR + "/keyword.dat";
		load();

	}

	private void load() {
		mListKey.clear();
		new ReadObjectsFromFile<String>().onReadObjectsList(KeywordPATH, mListKey);
	}

	public void save() {
		new WriteObjectsToFile<String>().onWriteObjects(KeywordPATH, mListKey);
	}

	public void add(String key) {
		int nIndex = mListKey.indexOf(key);
		if (nIndex >= 0) {
			mListKey.remove(nIndex);
		}

		mListKey.add(0, key);
		if (mListKey.size() > 20) {
			mListKey.remove(20);
		}

	}

}
