/*
 * Buffers events in memory and uses a background thread to move them out in batches of up to 64.
 * Each batch is either sent through the transport or written as a JSON file under the storage
 * path. Events enter through addEvent or trackEvent into pendingEvents. On each loop pass, the
 * uploader first resends the head of persistedFiles and then takes a batch when a flush was
 * requested or 64 events have piled up. A failed batch send is written to disk, and a failed file
 * resend is put back at the head of the list; meanwhile the loop's sleep doubles from 1 s up to 15
 * s and resets on any success. queueLock guards both lists, and the uploading flag holds off new
 * sends until a callback's onComplete clears it.
 */
package com.lanviza.events;

import android.util.Log;

import com.lanviza.Constants;
import com.lanviza.config.SessionConfig;
import com.lanviza.model.Event;
import com.lanviza.network.http.HttpCallback;
import com.lanviza.network.EventSender;
import com.lanviza.network.NetworkUtils;
import com.lanviza.session.Session;
import com.lanviza.util.FileUtils;
import com.lanviza.util.PrefixFileFilter;
import com.lanviza.util.StringUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Persistent event logger.
 * All events are first written to a queue; this queue is an in-memory vector
 * full with events, ready to be send over the wire.
 */
public class EventQueue {
    /**
     * Upper bound on events per batch in both sendNext and flushBatchToDisk; reaching this many
     * pending events also starts a batch without any flush request.
     */
    private static final int MAX_BATCH_SIZE = 64; // events
    private static final int MAX_PERSISTED_EVENTS = 10000; // events
    /**
     * Cap on in-memory events: once pendingEvents holds this many, addEvent discards new events
     * rather than blocking or evicting old ones.
     */
    private static final int MAX_MEMORY_EVENTS = 4096; // events

    /**
     * JSON key under which each payload stores its event array.
     */
    private static final String EVENTS_PREFIX = "events";
    /**
     * JSON key for the transport's collector; collectorFromJson reads it back from saved files to
     * choose between the two send methods.
     */
    private static final String COLLECTOR_KEY = "collector";

    /**
     * The run loop sleeps retryDelayMs between passes, so this is the idle interval too; failures
     * double it: 1000, 2000, 4000, 8000, then 15000.
     */
    private static final int MIN_RETRY_DELAY_MS = 1000;
    private static final int MAX_RETRY_DELAY_MS = 15000;

