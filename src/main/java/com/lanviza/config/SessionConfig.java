package com.lanviza.config;

import com.lanviza.util.Constants;

/**
 * What a session records and when it uploads, from its options (a list of the option names in util.Constants).
 */
public class SessionConfig {

	private final String options;

	public SessionConfig(String options) {
		this.options = options;
	}

	/** False with the data-only-wifi option: then events are uploaded on unmetered networks only. */
	public boolean isUploadAllowed() {
		return !options.contains(Constants.DATA_ONLY_WIFI_OPTION);
	}

	/** Scale from screen to screenshot coordinates; screenshots are captured at full size. */
	public float getScale() {
		return 1f;
	}

	public boolean shouldRecordClicks() {
		return options.contains(Constants.USER_INTERACTIONS_OPTION);
	}
}
