/*
 * Singleton that produces navigation positions on a timer and pushes them to one PosCallBack. init
 * wires up the GPS provider and starts GPS mode, which becomes NMEA log replay when a log exists.
 * begin restarts a Timer that calls sendpos every 500 ms for path simulation and every 1000 ms
 * otherwise. sendpos fills mNavpos from the simulator, the GPS provider or the log and reports it,
 * or reports null when GPS has no fix. Network positions arrive separately through updateNetPos
 * and are flagged as network fixes.
 */
package com.dordero.activitys;

import android.annotation.SuppressLint;
import android.content.Context;

import com.dordero.NavFrameSDK;
import com.dordero.model.LonLat;
import com.dordero.naviframe.Start;
import com.dordero.util.SysUtils;
import com.zenletia.database.dbmodel.TrackPoint;
import com.zenletia.model.TripDataFileHandle;

import java.util.Timer;
import java.util.TimerTask;

public class PositionProvider implements GPSProvider.NetPosCallBack {
	public static final int PATHSIMU_PROVIDER = 0;
	public static final int GPS_PROVIDER = 1;
	public static final int NMEALOG_PROVIDER = 2;

	/**
	 * Static, so the mode chosen here is what begin and sendpos read.
	 */
	private static int mProvider = GPS_PROVIDER;
	
	/**
	 * Replaced on every init call, even when init returns early.
	 */
	public PosCallBack mCallback = null;
	
	private Timer mTimer = null;
	
	public NavFrameSDK.NavPosition mNavpos = null;
	private GPSProvider mGpsProvider = null;
	private boolean mHaveNMEALog = false;
	
	Context mContext;
	private int mSimuStep = 4;
	/**
	 * Speeds reported for simulation steps 1, 2, 4 and 8, in km/h.
	 */
	private int[] SIMUSPEED = { 40, 80, 160, 300 }; //仿真提供的速度km/h
	private boolean mSimuCloseDest = false;
	private boolean mFirstgps = false;
	int traceNum = 0;
	
	public interface PosCallBack
	{
		void updatePos(NavFrameSDK.NavPosition pos, boolean isnetpos);
	}
	
	private static PositionProvider instance = new PositionProvider();
	public static PositionProvider getInstance() {
		return instance;
	}
	
	public void init(Context context, PosCallBack callback) {
		mCallback = callback;
		// Only the first call stores the context and sets up GPS; later calls change only the
		// callback.
		if (mContext != null) {
			return;
		}
		if (mNavpos == null) {
			mNavpos = NavFrameSDK.getInstance().new NavPosition();
		}
		mContext = context;
		mHaveNMEALog = NMEALogProvider.getInstance().haveNMEALog();
		
		if (mGpsProvider == null) {
			mGpsProvider = GPSProvider.getInstance();
			mGpsProvider.mHaveNMEALog = mHaveNMEALog;
			mGpsProvider.mNetCallback = this;
			mGpsProvider.initGPSProvider(mContext);
		}
		
		setProviderMode(GPS_PROVIDER);
	}
	
	/**
	 * @brief 设置定位数据的提供方式.
	 * @param provider Position data provider.
	 */
	public void setProviderMode(int provider) {
		// An existing NMEA log overrides a GPS request; other modes pass through unchanged. The
		// timer is always restarted.
		if (mHaveNMEALog && provider == GPS_PROVIDER) {
			mProvider = NMEALOG_PROVIDER;
		}
		else {
			mProvider = provider;
		}
		begin();
	}
	
	public int getProviderMode() {
		return mProvider;
	}
	
