/*
 * Uploads files handed over by onFileReady through a throttled executor, and records each
 * successful upload as an event on the session's event queue. queueFile refuses files while
 * offline, files that are missing or over 15 MB, and any file once five names have been taken this
 * session; otherwise it gives the file a unique sanitized name. Tasks created before the session
 * has a token wait in pendingUploads until onSessionStart submits them. onOffline discards those
 * waiting tasks and blocks later files, and onShutdown clears the executor's queue. Each
 * UploadTask blocks its worker on a latch until the sender reports completion.
 */
package com.lanviza.upload;

import android.content.Context;
import android.util.Log;

import com.lanviza.core.LifecycleListener;
import com.lanviza.core.SdkCore;
import com.lanviza.model.Event;
import com.lanviza.network.EventSender;
import com.lanviza.network.http.MultipartRequest;
import com.lanviza.network.http.ResponseCallback;
import com.lanviza.util.ThrottledExecutor;
import com.lanviza.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class FileUploader extends LifecycleListener {

    /**
     * Holds tasks back while no session token exists yet; queueFile fills it, and flushPending or
     * goOffline empties it.
     */
    private final ArrayList pendingUploads = new ArrayList();

    private final SdkCore session;

    /**
     * Set by goOffline and never reset here, so once offline every later file is refused.
     */
    private boolean offline;

    private final ThrottledExecutor uploadQueue;

    /**
     * Names handed out this session, read by both the uniqueness check and the five-file limit; a
     * name counts as soon as its file is queued, not when the upload succeeds.
     */
    private final HashSet uploadedNames;

    public FileUploader(SdkCore session) {
        this.session = session;
        this.offline = false;
        uploadQueue = new ThrottledExecutor(1);
        uploadedNames = new HashSet();
    }

    @Override
    public void onSessionStart(Context context, JSONObject response) {
        flushPending();
    }

    @Override
    public void onOffline() {
        goOffline();
    }

    @Override
    public void onFileReady(final File file) {
        queueFile(file);
    }

    @Override
    public void onShutdown() {
        shutdown();
    }
    
    private void queueFile(final File file) {

        if (file == null) {
            return;
        }

        if (this.offline) {
            Log.v("LanviZa", "Operating in offline mode. " + Utils.firstLine(file.getName()) + " will not be uploaded");
            // operating in offline mode, cannot upload files
            return;
        }

        if (!file.exists()) {
            Log.v("LanviZa", "Will not upload file " + Utils.firstLine(file.getName()) + ": file does not exist.");
            // no file
            return;
        }

        // Example: a 16,777,216-byte file gives 16.0 and is refused, while exactly 15,728,640
        // bytes gives 15.0 and passes.
        double oneMBinBytes = 1024 * 1024;
        double filesize = (double) file.length();
        if (filesize / oneMBinBytes > 15.0) {
            Log.v("LanviZa", "Will not upload file " + Utils.firstLine(file.getName()) + ": file exceeds maximum size of 15MB");
            // cannot upload files over 15 mb in size.
            return;
        }

        // uniqueFileName adds at most one name per accepted file, so the set never grows past five
        // and this equality check holds the limit.
        if (this.uploadedNames.size() == 5) {
            Log.v("LanviZa", "Will not upload file " + Utils.firstLine(file.getName()) + ": There is a maximum of 5 files that can be uploaded per session.");
            // cannot upload more than 5 files.
            return;
        }

        // get unique file name
        String name = uniqueFileName(file);

        // create task for uploading this thing
        final UploadTask task = new UploadTask(name, file, this.session);

        // queue the file for uploading
        if (this.session.getSession().getToken() == null) {
            // do not have a session token, cannot submit anything, add task to be processed once token is received
            this.pendingUploads.add(task);
        } else {
            // The token is read again inside UploadTask.run when the request is built.
            this.uploadQueue.submit(task);
        }
    }

    /**
     * Called when a session starts: submits held tasks in the order they were queued, then empties
     * the list so none is submitted twice.
     */
    private void flushPending() {
        Iterator i = this.pendingUploads.iterator();
        while (i.hasNext()) {
            final Runnable task = (Runnable) i.next();
            this.uploadQueue.submit(task);
        }

        this.pendingUploads.clear();
    }

    /**
     * Only held tasks are dropped; tasks already submitted to uploadQueue are not touched here.
     */
    private void goOffline() {
        this.offline = true;
        this.pendingUploads.clear();
    }

    private void shutdown() {
        this.uploadQueue.clearQueue();
    }

    /**
     * Returns the sanitized name if it is unused. Otherwise it inserts -0, -1, … before the
     * extension, e.g. a second report.txt becomes report-0.txt and a third becomes report-1.txt.
     * The chosen name is recorded before returning.
     */
    private String uniqueFileName(File file) {
        String name = sanitizeName(file.getName());
        if (!this.uploadedNames.contains(name)) {
            this.uploadedNames.add(name);
            return name;
        }

        String nameNoExt = baseName(name);
        String ext = extensionOf(name);

        // append a numeric suffix until the name is not taken yet
        String candidate;
        for (int i = 0; i < 100000; ++i) {
            candidate = String.format(Locale.US, "%s-%d%s", nameNoExt, i, ext);
            if (!this.uploadedNames.contains(candidate)) {
                name = candidate;
                break;
            }
        }

        this.uploadedNames.add(name);
        return name;
    }

    /**
     * Strips \ / : * ? " < > | from the base only and keeps the extension as is, e.g. a:b?.log
     * becomes ab.log.
     */
    private static String sanitizeName(String name) {
        String base = baseName(name);
        String ext = extensionOf(name);
        base = base.replaceAll("[\\\\/:*?\"<>|]", "");
        name = String.format(Locale.US, "%s%s", base, ext);
        return name;
    }

    /**
     * A dot counts as the extension separator only if it comes after the last slash or backslash,
     * so dir.v2/file comes back unchanged and archive.tar.gz yields archive.tar.
     */
    private static String baseName(String path) {
        int lastDotPos = path.lastIndexOf('.');
        int lastSlashPos = path.lastIndexOf('/');
        int lastBackslashPos = path.lastIndexOf('\\');
        int lastIndex = Math.max(lastSlashPos, lastBackslashPos);

        if (lastDotPos > lastIndex) {
            return path.substring(0, lastDotPos);
        }

        return path;
    }

    /**
     * Mirror of baseName: returns the suffix from that same dot, including the dot, or an empty
     * string, e.g. .gz for archive.tar.gz.
     */
    private static String extensionOf(String path) {
        int lastDotPos = path.lastIndexOf('.');
        int lastSlashPos = path.lastIndexOf('/');
        int lastBackslashPos = path.lastIndexOf('\\');
        int lastIndex = Math.max(lastSlashPos, lastBackslashPos);

        if (lastDotPos > lastIndex) {
            return path.substring(lastDotPos);
        }

        return "";
    }

    private static class UploadTask implements Runnable {

        private final String fileName;

        private final File file;

        private final SdkCore session;

        private int failureCount;

        UploadTask(String fileName, File file, SdkCore session) {
            this.fileName = fileName;
            this.file = file;
            this.session = session;
            this.failureCount = 0;
        }

        @Override
        public void run() {

            try {
                // The sender and token are read at run time, so a task that waited in
                // pendingUploads uses the token received when the session started.
                EventSender sender = this.session.getSession().getSender();

                Log.v("LanviZa", "Uploading file " + Utils.firstLine(this.file.getAbsolutePath()) + " with name " + this.fileName);

                MultipartRequest multipartRequest = new MultipartRequest();
                multipartRequest.add("file", this.file);
                multipartRequest.add("name", this.fileName);
                multipartRequest.add("sessionToken", this.session.getSession().getToken());

                // The latch keeps run from returning until the sender calls onComplete, so each
                // upload occupies its executor thread for the whole request.
                final CountDownLatch latch = new CountDownLatch(1);

                sender.sendFile(multipartRequest, new ResponseCallback() {
                    @Override
                    public void onSuccess(String body) {
                        try {
                            JSONObject jsonResponse = new JSONObject(body);
                            String status = jsonResponse.getString("status");
                            // A status of "fail" counts as a failure. A status of "ok" becomes an
                            // upload event carrying the server's url and the file size. Any other
                            // status is ignored.
                            if (status != null && status.equals("fail")) {
                                String message = jsonResponse.getString("message");
                                Log.v("LanviZa", "Failed to upload file " + Utils.firstLine(UploadTask.this.fileName) + " because " + Utils.firstLine(message));
                                UploadTask.this.recordFailure();
                            }

                            if (status != null && status.equals("ok")) {
                                String successfulUrl = jsonResponse.getString("url");
                                Log.v("LanviZa", "File uploaded successfully " + Utils.firstLine(fileName));
                                HashMap data = new HashMap(4);
                                data.put("type", 23);
                                data.put("name", UploadTask.this.fileName);
                                data.put("url", successfulUrl);
                                // The size is read from the file when the response arrives, not
                                // when the file was queued.
                                data.put("size", String.valueOf(UploadTask.this.file.length()));
                                Event uploadEvent = new Event(16, data);
                                UploadTask.this.session.getEventQueue().addEvent(uploadEvent);
                            }
                        } catch (Exception ex) {
                            // A body that isn't JSON, or lacks status, message or url, lands here
                            // because JSONObject.getString throws on a missing key; it also counts
                            // as a failure.
                            Log.e("LanviZa", "Failed to upload meta event with url for file " + Utils.firstLine(UploadTask.this.fileName), ex);
                            UploadTask.this.recordFailure();
                        }

                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        Log.e("LanviZa", "Failed to upload file " + Utils.firstLine(UploadTask.this.fileName), error);
                        UploadTask.this.recordFailure();
                    }

                    @Override
                    public void onComplete() {
                        // onComplete is the only place the latch is released; onSuccess and
                        // onFailure don't release it.
                        latch.countDown();
                    }
                });

                // An interrupt while waiting is caught below, logged and counted as a failure.
                latch.await();

            } catch (Exception ex) {
                Log.e("LanviZa", "Failed to upload file " + Utils.firstLine(UploadTask.this.fileName), ex);
                recordFailure();

            }
        }

        private void recordFailure() {
            ++this.failureCount;
        }
    }

}
