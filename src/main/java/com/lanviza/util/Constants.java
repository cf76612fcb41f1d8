/*
 * Defines the program's public string constants, most as plain literals and the rest as values
 * that rot13 transforms while the class initializes. rot13 shifts each ASCII letter 13 places
 * within its case, so each such field holds the transformed form of its quoted text once the class
 * has loaded. The METHOD_ fields reuse several of those transformed values by reference. firstLine
 * trims a text to its first line, and StringUtils.firstLine forwards to it.
 */
package com.lanviza.util;

public class Constants {
	/**
	 * These keys are plain literals that never pass through rot13, so each value is exactly the
	 * quoted text.
	 */
	public static final String TASK_NAME_KEY = "taskName";
	public static final String PACKAGE_NAME_KEY = "packageName";
	public static final String CLASS_NAME_KEY = "className";
	public static final String ICON_KEY = "icon";
	public static final String UTIME_KEY = "utime";
	public static final String STIME_KEY = "stime";
	public static final String THREADS_KEY = "threads";
	public static final String STATE_KEY = "state";

	/**
	 * Thread names sharing one prefix; because they are compile-time constants, Java inlines them
	 * into any class that reads them, so after a change those classes must be recompiled too.
	 */
	public static final String RECORDER_THREAD_NAME = "lanviza-recorder";
	public static final String SCREENSHOT_THREAD_NAME = "lanviza-screenshot-handler";
	public static final String BACKGROUND_TIMER_THREAD_NAME = "lanviza-background-timer";
	public static final String EVENT_MANAGER_THREAD_NAME = "lanviza-event-manager";
	public static final String BACKGROUND_UPLOADER_THREAD_NAME = "lanviza-background-uploader";

	/**
	 * Option names kept as plain literals; VIDEO_WIFI_OPTION differs from VIDEO_OPTION only by its
	 * "=wifi" suffix, so a whole-string comparison treats them as separate options.
	 */
	final public static String VIDEO_OPTION = "video";
	final public static String VIDEO_WIFI_OPTION = "video=wifi";
	final public static String VIDEO_QUALITY_OPTION = "video-quality";
	final public static String VIDEO_ONLY_WIFI_OPTION = "video-only-wifi";
	final public static String DATA_ONLY_WIFI_OPTION = "data-only-wifi";
	final public static String VIDEO_FRONT_CAMERA_OPTION = "video-front-camera";
	final public static String HIDE_USER_INPUT_OPTION = "hide-user-input";
	final public static String RECORD_ON_BACKGROUND_OPTION = "record-on-background";
	final public static String VERIFY_EMAIL_OPTION = "verify-email";
	final public static String ANR_OPTION = "anr";
	final public static String USER_INTERACTIONS_OPTION = "user-interactions";
	final public static String INVALIDATE_VIEW_ON_SCREENSHOT_OPTION = "x-invalidate-view-on-screenshot";
	final public static String INVALIDATE_NATIVESCRIPT_OPTION = "x-invalidate-nativescript";
	final public static String MAX_SHAKES_OPTION = "max-shakes-allowed";
	final public static String VIEWTREE_OPTION = "viewtree";
	final public static String TEXT_ON_SCREEN_OPTION = "text-on-screen";
	final public static String DISABLE_FEEDBACK_FOOTER_OPTION = "disable-feedback-footer";

	/**
	 * Keys sharing the lanviza- prefix, kept as plain literals like the thread names above.
	 */
	final public static String STACKTRACE_KEY = "lanviza-stacktrace";
	final public static String LAST_SCREENSHOT_KEY = "lanviza-last-screenshot";
	final public static String SCREENSHOT_PARAMS_KEY = "lanviza-screenshot-params";
	final public static String LAST_VIEWNODE_KEY = "lanviza-last-viewnode";
	final public static String FEEDBACK_KEY = "lanviza-feedback";
	final public static String EVENTS_KEY = "lanviza-events";

	/**
	 * FAIL_VALUE and OK_VALUE are value strings listed beside these keys, not keys themselves.
	 */
	final public static String DOWNLOAD_URL_KEY = "downloadUrl";
	final public static String UPGRADE_URL_KEY = "upgradeUrl";
	final public static String APP_NAME_KEY = "appName";
	final public static String NEW_VERSION_KEY = "newVersion";
	final public static String CODE_KEY = "code";
	final public static String FAIL_VALUE = "fail";
	final public static String OK_VALUE = "ok";
	final public static String IS_UPGRADE_MANDATORY_KEY = "isUpgradeMandatory";

