/*
 * Replays a recorded NMEA log as a position source. The single instance is built when the class
 * loads, which fixes the path under Start.RUNDIR and opens the reader once. Each getNextData call
 * reads lines until it meets a $GPRMC sentence, fills the caller's NavPosition from it and returns
 * true. $GPGSA and $GPGGA lines met on the way only update signal and _alt.
 */
package com.dordero.activitys;

import com.dordero.NavFrameSDK;
import com.dordero.naviframe.Start;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class NMEALogProvider {
	private static NMEALogProvider instance;
	private static String NMEALOGPATH = "";
	private File mLogFile = null;
	private BufferedReader mReadBuffer = null;
	private String mReadLine = null;
	private boolean mHaveNMEALog = false;
	int num = 0;

	static {
		instance = new NMEALogProvider();
	}

	public static NMEALogProvider getInstance() {
		return instance;
	}

	public NMEALogProvider() {
		NMEALOGPATH = Start.RUNDIR + "/NMEALog.dat";
		mHaveNMEALog = this.open();
	}

	public boolean haveNMEALog() {
		return mHaveNMEALog;
	}

	private boolean open() {
		mLogFile = new File(NMEALOGPATH);
		if (!mLogFile.exists() && !mLogFile.canRead()) {
			return false;
		}
		try {
			mReadBuffer = new BufferedReader(new FileReader(mLogFile));
			mReadBuffer.mark((int) mLogFile.length() + 1); // reset() at the log's end starts it again
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Altitude from field 9 of the last $GPGGA line read; it keeps its value between calls.
	 */
	public double _alt = 0;
	public boolean getNextData(NavFrameSDK.NavPosition data) {
		if (mReadBuffer == null)return false;
		data.signal = 0;
		int resets = 0;
		try {
			while ((true)) {
				try {
					mReadLine = mReadBuffer.readLine();
					if (mReadLine == null) {
						if (++resets > 1) return false;
						mReadBuffer.reset();
						continue;
					}
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
				// Lines under 8 characters cannot hold a full sentence and are skipped without
				// being counted.
				if (mReadLine.length() < 8)continue;
				num++;
				
				String[] ss = mReadLine.split(",");
				if (ss[0].equalsIgnoreCase("$GPGSA")) {
					// Field 15 of $GPGSA is the PDOP, scaled by 3, so a PDOP of 1.5 gives 4 after
					// truncation.
					data.signal = (int)(Double.valueOf(ss[15]) * 3);
				}
				if (ss[0].equalsIgnoreCase("$GPGGA")) {
					_alt = Double.valueOf(ss[9]);
				}
				
				if (ss[0].equalsIgnoreCase("$GPRMC")) {
					// Any status other than A, the valid-fix flag, marks the position with signal
					// 100.
					if (!ss[2].equalsIgnoreCase("A")){
						data.signal = 100;
					}
			//$GPRMC,160648.0000,A,3140.0112,N,12023.1350,E,0.0000,0.0000,290314,0,E*4A
					String str = ss[3];
					if (str.length() < 1) {
						return false;
					}
					// ddmm.mmmm -> decimal degrees
					data.pos.lat = (int)(Double.valueOf(str) / 100 ) + (Double.valueOf(str)-(int)(Double.valueOf(str) / 100 )*100)/60.0;
					if (ss[4].equalsIgnoreCase("S")){
						data.pos.lat = -data.pos.lat;
					}
					// lon
					str = ss[5];
					if (str.length() < 1) {
						return false;
					}
					data.pos.lon = (int)(Double.valueOf(str) / 100 ) + (Double.valueOf(str)-(int)(Double.valueOf(str) / 100 )*100)/60.0;
					if (ss[6].equalsIgnoreCase("W")){
						data.pos.lon = -data.pos.lon;
					}
					// speed (knots -> km/h)
					str = ss[7];
					if (str.length() > 0)
						data.vel = Double.valueOf(str) * 1.852;
					// dir
					str = ss[8];
					if (str.length() > 0)
						data.dir = Double.valueOf(str);

					return true;
				}
			}

		} catch (NumberFormatException ex) {
		}
		// Reached when a numeric field fails to parse; the exception is swallowed and the caller
		// gets false.
		return false;
	}
}
