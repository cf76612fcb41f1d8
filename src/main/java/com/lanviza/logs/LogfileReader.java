package com.lanviza.logs;

import android.util.Log;

import com.lanviza.Constants;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Reads binary entries from the kernel log device. Each read() is handled as exactly one entry: a
 * 20-byte header followed by the payload.
 */
public class LogfileReader extends LogReader {

    public static final String LOG_FILE_PATH = "/dev/log/main";
    private static final int HEADER_SIZE = 20;
    private static final int BUFFER_SIZE = 4096;
    protected static final String THREAD_NAME = "lanviza-logfile-reader";

    /**
     * Indexed by the priority byte. The unused values 0 and 2 map to "V".
     */
    private static final String[] LEVEL_NAMES = new String[]{
            "V", // 0: ? (not used)
            "V", // 1: VERBOSE
            "V", // 2: ? (not used)
            "D", // 3: DEBUG
            "I", // 4: INFO
            "W", // 5: WARN
            "E", // 6: ERROR
            "A", // 7: ASSERT
    };
    private FileInputStream logStream;

    // number of log entries read
    private int readCount = 0;

    // was sink notified that reading finished, on which we need to notify exactly once
    private boolean finished = false;

    // if we read nothing, we assume the reader is stuck, and we need to stop
    private TimerTask watchdogTask = new TimerTask() {
        @Override
        public void run() {
            // readCount grows for every read, including entries from other processes. The watchdog
            // therefore acts only when nothing at all arrived in its 2 seconds.
            if (readCount == 0) {
                // did not read anything, assume something wrong happened
                Log.d(Constants.TAG, "Logfile watchdog woke up, and no logs were read");
                close();

                // no more logs at all
                try {
                    // The stream is closed here as well as in run(), because the reader thread may
                    // be blocked inside read() and never see the stop flag.
                    logStream.close();
                } catch (Throwable t) {
                    // nothing to do
                }

                // finished keeps onFinished to at most one call, whether it comes from the
                // watchdog or from the error path in run().
                if (finished) {
                    return;
                }

                finished = true;

                // notify sink that there are no more logs
                sink.onFinished();
            }
        }
    };


    public LogfileReader(LogSink sink) {
        super(sink);
        setName(THREAD_NAME);
    }

    @Override
    public void run() {
        Timer watchdog = null;
        try {
            byte[] buff = new byte[BUFFER_SIZE];
            logStream = new FileInputStream(LOG_FILE_PATH);

            watchdog = new Timer("lanviza-log-watchdog");
            // Single-shot: the check runs once, 2000 ms after the device is opened, and never
            // again.
            watchdog.schedule(watchdogTask, 2000);

            int read;
            while (!stopped) {
                if (paused) {
                    // avoid spinlock
                    Thread.sleep(1000);
                    continue;
                }

                read = logStream.read(buff);
                if (read < 0) {
                    Log.e(Constants.TAG, "Can't read from Android log file ");
                    break;
                }

                // Counted before pid filtering, so foreign entries also keep the watchdog quiet.
                readCount++;
                Entry e = parseEntry(buff, read, pid);
                if (e == null) { // Probably wasn't our pid
                    continue;
                }

                sink.onEntry(e.timestamp, e.level, e.tag, e.message);
            }

            if (logStream != null) {
                try {
                    logStream.close();
                } catch (IOException e) {
                    Log.e(Constants.TAG, "IOException", e);
                }
            }


            // A normal loop exit cancels the watchdog but does not send onFinished.
            watchdogTask.cancel();
            watchdog.cancel();

        } catch (Throwable t) {
            if (logStream != null) {
                try {
                    logStream.close();
                } catch (IOException e) {
                    Log.e(Constants.TAG, "IOException", e);
                }
            }

            if (watchdog != null) {
                watchdogTask.cancel();
                watchdog.cancel();
            }

            if (finished) {
                return;
            }

            finished = true;

            sink.onFinished();
        }

    }