	/**
	 * Metric names mixed with a few option names (RECORD_AUDIO_OPTION, ANONYMOUS_OPTION,
	 * SHAKE_OPTION, SCREENSHOT_INTERVAL_OPTION); all are plain literals, whatever their suffix.
	 */
	final public static String CPU_METRIC = "cpu";
	final public static String GPS_METRIC = "gps";
	final public static String WIFI_METRIC = "wifi";
	final public static String LOGCAT_METRIC = "logcat";
	final public static String SESSION_LENGTH_METRIC = "session-length";
	final public static String NETWORK_METRIC = "network";
	final public static String BATTERY_METRIC = "battery";
	final public static String MEMORY_METRIC = "memory";
	final public static String MIC_METRIC = "mic";
	final public static String RECORD_AUDIO_OPTION = "record-audio";
	final public static String ANONYMOUS_OPTION = "anonymous";
	final public static String PHONE_SIGNAL_METRIC = "phone-signal";
	final public static String SHAKE_OPTION = "shake";
	final public static String SCREENSHOT_INTERVAL_OPTION = "screenshot-interval";

	// The following values are stored rot13-encoded and decoded when the class loads
	final public static String ENCODED_WORD_1 = rot13("erfbyirqVagragNpgvivgvrf");
	/**
	 * Each rot13 call runs during static initialization in declaration order; the resulting fields
	 * are not compile-time constants, so, unlike the literals above, other classes read them from
	 * this class at run time instead of inlining them.
	 */
	final public static String ENCODED_WORD_2 = rot13("vagragPngrtbel");
	final public static String ENCODED_WORD_3 = rot13("vagragRkgen");

	/**
	 * rot13 leaves dots and digits untouched and changes only letters, so rot13("ab.cd") yields
	 * "no.pq" and the dotted layout survives the shift.
	 */
	final public static String ENCODED_DOTTED_1 = rot13("grfgsnvel.frffvba.nqqRiragf");
	final public static String ENCODED_DOTTED_2 = rot13("grfgsnvel.frffvba.nqqFperrafubg");
	final public static String ENCODED_DOTTED_3 = rot13("grfgsnvel.frffvba.nqqOhvyqVasb");
	final public static String ENCODED_DOTTED_4 = rot13("grfgsnvel.frffvba.nqqNhqvbErpbeqvat");
	final public static String ENCODED_DOTTED_5 = rot13("grfgsnvel.frffvba.nqqPenfuErcbeg");
	final public static String ENCODED_DOTTED_6 = rot13("grfgsnvel.frffvba.nqqHfreSrrqonpx");
	final public static String ENCODED_DOTTED_7 = rot13("grfgsnvel.frffvba.nqqNabalzbhfHfreSrrqonpx");
	final public static String ENCODED_DOTTED_8 = rot13("grfgsnvel.frffvba.fgnegFrffvba");
	final public static String ENCODED_DOTTED_9 = rot13("grfgsnvel.frffvba.erfhzrFrffvba");
	final public static String ENCODED_DOTTED_10 = rot13("grfgsnvel.frffvba.frgHfreQngn");
	final public static String ENCODED_DOTTED_11 = rot13("grfgsnvel.frffvba.nqqNabalzbhfPenfu");
	final public static String ENCODED_DOTTED_12 = rot13("grfgsnvel.frffvba.pybfrCerivbhfFrffvba");
	final public static String ENCODED_DOTTED_13 = rot13("grfgsnvel.frffvba.nggnpuSvyr");
	final public static String ENCODED_DOTTED_14 = rot13("grfgsnvel.frffvba.trgQvfgevohgvbaFgnghf");

