/*
 * Turns throwables reported to this lifecycle listener into data events that hold the stack trace
 * as text with source "developer", queued on the session's event queue. A counter caps these
 * events at MAX_EVENTS (five), and onStart resets it, so the cap applies per start.
 */
package com.lanviza.crash;

import android.content.Context;

import com.lanviza.core.LifecycleListener;
import com.lanviza.core.SdkCore;
import com.lanviza.events.EventQueue;
import com.lanviza.network.data.EventData;
import com.lanviza.util.StackTraces;

public class ExceptionLogger extends LifecycleListener {
    private static final String SOURCE_DEVELOPER = "developer";
    private static final String CATEGORY_LOGS = "logs";
    
    static final int MAX_EVENTS = 5;
    
    private int eventCount;
    
    private final SdkCore session;
    
    public ExceptionLogger(SdkCore session) {
        this.eventCount = 0;
        this.session = session;
    }

    @Override
    public void onStart(Context context) {
        this.eventCount = 0;
    }

    @Override
    public void onThrowable(Throwable throwable) {
        recordThrowable(throwable);
    }

    private void recordThrowable(Throwable throwable) {
        if (this.eventCount < MAX_EVENTS) {
            EventQueue eventQueue = this.session.getEventQueue();
            if (eventQueue != null) {
                EventData logcatData = new EventData();
                logcatData.put("throwable", StackTraces.getStackTraceString(throwable));
                logcatData.put("source", SOURCE_DEVELOPER);
                eventQueue.trackEvent(24, "data", logcatData);
                // Counted only after the event is queued, so throwables dropped while there is no
                // queue don't use up the cap.
                this.eventCount++;
            }
        }
    }
}
