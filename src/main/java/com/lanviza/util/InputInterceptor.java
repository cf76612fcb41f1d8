package com.lanviza.util;

import android.os.Build;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.lanviza.capture.ViewFilter;
import com.lanviza.config.SessionConfig;
import com.lanviza.events.EventQueue;
import com.lanviza.model.Event;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class InputInterceptor implements Window.Callback {

    private static final int TYPE_TOUCH = 0;
    private static final int TYPE_KEY = 1;

    private boolean paused = false;

    private Window.Callback delegate;
    private EventQueue eventSink;
    private SessionConfig settings;
    private ViewFilter viewFilter;

    private String lastLabel;

    private static final int INDEX_0 = 0;
    private static final int INDEX_1 = 1;
    private static final int INDEX_2 = 2;
    private static final int INDEX_3 = 3;
    private static final int INDEX_4 = 4;
    private static final int INDEX_5 = 5;
    private static final int INDEX_6 = 6;
    private static final int INDEX_7 = 7;

    public InputInterceptor(EventQueue eventSink, SessionConfig settings, Window.Callback delegate, ViewFilter viewFilter) {
        this.eventSink = eventSink;
        this.settings = settings;
        this.delegate = delegate;
        this.viewFilter = viewFilter;
    }

    public interface Pausable {
        void pause();

        void resume();
    }

    public static final Pausable NOOP = new Pausable() {
        @Override
        public void pause() {
        }

        @Override
        public void resume() {
        }
    };

    private static final WeakHashMap wrappedWindows = new WeakHashMap();

    private void pause() {
        this.paused = true;
    }

    private void resume() {
        this.paused = false;
    }

    private void emit(final Map map) {
        final Event event = new Event(3, map);
        eventSink.addEvent(event);
    }

    /**
     * Replaces the callback of the view's window with an InputInterceptor, once per window.
     *
     * @param v a view attached to the window to intercept
     * @return a handle to pause and resume recording, or NOOP if nothing was wrapped
     */
    public static Pausable wrap(View v, EventQueue eventSink, SessionConfig settings, ViewFilter viewFilter) {
        final Window w = WindowUtils.getWindow2(v);
        if (w == null) {
            return NOOP;
        }

        if (!wrappedWindows.containsKey(w)) {
            Window.Callback delegate = w.getCallback();
            final InputInterceptor iw = new InputInterceptor(eventSink, settings, delegate, viewFilter);
            wrappedWindows.put(w, true);
            w.setCallback(iw);
            return new Pausable() {
                @Override
                public void pause() {
                    iw.pause();
                }

                @Override
                public void resume() {
                    iw.resume();
                }
            };
        }
        return NOOP;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (paused) {
            return delegate.dispatchKeyEvent(event);
        }

        try {
            Map window = new HashMap(4);
            window.put("t", TYPE_KEY);
            window.put("act", event.getAction());
            window.put("kc", event.getKeyCode());
            emit(window);
        } catch (Exception ignored) {
            // do nothing
        }

        return delegate.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return delegate.dispatchKeyShortcutEvent(event);
    }

    private void recordTouch(MotionEvent event, View touchedView) {
        if (event.getAction() == MotionEvent.ACTION_UP && lastLabel != null) {
            String label = ViewUtils.getViewText(touchedView);
            if (lastLabel.equals(label)) {
                reportClick(label);
                return;
            }
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastLabel = ViewUtils.getViewText(touchedView);
        }
    }

    private void reportClick(String label) {
        Map map = new HashMap(2);
        map.put("kind", 1);
        map.put("label", label);
        final Event layoutEvent = new Event(26, map);
        eventSink.addEvent(layoutEvent);
    }

    private View findTouchedView(MotionEvent event) {
        final int x = (int) event.getRawX();
        final int y = (int) event.getRawY();

        final View[] rootViews = WindowUtils.getRootViews();

        for (int i = 0; i < rootViews.length; i++) {
            View v = rootViews[rootViews.length - 1 - i];
            View touched = ViewUtils.findTouchedView(v, x, y);
            if (touched != null) {
                return touched;
            }
        }

        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (paused) {
            return delegate.dispatchTouchEvent(event);
        }

        try {
            View touchedView = findTouchedView(event);
            if (touchedView != null && viewFilter.isViewOrAncestorHidden(touchedView)) {
                // skip processing for ignored views
            } else {
                // scale event coordinates according to current scale value
                final float rawX = event.getRawX();
                final float rawY = event.getRawY();

                final int x = (int) (rawX * settings.getScale());
                final int y = (int) (rawY * settings.getScale());

                Map result = new HashMap(4);
                result.put("t", TYPE_TOUCH);
                result.put("act", event.getAction());
                result.put("x", x);
                result.put("y", y);
                emit(result);

                if (settings.shouldRecordClicks()) {
                    recordTouch(event, touchedView);
                }
            }
        } catch (Throwable ignored) {
            Log.e("TouchHelper", "Exception during dispatch", ignored);
        }

        return delegate.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        return delegate.dispatchTrackballEvent(event);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return delegate.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return delegate.dispatchPopulateAccessibilityEvent(event);
    }

    @Override
    public View onCreatePanelView(int featureId) {
        return delegate.onCreatePanelView(featureId);
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return delegate.onCreatePanelMenu(featureId, menu);
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        return delegate.onPreparePanel(featureId, view, menu);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return delegate.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return delegate.onMenuItemSelected(featureId, item);
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
        delegate.onWindowAttributesChanged(attrs);
    }

    @Override
    public void onContentChanged() {
        delegate.onContentChanged();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        delegate.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onAttachedToWindow() {
        delegate.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        delegate.onDetachedFromWindow();
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        delegate.onPanelClosed(featureId, menu);
    }

    @Override
    public boolean onSearchRequested() {
        return delegate.onSearchRequested();
    }

    @Override
    public boolean onSearchRequested(SearchEvent searchEvent) {
        return delegate.onSearchRequested(searchEvent);
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
        return delegate.onWindowStartingActionMode(callback, type);
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        if (Build.VERSION.SDK_INT >= 11) {
            return delegate.onWindowStartingActionMode(callback);
        }
        return null;
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        if (Build.VERSION.SDK_INT >= 11) {
            delegate.onActionModeStarted(mode);
        }
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        if (Build.VERSION.SDK_INT >= 11) {
            delegate.onActionModeFinished(mode);
        }
    }

}