	public void begin() {
		// Cancelling the previous timer first keeps a single timer thread calling sendpos. Each
		// restart also resets the simulation multiple to 1.
		end();
		mSimuStep = 1;
		int timeInterval = 1000;
		switch (mProvider) {
		case PATHSIMU_PROVIDER:
			timeInterval = 500;
			Start.getInstance().MapKit().initPathSimu();
			// When the navigation start has longitude 0, the first simulated position becomes the
			// start.
			if (Start.getInstance().MapKit().mNavStart.pos.lon == 0 && Start.getInstance().MapKit().getNextSimuData(mNavpos, 1)) {
				Start.getInstance().MapKit().mNavStart.pos = mNavpos.pos;
			}
			break;
		case GPS_PROVIDER:
			timeInterval = 1000;
			break;
		case NMEALOG_PROVIDER:
			timeInterval = 1000;
			break;
		default:
			timeInterval = 500;
			break;
		}

		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				sendpos();
			}
		}, 1, timeInterval);
	}
	
	public void end() {
		killTimer(mTimer);
	}
	
	private void killTimer(Timer timer) {
		if (timer != null) {
			timer.cancel();
		}
	}
	
	/**
	 * @brief 设置模拟导航时的仿真倍数.
	 * @param isAdd If true doubles the multiple, else halves it.
	 * @return The simulation multiple.
	 */
	public int setSimuStep(boolean isAdd) {
		if (isAdd) {
			mSimuStep *= 2;
		}
		else {
			mSimuStep /= 2;
		}
		
		// Doubling from 8 gives 16, which wraps to 1, so repeated increases cycle 1, 2, 4, 8, 1.
		if (mSimuStep > 8) {
			mSimuStep = 1;
		}
		if (mSimuStep < 1) {
			mSimuStep = 1;
		}
		return mSimuStep;
	}
	
	public void setSimuCloseDest(boolean value) {
		mSimuCloseDest = value;
	}
	
	public void sendpos() {
		switch (mProvider) {
		case PATHSIMU_PROVIDER: {
			int step = mSimuStep;
			// Near the destination the simulation drops to step 1.
			if (mSimuCloseDest) {
				step = 1;
			}
			if (!Start.getInstance().MapKit().getNextSimuData(mNavpos, step)) {
				return;
			}
			mNavpos.signal = 6;//模拟GPS信号强度为6
			// For example, step 4 reports 160 km/h; any step other than 2, 4 or 8 reports 40.
			switch (step) {
		    case 2:
		    	mNavpos.vel = SIMUSPEED[1];
		    	break;
		    case 4:
		    	mNavpos.vel = SIMUSPEED[2];
		    	break;
		    case 8:
		    	mNavpos.vel = SIMUSPEED[3];
		    	break;
		    default:
		    	mNavpos.vel = SIMUSPEED[0];
		    	break;
			}
			break;
		}
		case GPS_PROVIDER:
			if (!getGPSData() ) {
				// With no fix the callback gets null, and the timer keeps polling.
				if (mCallback != null) {
					mCallback.updatePos(null, false);
				}
				return;
			}
			break;
		case NMEALOG_PROVIDER:
			{
				if (NMEALogProvider.getInstance().getNextData(mNavpos)) {
					// Log points are stamped with the current wall-clock time.
					long logtime = System.currentTimeMillis();
					
					LonLat position = new LonLat(mNavpos.pos.lon, mNavpos.pos.lat);
					// Valid positions are saved as the last location and as a track point with the
					// log's altitude.
					if (position.IsValid()) {
						SysUtils.getInstance().saveLL(position);
						double altitude = NMEALogProvider.getInstance()._alt;
						TrackPoint record = new TrackPoint(null, mNavpos.pos.lon, mNavpos.pos.lat, altitude
								, mNavpos.vel / 3.6, mNavpos.dir, mNavpos.signal // km/h to m/s, as the GPS stores it
								, logtime, Long.valueOf(0), "", "");
					    SysUtils.getInstance().saveTrackPoint(record);
					    
					    TripDataFileHandle.getInstance().mTripDatainfo.addTotaltime();
					}
					// The first time a point with signal 0 appears, its speed is set to 20;
					// mFirstgps stops this from repeating.
					if (mNavpos.signal == 0) {
						if (!mFirstgps) {
							mNavpos.vel = 20;
							mFirstgps = true;
						}
					}
				}
				else {
					return;
				}
			}
			break;
		default:
			break;
		}
		if (mCallback != null) {
			mCallback.updatePos(mNavpos, false);
		}

	}
	
	//获取当前GPS信号强度图标编号，最大为9
	public int getGPSNumBmpPath() {
		if (mGpsProvider == null) {
			return 0;
		}

		int num = mGpsProvider.getGPSNum();
		// For example, 12 satellites map to 9.
		if (num > 9) {
			num = 9;
		}
		return 0 + num;
	}
	
	public boolean isGPSFixed() {
		if (mGpsProvider == null) {
			return false;
		}
		return mGpsProvider.isFixed();
	}
	
	/**
	 * @brief 获取下一个定位数据.
	 * @return true / false.
	 */
	@SuppressLint("SimpleDateFormat")
	public boolean getGPSData() {
		NavFrameSDK.NavPosition npos = NavFrameSDK.getInstance().new NavPosition();
		// mNavpos is replaced only when a valid fix is read.
		if (mGpsProvider != null && mGpsProvider.isFixed()) {
			LonLat pos = mGpsProvider.getPos();
			if (pos == null || pos.IsInvalid()) {
				npos.signal = 100;
				npos.vel = 0;
				return false;
			}

			npos.pos.lon = pos.GetLon();
			npos.pos.lat = pos.GetLat();
			
			npos.dir = mGpsProvider.getDirection();
	    	// Speed is scaled by 3.6, the m/s to km/h factor: 10 becomes 36.
	    	npos.vel = (double)mGpsProvider.getSpeed() * 3.6;
	    	
	    	// The accuracy is truncated to an int and stored as the signal value.
	    	npos.signal = (int) mGpsProvider.getAccuracy();
			
	    	mNavpos = npos;
	    	TripDataFileHandle.getInstance().mTripDatainfo.addTotaltime();
	    	return true;
		}
		
		return false;
	}
	
	/**
	 * Once set, _netPos makes later network positions be ignored, so only the first one is
	 * reported.
	 */
	LonLat _netPos;
	@Override
	public void updateNetPos(LonLat pos) {
		if (_netPos != null) {
			return;
		}
		_netPos = pos;
		
		NavFrameSDK.NavPosition npos = NavFrameSDK.getInstance().new NavPosition();
		npos.pos.lon = pos.GetLon();
		npos.pos.lat = pos.GetLat();
		// Marked with signal 10 and reported with the network flag set to true.
		npos.signal = 10;
		
    	mNavpos = npos;
    	if (mCallback != null) {
			mCallback.updatePos(npos, true);
		}
	}
}