	// Names of the server's methods, sent as the "method" parameter
	public static final String METHOD_SESSION_DATA = ENCODED_DOTTED_1;
	/**
	 * These aliases read fields declared earlier; Java rejects a static initializer that names a
	 * later static field by its simple name, so the ENCODED_DOTTED_ block must stay above this
	 * one. METHOD_SESSION_DATA and METHOD_EVENTS hold the same string, as do METHOD_SCREENSHOT and
	 * METHOD_METADATA, so neither pair can be told apart by value.
	 */
	public static final String METHOD_EVENTS = ENCODED_DOTTED_1;
	public static final String METHOD_SCREENSHOT = ENCODED_DOTTED_2;
	public static final String METHOD_METADATA = ENCODED_DOTTED_2;
	public static final String METHOD_DEVICE_INFO = ENCODED_DOTTED_3;
	public static final String METHOD_CRASH_REPORT = ENCODED_DOTTED_5;
	public static final String METHOD_FEEDBACK = ENCODED_DOTTED_6;
	public static final String METHOD_ANONYMOUS_FEEDBACK = ENCODED_DOTTED_7;
	public static final String METHOD_TIMED_REQUEST = ENCODED_DOTTED_8;
	public static final String METHOD_UPLOAD = ENCODED_DOTTED_10;
	public static final String METHOD_LOG = ENCODED_DOTTED_11;
	public static final String METHOD_SESSION_END = ENCODED_DOTTED_12;
	public static final String METHOD_FILE = ENCODED_DOTTED_13;
	public static final String METHOD_CHECK = ENCODED_DOTTED_14;

	/**
	 * Spaces, slashes and hyphens pass through rot13 unchanged, so only the letters of these
	 * values differ from their literals.
	 */
	final public static String ENCODED_TEXT_1 = rot13("/flfgrz/ova/ybtpng -i hfrp");
	final public static String ENCODED_TEXT_2 = rot13("/flfgrz/ova/ybtpng -i gvzr");
	final public static String ENCODED_TEXT_3 = rot13("flfgrz/ova/ybtpng --uryc");
	final public static String ENCODED_WORD_4 = rot13("ABGVPR");

	final public static String ENCODED_TEXT_4 = rot13("Guvf ohvyq unf rkcverq.");

	final public static String ENCODED_TEXT_5 = rot13("Hcqngr Erdhverq");
	final public static String ENCODED_TEXT_6 = rot13("Guvf irefvba unf rkcverq. Cyrnfr hcqngr lbhe ncc abj.");
	final public static String ENCODED_WORD_5 = rot13("Rkvg");

	/**
	 * The field right after this one is assigned its literal directly, so its value is the quoted
	 * text as written, unlike the rot13 fields around it.
	 */
	final public static String ENCODED_DOTTED_15 = rot13("pbz.grfgsnvel.grezfNccebirq");
	// Kept in encoded form, not passed through rot13
	final public static String ENCODED_DOTTED_16 = "pbz.grfgsnvel.srrqonpxErcbegreRznvy";
	final public static String ENCODED_TEXT_7 = rot13("Fubjvat ohvyq rkcverq qvnybt");
	final public static String ENCODED_TEXT_8 = rot13("Fubjvat hctnqr erdhverq qvnybt");
	final public static String ENCODED_TEXT_9 = rot13("Pbhyqa'g pnyy znva npgvivgl");
	final public static String ENCODED_WORD_6 = rot13("Srrqonpx");
	final public static String ENCODED_TEXT_10 = rot13("Jbhyq lbh yvxr gb cebivqr srrqonpx ?");