    /**
     * Returns the index of the first zero byte in [from, until), or -1 if there is none.
     */
    private int findNulByte(byte[] buff, int from, int until) {
        for (int i = from; i < until; i++) {
            if (buff[i] == (byte) 0) {
                return i;
            }
        }

        return -1;
    }

    Entry parseEntry(byte[] buff, int read, int pid) {
// Android Logging System's binary format
//
// struct {
//     // header begins
//     int8_t  priority    // one of ANDROID_LOG_
//     char    tag[]       // nul terminated
//     // header ends
//
//     char    msg[]       // ends at a nul byte or at the end of the payload
// } entry;

// Entry header
//struct logger_entry {
//    __u16           len;    /* length of the payload */
//    __u16           __pad;  /* no matter what, we get 2 bytes of padding */
//    __s32           pid;    /* generating process's pid */
//    __s32           tid;    /* generating process's tid */
//    __s32           sec;    /* seconds since Epoch */
//    __s32           nsec;   /* nanoseconds */
//    char            msg[0]; /* the entry's payload */
//};
// Note: sizeof(logger_entry) == 20
//
// struct logger_entry {
//     uint16_t    len;    // length of the payload
//     uint16_t    __pad;  // no matter what, we get 2 bytes of padding
//     int32_t     pid;    // generating process's pid
//     int32_t     tid;    // generating process's tid
//     int32_t     sec;    // seconds since Epoch
//     int32_t     nsec;   // nanoseconds
//     char        msg[0]; // the entry's payload
// } __attribute((__packed__));

        Entry e = new Entry();

        // Little-endian 32-bit pid at offsets 4 to 7. For example, bytes D2 04 00 00 give 1234.
        int lpid = (buff[4] & 0xff) | ((buff[5] & 0xff) << 8) | ((buff[6] & 0xff) << 16) | ((buff[7] & 0xff) << 24);
        if (lpid != pid) {
            // Log is not ours
            return null;
        }

        e.pid = String.valueOf(lpid);
        // Seconds at offsets 12 to 15 and nanoseconds at 16 to 19 become milliseconds. For
        // example, sec = 10 and nsec = 250000000 give 10*1000 + 250 = 10250.
        e.timestamp = (buff[12] & 0xff) | ((buff[13] & 0xff) << 8) | ((buff[14] & 0xff) << 16) | ((buff[15] & 0xff) << 24);
        e.timestamp *= 1000;
        e.timestamp += ((buff[16] & 0xff) | ((buff[17] & 0xff) << 8) | ((buff[18] & 0xff) << 16) | ((buff[19] & 0xff) << 24)) / 1000000;

        int len, prio;

        // 16-bit little-endian payload length. until = 20 + len bounds both nul searches to this
        // entry's payload.
        len = (buff[0] & 0xff) | ((buff[1] & 0xff) << 8);
        int until = HEADER_SIZE + len;

        // The payload's first byte is the priority. The tag starts right after it, at offset 21.
        prio = buff[20];

        int tagFromIdx = 21;
        int tagUntilIdx = findNulByte(buff, tagFromIdx, until);
        int msgFromIdx = tagUntilIdx + 1;
        int msgUntilIdx = findNulByte(buff, msgFromIdx, until);
        if (msgUntilIdx == -1) {
            // With no nul inside the payload, the message ends at read - 1, which leaves out the
            // last byte read.
            msgUntilIdx = read - 1;
        }

        // drop a trailing newline from the message
        if (msgUntilIdx > 0 && buff[msgUntilIdx - 1] == '\n') {
            msgUntilIdx--;
        }

        // Tag and message bytes are decoded with the platform default charset.
        e.tag = new String(buff, tagFromIdx, tagUntilIdx - tagFromIdx);
        e.message = new String(buff, msgFromIdx, msgUntilIdx - msgFromIdx);

        e.level = "D";
        // Priorities above 7 fall back to "D".
        if (prio <= 7) {
            e.level = LEVEL_NAMES[prio];
        }

        return e;
    }
}
