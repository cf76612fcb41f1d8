/*
 * Runs a Runnable once after a set delay on a Timer background thread, so init must be called
 * before start. Each start cancels any pending run and restarts the full delay, and stop cancels
 * it.
 */
package com.norrizo.utils;

import java.util.Timer;
import java.util.TimerTask;

public class DelayedAction {
	
	private Runnable action;
	private long delay; //in milliseconds
	private Timer timer;

	public void init(Runnable action, long delay) {
		this.action = action;
		this.delay = delay;
	}

	public void start() {
		stop();
		timer = new Timer();
		timer.schedule(new DelayedActionTask(action), delay);
	}

	public void stop() {
		if( timer == null )
			return;
		Timer prev = timer;
		timer = null;
		prev.cancel();
		prev.purge();
	}

	static class DelayedActionTask extends TimerTask {

		private final Runnable action;

		public DelayedActionTask(Runnable action) {
			this.action = action;
		}

		@Override
		public void run() {
			action.run();
		}
	}

}