	final public static String ENCODED_DOTTED_17 = rot13("pbz.grfgsnvel.vagrag.rkgen.gvzrfgnzc");
	final public static String ENCODED_DOTTED_18 = rot13("pbz.grfgsnvel.vagrag.rkgen.hgpgvzrfgnzc");
	final public static String ENCODED_DOTTED_19 = rot13("pbz.grfgsnvel.vagrag.rkgen.srrqonpxBcgvbaf");
	// Plain text passed through rot13, so the resulting value is the encoded form
	final public static String DISABLE_FOOTER_EXTRA = rot13("com.lanviza.intent.extra.disableFooter");
	/**
	 * rot13 is its own inverse, so calling rot13 on DISABLE_FOOTER_EXTRA gives back the readable
	 * quoted text, while every neighbouring field works the other way round.
	 */
	final public static String ENCODED_DOTTED_20 = rot13("pbz.grfgsnvel.vagrag.rkgen.nggevohgrf");
	final public static String ENCODED_DOTTED_21 = rot13("pbz.grfgsnvel.vagrag.rkgen.frffvbaGbxra");
	final public static String ENCODED_DOTTED_22 = rot13("pbz.grfgsnvel.vagrag.rkgen.hfreVq");
	final public static String ENCODED_DOTTED_23 = rot13("pbz.grfgsnvel.vagrag.rkgen.freireRaqcbvag");
	final public static String ENCODED_DOTTED_24 = rot13("pbz.grfgsnvel.vagrag.rkgen.fperraAnzr");
	final public static String ENCODED_DOTTED_25 = rot13("pbz.grfgsnvel.vagrag.rkgen.fperrafubgOvgznc");
	final public static String ENCODED_DOTTED_26 = rot13("pbz.grfgsnvel.vagrag.rkgen.srrqonpxOhaqyrVq");
	final public static String ENCODED_DOTTED_27 = rot13("pbz.grfgsnvel.vagrag.rkgen.erfgPyvrag");
	final public static String ENCODED_DOTTED_28 = rot13("pbz.grfgsnvel.vagrag.rkgen.nccGbxra");
	final public static String ENCODED_DOTTED_29 = rot13("pbz.grfgsnvel.vagrag.rkgen.ohaqyr.irefvba");
	final public static String ENCODED_DOTTED_30 = rot13("pbz.grfgsnvel.vagrag.rkgen.ohaqyr.fubegIrefvba");
	final public static String ENCODED_DOTTED_31 = rot13("pbz.grfgsnvel.vagrag.rkgen.ohaqyr.qvfcynlAnzr");
	final public static String ENCODED_DOTTED_32 = rot13("pbz.grfgsnvel.vagrag.rkgen.ohaqyr.vqragvsvre");
	final public static String ENCODED_DOTTED_33 = rot13("pbz.grfgsnvel.vagrag.rkgen.grfgreVq");
	final public static String ENCODED_DOTTED_34 = rot13("pbz.grfgsnvel.vagrag.rkgen.qrivprQngn");
	final public static String ENCODED_DOTTED_35 = rot13("pbz.grfgsnvel.vagrag.rkgen.cyngsbez");
	final public static String ENCODED_DOTTED_36 = rot13("pbz.grfgsnvel.vagrag.rkgen.svyrfQveCngu");
	final public static String ENCODED_TEXT_11 = rot13("Fubjvat Cebivqr-Srrqonpx qvnybt");
	final public static String ENCODED_TEXT_12 = rot13("Fubjvat Cebivqr-Srrqonpx npgvivgl");
	final public static String ENCODED_TEXT_13 = rot13("Srrqonpx frag fhpprffshyyl");
	final public static String ENCODED_TEXT_14 = rot13("Srrqonpx qryvirel snvyrq");
	final public static String ENCODED_TEXT_15 = rot13("Srrqonpx pnapryyrq");
	final public static String ENCODED_DOTTED_37 = rot13("pbz.nqbor.nve.NVEJvaqbjFhesnprIvrj");
	final public static String ENCODED_DOTTED_38 = rot13("pbz.nafpn.pbeban.bcraty.PbebanTYFhesnprIvrj");
	final public static String ENCODED_TEXT_16 = rot13("Bayl bar nppbhag ba qrivpr, fryrpgvat nhgbzngvpnyyl");
	final public static String ENCODED_TEXT_17 = rot13("Pnhtug bhg bs zrzbel reebe va fraqFperrafubg");
	final public static String ENCODED_WORD_7 = rot13("gbxra");
	final public static String ENCODED_WORD_8 = rot13("fgnegGvzr");
	final public static String ENCODED_WORD_9 = rot13("senzrjbexf");
	final public static String ENCODED_WORD_10 = rot13("qrivprQngn");
	final public static String ENCODED_WORD_11 = rot13("vafgnyyreCnpxntrAnzr");
	final public static String ENCODED_WORD_12 = rot13("ntragIrefvba");
	final public static String ENCODED_WORD_13 = rot13("irefvba");
	final public static String ENCODED_TEXT_18 = rot13("Oynpx fperrafubg, vtabevat..");
	final public static String ENCODED_TEXT_19 = rot13("Fraqvat fperrafubg sbe npgvivgl: ");
	final public static String ENCODED_WORD_14 = rot13("npgvivglAnzr");
	final public static String ENCODED_WORD_15 = rot13("sebzNpgvivgl");
	final public static String ENCODED_WORD_16 = rot13("vagragGlcr");
	final public static String ENCODED_WORD_17 = rot13("vagragNpgvba");
	final public static String ENCODED_WORD_18 = rot13("erdhrfgPbqr");
	/**
	 * The colon, slash, semicolon and comma in this value keep their positions; only the letters
	 * are rotated.
	 */
	final public static String ENCODED_TEXT_20 = rot13("qngn:vzntr/cat;onfr64,");
	final public static String ENCODED_TEXT_21 = rot13("Jung vf lbhe r-znvy ?");
	final public static String ENCODED_TEXT_22 = rot13("Nqq na r-znvy");
	final public static String ENCODED_DOTTED_39 = rot13(".grfgsnvel.perqf");
	final public static String ENCODED_TEXT_23 = rot13("Na reebe bppheerq, cyrnfr gel ntnva yngre.");
	final public static String ENCODED_TEXT_24 = rot13("Pbhyq abg pbaarpg gb freire. Cyrnfr znxr fher argjbex vf ninvynoyr naq gel ntnva.");
	final public static String ENCODED_DOTTED_40 = rot13("pbz.tbbtyr.nqf.NqIvrj");
	final public static String ENCODED_DOTTED_41 = rot13("pbz.havgl3q.cynlre.HavglCynlre");
	final public static String ENCODED_DOTTED_42 = rot13("wnin.hgvy.pbapheerag.PbapheeragYvaxrqDhrhr");
	final public static String ENCODED_WORD_19 = rot13("zFhesnprUbyqre");
	final public static String ENCODED_TEXT_25 = rot13("Pbairegvat zFhesnprUbyqre gb bhe bja pynff sbe gur svefg gvzr");
	final public static String ENCODED_TEXT_26 = rot13("NveJvaqbjFhesnprIvrj vf abj cngpurq: ");
	final public static String ENCODED_TEXT_27 = rot13("Pbhyq abg nyybpngr fperrafubg ovgznc, bhg bs zrzbel reebe");
	private static final String ENCODED_TEXT_28 = rot13("** Uryyb unkk0e! Guvf vf na rnfgre rtt, lbh ebpx! **");

