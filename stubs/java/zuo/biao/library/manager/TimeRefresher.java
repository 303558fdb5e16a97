// Replacement for the outside library zuo.biao.library (served nowhere), written from this project's callers.
package zuo.biao.library.manager;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/** 按 tag 定时回调：添加后立即刷新一次，之后每隔 duration 一次；回调都在主线程 */
public class TimeRefresher {
	public interface OnTimeRefreshListener {
		void onTimerStart();

		void onTimerRefresh();

		void onTimerStop();
	}

	private static TimeRefresher instance;

	public static synchronized TimeRefresher getInstance() {
		if (instance == null) {
			instance = new TimeRefresher();
		}
		return instance;
	}

	private final Map<String, Timer> timers = new HashMap<>();

	/** 同一 tag 已有的定时先停止 */
	public synchronized void addTimeRefreshListener(String tag, long duration, OnTimeRefreshListener listener) {
		removeTimeRefreshListener(tag);
		Timer timer = new Timer(duration, listener);
		timers.put(tag, timer);
		timer.handler.post(listener::onTimerStart);
		timer.handler.post(timer); // the first refresh at once, then one each duration
	}

	public synchronized void removeTimeRefreshListener(String tag) {
		Timer timer = timers.remove(tag);
		if (timer != null) {
			timer.handler.removeCallbacks(timer);
			timer.handler.post(timer.listener::onTimerStop);
		}
	}

	private static class Timer implements Runnable {
		final Handler handler = new Handler(Looper.getMainLooper());
		final long duration;
		final OnTimeRefreshListener listener;

		Timer(long duration, OnTimeRefreshListener listener) {
			this.duration = duration;
			this.listener = listener;
		}

		@Override
		public void run() {
			listener.onTimerRefresh();
			handler.postDelayed(this, duration);
		}
	}
}
