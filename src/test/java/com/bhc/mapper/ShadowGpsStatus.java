package com.bhc.mapper;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Host fix: a phone still serves the GpsStatus API to this app (targetSdk 23), Robolectric refuses it
 * above API 30. Satellites given to simulateGnssStatus also reach the GpsStatus listeners, and NMEA
 * sentences given to simulateNmeaMessage reach the GpsStatus.NmeaListener (as on Android up to 10).
 */
@Implements(LocationManager.class)
public class ShadowGpsStatus extends ShadowLocationManager {
	private final Set<GpsStatus.Listener> listeners = new CopyOnWriteArraySet<>();
	private GnssStatus status;

	@Implementation
	@Override
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		listeners.add(listener);
		return true;
	}

	@Implementation
	@Override
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		listeners.remove(listener);
	}

	@Implementation
	protected boolean addNmeaListener(GpsStatus.NmeaListener listener) {
		return addNmeaListener(Runnable::run, (message, time) -> listener.onNmeaReceived(time, message));
	}

	@Implementation
	protected GpsStatus getGpsStatus(GpsStatus old) {
		return GpsStatus.create(status != null ? status : new GnssStatus.Builder().build(), 0);
	}

	@Override
	public void simulateGnssStatus(GnssStatus s) {
		status = s;
		super.simulateGnssStatus(s);
		for (GpsStatus.Listener l : listeners) {
			l.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
		}
	}
}
