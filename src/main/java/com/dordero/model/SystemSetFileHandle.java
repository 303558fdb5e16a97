/*
 * Keeps one process-wide settings object, read from a serialized file in the run directory when
 * the singleton is created and written back by save. The file path is built from Start.RUNDIR
 * during static initialisation. If that directory is still empty, the constructor asks Start to
 * resolve it and rebuilds the path before loading. Both load and save print I/O errors and swallow
 * them instead of throwing, so the object already in memory stays in use.
 */
package com.dordero.model;

import com.dordero.naviframe.Start;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class SystemSetFileHandle {
	// must be initialized before the singleton instance, whose constructor reads it
	private static String SYSSETPATH = Start.RUNDIR + "/systemset.dat";
	private static SystemSetFileHandle instance = new SystemSetFileHandle();
	/**
	 * load can replace this with a newly deserialized object, so a reference taken from
	 * getSystemSet before a later load still points at the old one.
	 */
	private SystemSetData mSystemSet;

	public static SystemSetFileHandle getInstance() {
		return instance;
	}

	public SystemSetFileHandle() {
		super();
		mSystemSet = new SystemSetData();
		// SYSSETPATH was computed before this check, so it is rebuilt after checkRundir to make
		// load read from the resolved directory.
		if (Start.RUNDIR.length() <= 0) {
			Start.getInstance().checkRundir();
			SYSSETPATH = Start.RUNDIR + "/systemset.dat";
		}

		load();
	}

	public SystemSetData getSystemSet() {
		return mSystemSet;
	}

	public void load() {
		// These preview coordinates are set on the object in memory before the file is read. They
		// remain only when no object is read; a deserialized object brings its own values.
		mSystemSet.previewLon = 121.476455;
		mSystemSet.previewLat = 31.231706;

		File file = new File(SYSSETPATH);
		// A missing file is not an error: the defaults built in the constructor are kept.
		if (file == null || !file.exists()) {

			return;
		}
		try {
			FileInputStream fis = new FileInputStream(file);
			try {
				ObjectInputStream in = new ObjectInputStream(fis);
				// The ObjectInputStream constructor has already consumed the stream header, so this
				// checks for bytes after it. With nothing left, the current object is kept, but the
				// two fields below are still reset.
				if (fis.available() > 0) {
					mSystemSet = (SystemSetData) in.readObject();
				}
				// After every read that gets this far, these two fields are cleared, so their saved
				// values do not carry into a new run.
				mSystemSet.havePic = false;
				mSystemSet.queryowner = 0;
				in.close();
			} finally {
				fis.close();
			}
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The file is removed and then rewritten with the whole object. writeObject fails with an
	 * IOException, caught below, if SystemSetData is not serializable.
	 */
	public void save() {
		File file = new File(SYSSETPATH);

		if (file.exists()) {
			file.delete();
		}
		try {
			FileOutputStream fos = new FileOutputStream(file);
			try {
				ObjectOutputStream out = new ObjectOutputStream(fos);
				out.writeObject(mSystemSet);
				out.close();
			} finally {
				fos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Overwrites fields on the existing object instead of creating a new one, so holders of
	 * getSystemSet see the defaults at once. Fields not listed here, such as the preview
	 * coordinates, keep their current values.
	 */
	public void revert() {
		mSystemSet.voiceNavi = true;
		mSystemSet.speedcamera = true;
		mSystemSet.naviMapViewMode = 0;
		mSystemSet.naviCarposMode = 0;
		mSystemSet.securityNaviVoice = true;
		mSystemSet.SCVoice = true;
		mSystemSet.opertionSound = true;
		mSystemSet.naviScale = 100000.0;
		mSystemSet.favoritesSound = true;
		mSystemSet.reRounteCalSound = true;
		mSystemSet.SpeedWarning = true;

		mSystemSet.languageNaviVoice = 1;
		mSystemSet.speedLimitHWIndex = 1;
		mSystemSet.speedLimitGDIndex = 1;
		mSystemSet.speedLimitPMIndex = 1;

		mSystemSet.carType = 0;
		mSystemSet.turnRestriction = true;

		mSystemSet.fastest = true;
		mSystemSet.toll = false;
		mSystemSet.highway = true;
		mSystemSet.ferry = true;

		mSystemSet.fromDN = 8;
		mSystemSet.toDN = 18;

		mSystemSet.language = 0;
		mSystemSet.showRCV = true;
		mSystemSet.showSearchMenu = true;
		mSystemSet.DNMode = 2;

		mSystemSet.mapstyle = 11;
		mSystemSet.carstyle = 3;

		mSystemSet.showTMC = true;
		mSystemSet.showTSP = true;
		mSystemSet.showFav = true;
		mSystemSet.showSC = true;
		mSystemSet.showMsn = true;
		mSystemSet.useTSP = true;

		mSystemSet.TMCing = true;
		mSystemSet.EventFVing = true;
		mSystemSet.EventSVing = true;

		mSystemSet.updateTspTime = 300;

		mSystemSet.isRouteManage = false;

		mSystemSet.isStartReNavi = false;
		mSystemSet.isShowCurRoad = false;
		mSystemSet.isSaveMapScreenMode = true;
		mSystemSet.nMapScreenMode = 1;

		mSystemSet.isYunEEyesSound = true;
		mSystemSet.isFavEeyesSound = true;

		// Saving makes the defaults persistent, so the next load returns them.
		save();
	}
}