	/**
	 * A null body yields the literal "(null)" instead of throwing, and a body without '\n' comes
	 * back whole: "a\nb" gives "a" and "ab" gives "ab". A carriage return before the newline is
	 * kept, so "a\r\nb" gives "a\r".
	 */
	public static String firstLine(String body) {
		if (body == null) {
			return "(null)";
		}
		int index = body.indexOf("\n");
		if (index == -1) {
			return body;
		} else {
			return body.substring(0, index);
		}
	}

	final public static String ENCODED_DOTTED_43 = rot13("grfgsnvel.erqverpg.hey");
	final public static String ENCODED_DOTTED_44 = rot13("grfgsnvel.erqverpg.rkcvengvba");

	public static final String ENCODED_WORD_20 = rot13("ybpngvba");
	public static final String ENCODED_WORD_21 = rot13("rkcvengvba");

	final public static String VIEW_TREE_DRAW_ERROR = "Exception while drawing view tree";

	/**
	 * Like the other plain literals, this action string is a compile-time constant, unlike the
	 * rot13 fields.
	 */
	public static final String BUILD_EXPIRED_ACTION = "com.lanviza.buildExpired";

	/**
	 * Rotates each ASCII letter 13 places within its own case and leaves digits, punctuation,
	 * spaces and non-ASCII characters as they are, so applying it twice restores the input. A null
	 * argument throws NullPointerException, which inside a static initializer stops the class from
	 * loading with ExceptionInInitializerError.
	 */
	static String rot13(String in) {
		StringBuilder out = new StringBuilder(in.length());
		for (int i = 0; i < in.length(); i++) {
			char c = in.charAt(i);
			// a-m move forward and n-z move back, so the result stays in the alphabet: 'c' (0x63)
			// becomes 'p' (0x70) and 'p' becomes 'c'. The compound assignment on a char narrows
			// implicitly, so no cast is needed.
			if (c >= 'a' && c <= 'm')
				c += 13;
			else if (c >= 'A' && c <= 'M')
				c += 13;
			else if (c >= 'n' && c <= 'z')
				c -= 13;
			else if (c >= 'N' && c <= 'Z')
				c -= 13;
			out.append(c);
		}
		return out.toString();
	}

}
