/*
 * Runs submitted tasks on a fixed pool, with no more than maxConcurrent running at once. Extra
 * tasks wait in a FIFO queue. Each finished task decrements the running count and pulls more work
 * from the queue. All queue and count access happens under the instance lock.
 */
package com.lanviza.util;

import java.util.LinkedList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ThrottledExecutor {

	private Executor executor;
	private int maxConcurrent;
	private int runningCount;
	private LinkedList queue = new LinkedList();

	public ThrottledExecutor(final int maxConcurrent) {
		this.maxConcurrent = maxConcurrent;
		if (maxConcurrent == 1) {
			this.executor = Executors.newSingleThreadExecutor();
		} else {
			this.executor = Executors.newFixedThreadPool(maxConcurrent);
		}
	}

	synchronized public void submit(final Runnable rr) {
		queue.add(rr);
		drainQueue();
	}

	synchronized public void clearQueue() {
		// Drops only tasks that have not started. Running tasks go on to the end.
		queue.clear();
	}

	synchronized private void onTaskFinished() {
		runningCount--;
		drainQueue();
	}

	private void drainQueue() {
		synchronized (this) {
			// Starts queued tasks until the queue is empty or the limit is reached, so a burst of
			// ten submits with a limit of 3 starts three tasks and queues seven.
			while (!queue.isEmpty() && runningCount < maxConcurrent) {
				final Runnable task = (Runnable) queue.removeFirst();

				runningCount++;

				Runnable r = new Runnable() {

					@Override
					public void run() {
						try {
							task.run();
						} finally {
							// Runs in finally, so a task that throws still frees its slot and lets
							// the next queued task start.
							onTaskFinished();
						}
					}
				};

				executor.execute(r);
			}
		}
	}
}
