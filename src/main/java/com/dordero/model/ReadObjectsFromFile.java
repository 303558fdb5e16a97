/*
 * Reads back Java-serialized objects written one after another into a file and adds them to a
 * list. The two convenience methods wrap this with a fresh list kept in a field and return it as a
 * list or as an array of the type given.
 */
package com.dordero.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

public class ReadObjectsFromFile<T> {

	private ArrayList<T> m_objectsList = null;

	public ReadObjectsFromFile() {
		m_objectsList = null;
	}

	public final T[] onReadObjectsBuffer(String path, T[] a) {
		m_objectsList = new ArrayList<T>();
		onReadObjectsList(path, m_objectsList);

		return m_objectsList.toArray(a);
	}

	public final ArrayList<T> onReadObjectsList(String path) {
		m_objectsList = new ArrayList<T>();
		onReadObjectsList(path, m_objectsList);

		return m_objectsList;
	}

	/**
	 * Appends rather than replaces, so callers that want only the file's contents clear the list
	 * first, as HistoryFileHandle.load does.
	 */
	public void onReadObjectsList(String path, ArrayList<T> m_objectsList) {
		if (path == null || m_objectsList == null)
			return;

		// 从文件中读取列表
		File mObjectFile = new File(path);
		FileInputStream in = null;
		try {
			if (mObjectFile != null && mObjectFile.exists()) {
				in = new FileInputStream(mObjectFile);
				ObjectInputStream sIn = new ObjectInputStream(in);
				// Keeps reading while the file stream reports bytes left, so it stops at end of
				// file. A missing file leaves the list unchanged, and on an error the objects
				// already read stay in it.
				while (in.available() > 0) {
					m_objectsList.add((T) sIn.readObject());
				}
				sIn.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
