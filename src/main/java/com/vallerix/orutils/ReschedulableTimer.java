/*
 * A Timer that runs one fixed Runnable after a delay. reschedule cancels the pending run before
 * queuing a new one, so repeated calls push the action further back.
 */
package com.vallerix.orutils;

import java.util.Timer;
import java.util.TimerTask;

public class ReschedulableTimer extends Timer {
    private Runnable task;
    private TimerTask timerTask = null;

    public ReschedulableTimer(Runnable task){	
    	super();
        this.task = task;
    }

    /**
     * Replaces the stored task reference without cancelling a task already queued.
     */
    public void schedule(long delay) {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                task.run();
            }
        };
        schedule(timerTask, delay);
    }

    /**
     * Cancelling only affects a run that has not started yet; the new task wraps the same
     * Runnable.
     */
    public void reschedule(long delay) {
    	if (timerTask != null) {
            timerTask.cancel();
        }
    	timerTask = new TimerTask() {
            @Override
            public void run() {
                task.run();
            }
        };
        schedule(timerTask, delay); 
    }
}
