package com.norrizo.client.menu.settings;

/**
 * Called when a backup or restore process ends, whatever its result.
 */
public interface ProcessDoneListener {
    void onDone();
}
