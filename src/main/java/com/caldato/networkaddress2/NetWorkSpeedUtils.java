package com.caldato.networkaddress2;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Download speed from the platform's traffic counters: once a second posts message 100 with the
 * speed since the last reading as text ("12.5 KB/s") to the handler, until stopTask.
 */
public class NetWorkSpeedUtils {

	private final Handler mHandler;
	private Timer timer;
	private long lastBytes;
	/**
	 * Both readings are updated on every tick, so each speed covers only the last interval.
	 */
	private long lastTime;

	public NetWorkSpeedUtils(Context context, Handler handler) {
		mHandler = handler;
	}

	public void startShowNetSpeed() {
		lastBytes = TrafficStats.getTotalRxBytes();
		// nanoTime is not moved by changes to the wall clock, so intervals stay true.
		lastTime = System.nanoTime();
		timer = new Timer();
		// The first reading comes a second after start; the ticks run on the timer's own thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				long bytes = TrafficStats.getTotalRxBytes();
				long time = System.nanoTime();
				// Bytes to KB, then per second: 12800 bytes over 1e9 ns gives 12.5 KB/s.
				double speed = (bytes - lastBytes) / 1024.0 * 1e9 / (time - lastTime);
				lastBytes = bytes;
				lastTime = time;
				// Locale.US keeps the decimal point a "." in every locale.
				mHandler.sendMessage(mHandler.obtainMessage(100, String.format(Locale.US, "%.1f KB/s", speed)));
			}
		}, 1000, 1000);
	}

	public void stopTask() {
		timer.cancel();
	}
}