    private UploaderThread uploader;
    private String storagePath;
    private Session session;
    private SessionConfig config;
    private EventSender transport;
    /**
     * Mutated under queueLock by the private code; getPendingEvents hands out a read-only view of
     * this same vector.
     */
    protected Vector pendingEvents = new Vector();
    private final Object queueLock = new Object();
    /**
     * Paths of saved payloads awaiting resend; index 0 is sent next, and a failed resend is
     * reinserted at index 0.
     */
    private List persistedFiles = new Vector();
    /**
     * Pre-incremented before each save, so the first file of a session gets suffix 000001.
     */
    private int fileCounter = 0; //> per session
    /**
     * Set just before a send and cleared by the callback's onComplete (or on an exception), so the
     * run loop starts no new send while one is outstanding.
     */
    private boolean uploading = false;
    private boolean paused = false;
    private int retryDelayMs = MIN_RETRY_DELAY_MS;
    /**
     * Set when a saved file is resent and cleared, with a log line, when the next memory batch
     * goes out.
     */
    private boolean sendingPersisted = false; //? are we currently sending a persisted file
    /**
     * Once set, every run-loop pass writes batches to disk instead of sending; nothing in this
     * class clears it.
     */
    private boolean offlineMode = false;
    private int eventCounter = 0;
    private Comparator ageComparator = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            return compareByAge((File) o1, (File) o2);
        }

        /**
         * Compares last modification dates of 2 files.
         */
        public int compareByAge(File f1, File f2) {
            // Long.signum keeps only the sign of the long difference, so large gaps cannot
            // overflow an int result; a 5000 ms gap yields 1, placing older files first.
            return Long.signum(f1.lastModified() - f2.lastModified());
        }
    };

    /**
     * Only raises the uploader's flag, so the next pass takes a batch even below 64 events; does
     * nothing before start.
     */
    public void flush() {
        if (uploader != null) {
            uploader.flush();
        }
    }

    public void start() {
        uploader = new UploaderThread();
        uploader.start();
    }

    /**
     * Pausing blocks new events, flush forces the remainder out, and requestStop lets run exit
     * once pendingEvents is empty and no flush is pending.
     */
    public void shutdown() {
        setPaused(true);
        flush();
        if (uploader != null) {
            uploader.requestStop();
        }
    }

    /**
     * Flushes pending events to disk (but won't close queue)
     */
    public void close() {
        // Pauses, then writes all pending events to disk on the caller's thread in files of up to
        // 64 events; the uploader thread keeps running.
        setPaused(true);

        if (uploader != null) {
            uploader.flush();
            uploader.drainToDisk();
        }
    }

    /**
     * Enables offline mode, where events are saved to disk instead of being sent.
     */
    public void enableOfflineMode() {
        Log.v(Constants.TAG, "Enabling offline-mode for this session");
        // The run loop reads this flag on its next pass; the flush makes the events already queued
        // go to disk promptly rather than waiting for 64.
        offlineMode = true;
        flush();
    }

    public void setSession(Session session) {
        this.session = session;
        applySession();
    }

    public void setConfig(SessionConfig config) {
        this.config = config;
    }

    /**
     * Gives saved files the new session token so sendNext can send them; this goes through
     * uploader, so start must have run first.
     */
    private void applySession() {
        if (this.session != null) {
            uploader.renameSavedFiles(this.session.getToken());
        }
    }

    public void setTransport(EventSender transport) {
        this.transport = transport;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setStoragePath(String string) {
        this.storagePath = string;
    }

    public boolean isPaused() {
        return paused;
    }

    public void addEvent(Event event) {
        if (isPaused()) {
            return;
        }

        synchronized (queueLock) {
            if (pendingEvents.size() < MAX_MEMORY_EVENTS) {
                pendingEvents.add(event);
            }
        }
    }

    /**
     * Each list element must be an Event; its toJson result becomes one array entry, in list
     * order.
     */
    private static JSONArray eventsToJson(List events) throws JSONException {
        JSONArray array = new JSONArray();
        for (Object e : events) {
            array.put(((Event) e).toJson());
        }

        return array;
    }

    /**
     * Removes up to count events from the head under queueLock, preserving order; returns fewer,
     * or an empty list, when the queue is short. Callers already hold queueLock, which Java locks
     * allow to be re-entered.
     */
    private List takeBatch(int count) {
        Vector batch = new Vector(count);
        synchronized (queueLock) {
            while (count > 0 && pendingEvents.size() > 0) {
                batch.add((Event) pendingEvents.remove(0));
                count--;
            }
        }

        return batch;
    }

    /**
     * File names follow storagePath/lanviza-events.<token>.<6-digit counter>; tokenFromPath and
     * renameSavedFiles both depend on this shape.
     */
    private void saveToDisk(String token, String text) {
        if (storagePath == null) {
            Log.v(Constants.TAG, "Cannot save events to disk, path is not defined");
            return;
        }

        String filename;
        // Skips names already on disk: if 000001 and 000002 exist, the counter advances until
        // 000003 is free.
        do {
            filename = storagePath + "/lanviza-events." + token + "." + String.format("%06d", ++fileCounter);
        } while (new File(filename).exists());
        byte[] data;
        Log.v(Constants.TAG, "Writing " + text.length() + " bytes to disk at " + StringUtils.firstLine(filename));
        try {
            data = text.getBytes("UTF-8");
            FileUtils.writeBytes(filename, data);
            Log.v(Constants.TAG, "Saved to disk " + text.getBytes().length + " bytes");

            // The path is queued only after the write succeeds; if writing throws, the payload is
            // just logged with its token.
            synchronized (queueLock) {
                persistedFiles.add(filename);
            }
        } catch (Exception ex) {
            Log.e(Constants.TAG, "Could not save persistent data for token " + StringUtils.firstLine(token), ex);
        }
    }

    /**
     * Returns all pending events in memory.
     */
    public List getPendingEvents() {
        // A live view backed by the vector, not a snapshot; it changes as the uploader removes
        // events.
        return Collections.unmodifiableList(this.pendingEvents);
    }

    @Override
    public String toString() {
        String ret = "EventQueue " + super.toString() + " (size of pending events=" + this.pendingEvents.size() + ")\n";
        synchronized (queueLock) {
            for (Object e : this.pendingEvents) {
                ret += ((Event) e).toString() + "\n";
            }

            ret += " (size = " + pendingEvents.size() + ")";
        }

        return ret;
    }

    /**
     * Registers every file accepted by the "lanviza-events" prefix filter, in listFiles order,
     * which the platform does not guarantee.
     */
    private void loadPersistedFiles() {
        String path = storagePath;
        if (path == null) {
            return;
        }

        File dir = new File(path);
        File[] files = dir.listFiles(new PrefixFileFilter("lanviza-events"));
        if (files == null) {
            return;
        }

        synchronized (queueLock) {
            for (File file : files) {
                persistedFiles.add(file.getAbsolutePath());
            }
        }
    }

    /**
     * Sorts in place, oldest first; if sorting throws, it logs each file and returns the array in
     * whatever order it reached.
     */
    private File[] sortByAge(File[] files) {
        try {
            Arrays.sort(files, ageComparator);
        } catch (Exception ex) {
            Log.e(Constants.TAG, "Exception while sorting these files:");
            for (File f : files) {
                Log.e(Constants.TAG, "     " + f.getAbsolutePath() + " @ " + f.lastModified());
            }
        }

        return files;
    }

    /**
     * Keeps the exact JSON text so that a failed send can be written to disk unchanged.
     */
    private class BatchCallback extends HttpCallback {
        private String payload;

        public BatchCallback(String payload) {
            this.payload = payload;
        }

        @Override
        public void onSuccess(String s) {
            super.onSuccess(s);
            retryDelayMs = MIN_RETRY_DELAY_MS;
        }

        @Override
        public void onComplete() {
            super.onComplete();
            uploading = false;
        }

        @Override
        public void onFailure(Throwable throwable, String s) {
            super.onFailure(throwable, s);

            Log.v(Constants.TAG, "Failed to send some events over the wire, saving to disk");

            // The token is taken when the failure arrives, not when the send began; DEFAULT_TOKEN
            // is used when no session is set.
            String token = session != null ? session.getToken() : Session.DEFAULT_TOKEN;
            saveToDisk(token, this.payload);

            retryDelayMs = Math.min(retryDelayMs * 2, MAX_RETRY_DELAY_MS);
        }
    }

    /**
     * Tracks which saved file a resend came from, so success can delete it and failure can requeue
     * it.
     */
    private class PersistedFileCallback extends HttpCallback {
        private String filePath;

        private PersistedFileCallback(String filePath) {
            this.filePath = filePath;
        }

        @Override
        public void onSuccess(String s) {
            super.onSuccess(s);
            Log.v(Constants.TAG, "Successfully sent " + this.filePath + " over the wire");

            File file = new File(this.filePath);
            // The file is deleted only on success; on failure it stays on disk and its path goes
            // back to the list.
            file.delete();

            retryDelayMs = MIN_RETRY_DELAY_MS;
        }

        @Override
        public void onFailure(Throwable throwable, String s) {
            Log.v(Constants.TAG, "Failed to send " + this.filePath + " over the wire, adding back to queue");
            super.onFailure(throwable, s);

            synchronized (queueLock) {
                // Inserting at the head means this file is retried on the next pass before any
                // other saved file.
                persistedFiles.add(0, this.filePath);
            }

            retryDelayMs = Math.min(retryDelayMs * 2, MAX_RETRY_DELAY_MS);
        }

        @Override
        public void onComplete() {
            super.onComplete();
            uploading = false;
        }
    }

    /**
     * Periodically sends persisted files and pending events (if any), or saves
     * pending events to disk when they can't be sent.
     * Uses exponential back-off retry strategy.
     */
    private class UploaderThread extends Thread {

        private boolean stopRequested = false;
        private boolean flushRequested = false;

        public UploaderThread() {
            super("lanviza-event-manager");
        }

        /**
         * Takes the token from the file name and the collector from the file's JSON.
         * sendCompressedWithToken is used only when a collector was stored. sendNext has already
         * removed the path from persistedFiles, so a read or parse exception leaves it unlisted
         * until loadPersistedFiles runs again.
         */
        private void resendPersistedFile(String filePath) {
            try {
                String text;
                String token;
                String collector;
                text = FileUtils.readText(filePath);
                token = tokenFromPath(filePath);
                collector = collectorFromJson(text);
                uploading = true;
                if (collector == null) {
                    transport.sendCompressed("20190116-139b708", token, text, new PersistedFileCallback(filePath));
                } else {
                    transport.sendCompressedWithToken("20190116-139b708", token, collector, text, new PersistedFileCallback(filePath));
                }
            } catch (Exception ex) {
                uploading = false;
                Log.e(Constants.TAG, "Exception while reading persistent file " + filePath, ex);
            }
        }

        /**
         * Builds {"events":[...], "collector":...}; without a session, the batch is saved under
         * DEFAULT_TOKEN instead of sent.
         */
        private void sendBatch(List batch) {
            try {
                if (batch.size() == 0) {
                    return;
                }

                JSONArray array = eventsToJson(batch);

                JSONObject obj = new JSONObject();
                obj.put(EVENTS_PREFIX, array);
                if (transport != null && transport.collector != null) {
                    obj.put(COLLECTOR_KEY, transport.collector);
                }

                String text = obj.toString();

                if (session == null) {
                    Log.v(Constants.TAG, "Session has not been started, saving this batch to disk under token " + Session.DEFAULT_TOKEN);
                    saveToDisk(Session.DEFAULT_TOKEN, text);
                    return;
                }

                // Set before handing off to the transport so the run loop skips passes until
                // BatchCallback.onComplete clears it.
                uploading = true;
                BatchCallback callback = new BatchCallback(text);
                transport.sendCompressed("20190116-139b708", session.getToken(), text, callback);
            } catch (Exception ex) {
                Log.e(Constants.TAG, "Failed to send events over the wire", ex);
                uploading = false;
            }
        }

        /**
         * Uses the same batch rule as sendNext but always writes to disk; used in offline or
         * metered-without-permission mode and by drainToDisk.
         */
        private void flushBatchToDisk() {
            try {
                List batch = null;
                synchronized (queueLock) {
                    // flushRequested clears only once the queue empties, so flushing 150 events
                    // takes three passes: 64, 64, then 22.
                    if (flushRequested || pendingEvents.size() >= MAX_BATCH_SIZE) {
                        batch = takeBatch(MAX_BATCH_SIZE);
                        if (pendingEvents.isEmpty()) {
                            flushRequested = false;
                        }
                    }
                }

                if (batch != null) {
                    JSONArray array = eventsToJson(batch);
                    JSONObject obj = new JSONObject();
                    obj.put(EVENTS_PREFIX, array);
                    if (transport != null && transport.collector != null) {
                        obj.put(COLLECTOR_KEY, transport.collector);
                    }
                    String text = obj.toString();

                    String token = session != null ? session.getToken() : Session.DEFAULT_TOKEN;
                    saveToDisk(token, text);
                }
            } catch (Exception ex) {
                Log.e(Constants.TAG, "Failed to save events to disk", ex);
            }
        }

        /**
         * Relies on flushRequested (close calls flush first) so that each pass removes events even
         * when fewer than 64 remain.
         */
        private void drainToDisk() {
            while (!pendingEvents.isEmpty()) {
                flushBatchToDisk();
            }
        }

        /**
         * One pass sends at most one saved file, then possibly one memory batch.
         */
        private void sendNext() {
            if (transport != null) {
                String filePath = null;
                synchronized (queueLock) {
                    if (persistedFiles.size() > 0) {
                        Log.d(Constants.TAG, "There are " + persistedFiles.size() + " files on disk, waiting to be sent");

                        filePath = (String) persistedFiles.get(0);
                        // A token containing "anonymous" means no session was known at save time;
                        // returning here also holds back the memory batch until renameSavedFiles
                        // gives the file a real token.
                        if (filePath.contains("anonymous")) {
                            Log.d(Constants.TAG, "Can't send anonymous file to the server, waiting to be renamed");
                            return;
                        }

                        persistedFiles.remove(0);
                    }
                }

                if (filePath != null) {
                    sendingPersisted = true;
                    resendPersistedFile(filePath);
                }
            }

            List batch = null;
            synchronized (queueLock) {
                /* copy user events array to local */
                if (flushRequested || pendingEvents.size() >= MAX_BATCH_SIZE) {
                    batch = takeBatch(MAX_BATCH_SIZE);
                    if (pendingEvents.isEmpty()) {
                        flushRequested = false;
                    }
                }
            }

            if (batch != null) {
                /* persisted events were all sent here, so clear this flag */
                if (sendingPersisted) {
                    sendingPersisted = false;
                    Log.d(Constants.TAG, "All persistent events from disk have been sent to server");
                }
                sendBatch(batch);
            }
        }

        /**
         * The flag is written outside the lock; the lock only covers reading the size for the log
         * line.
         */
        public void flush() {
            flushRequested = true;
            synchronized (queueLock) {
                Log.d(Constants.TAG, "Forcing a flush of all " + pendingEvents.size() + " events that are in memory");
            }
        }

        /**
         * An interrupt just ends the sleep early and is swallowed, so the loop carries on.
         */
        private void sleepFor(long ms) {
            try {
                sleep(ms);
            } catch (InterruptedException ignored) {
            }
        }

        /**
         * Loads saved files and applies the current token before the first pass; the stop
         * condition is checked only after each sleep.
         */
        @Override
        public void run() {
            Log.d(Constants.TAG, "Starting event uploader background thread");

            loadPersistedFiles();
            applySession();

            for (; ; ) {
                if (!uploading) {
                    SessionConfig cfg = config;
                    // Sends when not offline and either there is no config, the config allows
                    // upload, or the network is unmetered; for example, a metered network with
                    // upload disallowed goes to flushBatchToDisk.
                    if (!offlineMode && (cfg == null || cfg.isUploadAllowed() || !NetworkUtils.isMetered())) {
                        sendNext();
                    } else {
                        flushBatchToDisk();
                    }
                }

                sleepFor(retryDelayMs);

                // Exit does not wait for persistedFiles to empty; leftover files stay on disk for
                // the next start.
                if (stopRequested && !flushRequested && pendingEvents.isEmpty()) {
                    break;
                }
            }
        }

        public void requestStop() {
            stopRequested = true;
        }

        /**
         * Keeps the last dot-separated part (the counter) and swaps in the token:
         * ".../lanviza-events.anonymous.000003" becomes ".../lanviza-events.<token>.000003". The
         * list entry is replaced at the same index, so send order is kept.
         */
        public void renameSavedFiles(String token) {
            Log.v(Constants.TAG, "Update saved file names with new token (" + StringUtils.firstLine(token) + ")");
            synchronized (queueLock) {
                int i;
                for (i = 0; i < persistedFiles.size(); i++) {
                    String filePath = StringUtils.firstLine((String) persistedFiles.get(i));
                    if (filePath.contains("anonymous")) {
                        File f = new File(filePath);
                        String[] parts = filePath.split("\\.");
                        String newFilePath = StringUtils.firstLine(f.getParent() + "/lanviza-events." + token + "." + parts[parts.length - 1]);
                        Log.v(Constants.TAG, "Found matching event file, renaming to " + StringUtils.firstLine(newFilePath));
                        f.renameTo(new File(newFilePath));

                        persistedFiles.remove(i);
                        persistedFiles.add(i, newFilePath);
                    }
                }
            }
        }
    }

    /**
     * Returns the text between "/lanviza-events." and the next dot:
     * ".../lanviza-events.abc.000002" yields "abc". A token that itself contains a dot is cut at
     * that dot, and null is returned when the marker is absent.
     */
    private static String tokenFromPath(String path) {
        int prefix = path.lastIndexOf("/lanviza-events.");
        if (prefix >= 0) {
            int start = prefix + "/lanviza-events.".length();
            int end = path.indexOf('.', start);
            if (end > 0) {
                return path.substring(start, end);
            }
        }

        Log.e(Constants.TAG, "Could not parse token from " + path);
        return null;
    }

    /**
     * Returns null when the text is not a JSON object or lacks the collector key, which makes
     * resendPersistedFile fall back to sendCompressed.
     */
    private static String collectorFromJson(String text) {
        String collector = null;
        JSONObject obj;
        try {
            obj = new JSONObject(text);
            collector = obj.getString(COLLECTOR_KEY);
        } catch (JSONException ignored) {
        }

        return collector;
    }

    /**
     * Stores the category under "type" in an Event built with code 16 and queues it through
     * addEvent, so the pause check and the memory cap still apply.
     */
    public void trackEvent(int category) {
        Map data = new HashMap(1);
        data.put("type", category);

        Event newEvent = new Event(16, data);
        addEvent(newEvent);
    }

    /**
     * The message string is used as a map key; if it equals "type", extra replaces the category.
     */
    public void trackEvent(int category, String message, Object extra) {
        Map data = new HashMap(2);
        data.put("type", category);
        data.put(message, extra);

        Event newEvent = new Event(16, data);
        addEvent(newEvent);
    }
}
