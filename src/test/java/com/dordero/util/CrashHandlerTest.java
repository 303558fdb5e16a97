/*
 * Checks that CrashHandler, once installed, writes an uncaught exception's message into log.txt
 * under Start.RUNDIR and hands that same exception on to the handler that was the default before
 * it.
 */
package com.dordero.util;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dordero.naviframe.Start;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
	@Test
	public void crashIsLoggedAndPassedOn() throws Exception {
		// A one-element array lets the lambda record the throwable, because locals that a lambda
		// captures must be effectively final.
		final Throwable[] seen = new Throwable[1];
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		// This stub is the default when init runs, and assertSame below expects CrashHandler to
		// forward the exception to it.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen[0] = e);
		try {
			// The run directory is created first so that log.txt has a folder to be written into.
			new File(Start.RUNDIR).mkdirs();
			CrashHandler h = CrashHandler.getInstance();
			h.init(RuntimeEnvironment.getApplication());
			Thread.setDefaultUncaughtExceptionHandler(h);
			RuntimeException boom = new RuntimeException("坐标越界");
			h.uncaughtException(Thread.currentThread(), boom);
			assertSame(boom, seen[0]);
			String log = new String(Files.readAllBytes(new File(Start.RUNDIR, "log.txt").toPath()), "UTF-8");
			assertTrue(log.contains("坐标越界"));
		} finally {
			// Puts back the JVM-wide default so that later tests do not inherit either handler.
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
	}
}
