package com.bhc.mapper;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Host fix: the app ends itself with moveTaskToBack(false) and then System.exit(0), which would end the
 * test JVM. Here moveTaskToBack is recorded as Robolectric does and then throws AppExit, so the exit
 * is never reached.
 */
@Implements(Activity.class)
public class ShadowAppExit extends ShadowActivity {
	public static class AppExit extends RuntimeException {
	}

	@Implementation
	@Override
	protected boolean moveTaskToBack(boolean nonRoot) {
		super.moveTaskToBack(nonRoot);
		throw new AppExit();
	}
}
