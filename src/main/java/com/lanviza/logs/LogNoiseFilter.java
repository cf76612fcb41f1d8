package com.lanviza.logs;

import com.lanviza.LanviZa;

/**
 * Returns false for log lines that should be dropped. Tag checks run first. After them come
 * message checks that apply to every tag.
 */
public class LogNoiseFilter implements LanviZa.LogEventFilter {

    private final static String LIBC_TAG = "libc";

    private final static String DALVIK_TAG = "dalvikvm";

    private final static String MEMMALLOC_TAG = "memmalloc";

    private final static String NATIVE_CRYPTO_TAG = "NativeCrypto";

    private final static String LIBC_NETBSD_TAG = "libc-netbsd";

    private final static String SYSTEM_OUT_TAG = "System.out";

    private final static String[] DETACH_MESSAGES = { "calls detatch()" };

    private final static String[] HTTP_NOISE_MESSAGES = { "(HTTPLog)-Static: isSBSettingEnabled", "(ApacheHTTPLog):isShipBuild", "(ApacheHTTPLog):isSBSettingEnabled", "(ApacheHTTPLog):getDebugLevel", "(ApacheHTTPLog):Smart Bonding Setting is", };

    private final static String[] PROPERTY_NOISE_MESSAGES = { "propertyValue:false" };

    /**
     * tag and message are used without null checks, so both must be non-null.
     */
    @Override
    public boolean accept(String level, String tag, String message) {
        // discard all logs with dalvik tag
        if (tag.equals(DALVIK_TAG)) {
            return false;
        }

        // discard all logs with libc tag
        if (tag.equals(LIBC_TAG)) {
            return false;
        }

        // discard all logs with memmalloc tag
        if (tag.equals(MEMMALLOC_TAG)) {
            return false;
        }

        // discard all logs with native crypto tag
        if (tag.equals(NATIVE_CRYPTO_TAG)) {
            return false;
        }

        // discard all logs with the TS_DISCARD_TEST tag
        if (tag.equals("TS_DISCARD_TEST")) {
            return false;
        }

        // discard noisy System.out messages
        if (tag.equals(SYSTEM_OUT_TAG)) {
            // System.out messages are matched in three ways: exact text, then suffix, then
            // substring.
            for (String s : PROPERTY_NOISE_MESSAGES) {
                // dont log propertyValue:false
                if (message.equals(s)) {
                    return false;
                }
            }

            for (String s : DETACH_MESSAGES) {
                if (message.endsWith(s)) {
                    return false;
                }
            }

            for (String s : HTTP_NOISE_MESSAGES) {
                if (message.contains(s)) {
                    return false;
                }
            }
        }

        // noisy proxy result message
        if (message.endsWith("get result from proxy >>")) {
            return false;
        }

        // noisy debug message from Apache HTTP client
        if (message.equals("RegisterTcmMonitor from: org.apache.http.impl.conn.TcmIdleTimerMonitor")) {
            return false;
        }

        // discard getaddrinfo messages from libc-netbsd
        if (tag.equals(LIBC_NETBSD_TAG)) {
            // libc-netbsd lines are kept unless the message starts with "[getaddrinfo]:". This
            // check is last, so the checks above can still drop a libc-netbsd line.
            return !message.startsWith("[getaddrinfo]:");
        }

        return true;
    }

}
