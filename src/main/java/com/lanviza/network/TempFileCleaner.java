package com.lanviza.network;

import com.lanviza.network.http.SessionCallback;

import java.io.File;

/**
 * Callback that deletes the supplied files once it is invoked.
 */
public class TempFileCleaner extends SessionCallback {

	private String[] filePaths;

	public TempFileCleaner(String... fullFilePaths) {
		this.filePaths = fullFilePaths;
	}

	@Override
	public void onSessionEnd(String response) {
		super.onSessionEnd(response);

		if (filePaths == null || filePaths.length == 0) {
			return;
		}

		for (String filePath: filePaths) {
			try {
				File toDelete = new File(filePath);
				toDelete.delete();
			} catch (Exception e) {
			}
		}
	}
}
