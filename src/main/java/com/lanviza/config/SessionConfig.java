package com.lanviza.config;

import com.lanviza.util.Constants;

import java.util.Arrays;
import java.util.List;

/**
 * What a session records and when it uploads, from its options (names of util.Constants' *_OPTION values).
 */
public class SessionConfig {

	private final List<String> options;

	/**
	 * @param options option names, separated by commas
	 */
	public SessionConfig(String options) {
		this.options = Arrays.asList(options.split(","));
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
