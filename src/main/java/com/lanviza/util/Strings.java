package com.lanviza.util;

/**
 * Class names, field names and log texts used by the view tree capture.
 */
public class Strings {
	public static final String EMPTY_OVERLAY_SURFACE_CLASS = Constants.ENCODED_DOTTED_38;
	public static final String WRAPPED_HOLDER_SURFACE_CLASS = Constants.ENCODED_DOTTED_37;
	public static final String SURFACE_HOLDER_FIELD = Constants.ENCODED_WORD_19;
	public static final String SURFACE_HOLDER_WRAPPING_LOG = Constants.ENCODED_TEXT_25;
	public static final String SURFACE_HOLDER_WRAPPED_LOG = Constants.ENCODED_TEXT_26;
	public static final String EVENT_QUEUE_TYPE = Constants.ENCODED_DOTTED_42;
	public static final String BITMAP_ALLOCATION_FAILED_LOG = Constants.ENCODED_TEXT_27;
	public static final String REGION_VIEW_CLASS = Constants.ENCODED_DOTTED_40;
}
