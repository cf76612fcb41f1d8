/*
 * Holds app-wide state and helpers shared by the UI and network code: timeouts, ports, preference
 * keys and message constants, plus static singletons for the context, connection manager, current
 * central unit, user, CU data and Gson. init must run first with a Context. It wires that context
 * into the broadcast, connection and server managers, and fills the localized day and backlight
 * strings that other helpers read. updateCuData replaces cuData with each fresh CU response,
 * carrying zone collapse flags across and keeping currentCentralUnit in step. The image helpers
 * find numbered icon drawables by name and overlay dimmer or socket badges, while the progress,
 * toast and trace helpers move onto an activity's UI thread before touching views.
 */
package com.norrizo.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.vallerix.logger.OrLogger;
import com.norrizo.client.cuInterface.connection.CuConnectionManager;
import com.norrizo.client.menu.places.CentralUnitLocal;
import com.norrizo.client.network.BroadcastManager;
import com.norrizo.client.network.OKServerNetworkManager;
import com.norrizo.client.splash.SplashWelcomeActivity;
import com.norrizo.client.thermostat.Thermostat;
import com.norrizo.client.widgets.CustomProgressDialog;
import com.norrizo.client.widgets.DraggedItem;
import com.norrizo.client.wizards.model.SwitchIcon;
import com.norrizo.data.CuData;
import com.norrizo.data.EndUnitType;
import com.norrizo.data.RemoteConnectionType;
import com.norrizo.data.NorriZoPlace;
import com.norrizo.data.NorriZoZone;
import com.norrizo.data.UnitItem;
import com.norrizo.data.users.NorriZoUser;
import com.norrizo.utils.GraphicTools;

import java.text.SimpleDateFormat;

/**
 * Global variables and methods used by different ui and network components. <br>
 * Also used for calculating formulas and other common tasks.
 */
public class Globals {
	// this is the technician version flag
	public static boolean DEBUG_TECH = "oneswitch".equals("technician");

	public static final int DEFAULT_HTTP_PORT = 80;
	public static final int DEFAULT_HTTPS_PORT = 443;
	public static final int DEFAULT_HTTPS_INTERNAL_PORT = 8443;
	public static final int DEFAULT_TCPS_PORT = 23789;
	public static final int DEFAULT_TCPS_EXTERNAL_PORT = 23567; // default same port on external router
	public static final int DEFAULT_TCP_SWITCH_PORT = 0;

	public static final int CLIENT_NORMAL_PORT = 8872;
	public static final int CLIENT_CANCEL_PORT = 8873;

	public static final int SSL_HANDSHAKE_TIMEOUT = 10000;
	public static final int DEFAULT_CONNECTION_TIMEOUT = 5000;
	public static final int CONNECTION_TIME = 10000; // 10 sec
    public static final int CONNECTION_TIMEOUT = 10000; // 10 sec
    public static final int HANDSHAKE_TIMEOUT = 5000;// 5 sec

    /**
     * Length of the CU_NAME_FIELD_NAME marker, so a parser can skip past the key and opening quote
     * to the value's first character; it is computed from its own copy of the literal, so both
     * must change together.
     */
    public static final int CU_NAME_FIELD_LEN = "\"name\":\"".length();
    /**
     * Same idea as CU_NAME_FIELD_LEN, measured on its own copy of the CU_VERSION_FIELD_NAME
     * literal.
     */
    public static final int CU_VERSION_FIELD_LEN = "\"CUVersion\":\"".length();

	public static final int MILLISECONDS_IN_MINUTE = 60000;

	public final static String CU_NAME_FIELD_NAME = "\"name\":\"";

	public final static String CU_VERSION_FIELD_NAME = "\"CUVersion\":\"";

	public static final String TWO_WAY_ZONE_NAME = "Two Way Zone";

	public static final int FIND_TIMEOUT = 1000 * 4;

	public static final int FIND_SOCKET_TIMEOUT = 200;


	public static final String FORMAT = "UTF-8";

	public static final int MAX_RECEIVE_PACKET_LENGTH = 100000;

	public static final int MAX_TYPE_VALUE = 256;

	public static final int SERVER_CONNECTION_TIMEOUT = 1000 * 30;

	public static final int SERVER_COMMAND_TIMEOUT = 1000 * 5;

	public static final int DEFAULT_COMMAND_TIMEOUT = 1000 * 10;

	public static final int LEARN_NEW_IR_COMMAND_TIMEOUT = 1000 * 32;

	// used to determine when to start the progress dialog
	public static final int DELAY_BEFORE_SHOW_PROGRESS = 3000;

	// time to wait between after release touch inside any grid element, till it
	// start refresh with server
	public static final int REFRESH_CU_ACTION_DELAY = 2000;

	// time to wait between each refresh from server
	public static final int REFRESH_CU_DATA_INTERVAL = 3000;

	/**
	 * Counted in seconds, unlike the millisecond timeouts around it.
	 */
	public static final int CU_RESTART_TIME = 90; // 1.5 minutes

	public static final int REGISTERING_TIME = 50000;

	public static final String CREATE_CONNECTION_COMMAND = "CreateConnection\n";

	public static final String LOCATE_SERVICE_COMMAND = "GetAddress\n";

	public static final String LOCATE_SERVICE_PATH = "/Services/CuFinder";

	public static final int ATTACH_TIMEOUT = 1000 * 35;

	public static final int ATTACH_RETRY_TIMEOUT = 25000;

	public static final int ATTACH_RETRIES = 2;

	public static final int MAX_CONCURRENT_COMMANDS = 2;

	public static final int MAX_BUSY_TIME = 5000;

	public static final int TCP_SWITCH_RECONNECT_TIMEOUT = 1000 * 15; // 15s

	/**
	 * 1000 * 60 * 4 = 240000 ms, i.e. four minutes.
	 */
	public static final int TCPS_MAX_IDLE_TIME = 1000 * 60 * 4;

	/**
	 * 1000 * 60 * 2 = 120000 ms, i.e. two minutes.
	 */
	public static final int MAX_ALLOWED_TIME_DIFF = 1000 * 60 * 2; // max
																	// allowed
																	// time diff
																	// between
																	// app and CU

	public static final String PREF_TMP_STORAGE_NAME = "com.norrizo.client.TMP";
	public static final String PREF_TERMS_STORAGE_NAME = "com.norrizo.client.TERMS";

	public static final String PREF_TERMS_AGREE = "com.norrizo.client.AGREE";

	public static final String PREF_HIDE_DEMO_MODE = "com.norrizo.client.HIDEDEMOMODE";
	
	public static final String PREF_AFTER_RESET_FLAG = "AFTER_RESET";
	public static final String PREF_SELECTED_CU_IP = "selected_cu_ip";

	public static final String EXTRA_SOURCE = "sb-source";
	public static final String EXTRA_PARAM = "sb-param";
	public static final String EXTRA_STRING = "sb-string";

	public static final String RESTORE_CU_MESSAGE = "restore";
	public static final String SYNC_TIME_MESSAGE = "sync_time";
	public static final String FORMAT_CU_MESSAGE = "format";
	
	/**
	 * Ends in a colon, so it reads as a key prefix rather than a whole message like the three
	 * constants above it.
	 */
	public static final String DEFINE_PIN_CODE_MESSAGE = "new_pin_code:";

	public static final String LOCAL_BROADCAST_RECEIVER_ID = "norrizo-local-broadcast-messages";

	/**
	 * Alias of DEFAULT_HTTPS_INTERNAL_PORT (8443), so changing that constant moves this one too.
	 */
	public static final int SERVER_PORT = DEFAULT_HTTPS_INTERNAL_PORT;

	// RSSI values
	public static int RSSI_GOOD_SIGNAL_LEVEL = 150;
	/**
	 * These thresholds are not final, so other code may reassign them at runtime.
	 */
	public static int RSSI_NORMAL_SIGNAL_LEVEL = 120;
	public static int RSSI_BAD_SIGNAL_LEVEL = 100;

	public static final String SERVER_DOMAIN = "remote.example:8443";

	public static final int NETWORK_ERRORS_COUNT_FOR_CONNECTION_ERROR = 3;

	public static final int TCPS_ERRORS_COUNT_FOR_RECONNECT = 2;

	public static final int STATISTICS_TIMEOUT = 50000;

	/**
	 * After Java escaping this holds seven characters: square brackets, braces, backslash, forward
	 * slash and a double quote.
	 */
	public static String INVALID_USER_INPUT = "[]{}\\/\"";

	public static final double BOILER_VALUE_FACTOR = 3.0;
	public static final String ACCESS_FORBIDDEN_MESSAGE = "Error:Forbidden";

	/**
	 * Highest icon number; getDrawableResourceID maps any index outside 1..57 to 1.
	 */
	public static final int ICONS_NUMBER = 57;

		/**
		 * Null until init runs; updateCuData, the text helpers and the manager setters below all
		 * depend on it.
		 */
		public static Context appContext = null;
	public static String PIN_CODE = "1234";
	
	/**
	 * Created only in init; restartApp calls stop on it with no null check.
	 */
	public static CuConnectionManager connectionManager;
	
	/**
	 * Filled lazily by updateCuData from the first response that carries a place, when nothing was
	 * set before.
	 */
	public static CentralUnitLocal currentCentralUnit;
	
	public static NorriZoUser currentUser;
	
	public static int densityDpi = 120;

	public static final int GENERATE_CERTIFICATE_TIME = 1000 * 10;
	
	public static final int REGISTRATION_DEVICE_TIMEOUT = 1000 * 60 * 2;
	
	public final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy HH:mm");
	
	public static Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
	public static CuData cuData = new CuData(); // we need this not null since we may use it in different activities which does not required to be updated by the CU.
	/**
	 * Both managers start without a context; init supplies the real one through setContext.
	 */
	public static BroadcastManager broadcastManager = new BroadcastManager(null);
	public static OKServerNetworkManager serverNetworkManager = new OKServerNetworkManager(null);
	public static String[] repeatersList = null;

	/**
	 * Run once, early, with the application context. The day-name and backlight arrays below are
	 * read by getDayName and by UI code, so they are empty or English until this runs.
	 */
	public static void init(Context context) {
		appContext = context;
		broadcastManager.setContext(appContext);
		connectionManager = new CuConnectionManager();
		connectionManager.setContext(appContext);
		serverNetworkManager.setContext(context);

		everyDayString = context.getString(R.string.everyDay);
		// Eight entries: indexes 0 to 6 take the dayMedium0..6 strings and index 7 takes a
		// separate resource. getDayName accepts exactly this range.
		dayNames = new String[8];
		dayNames[0] = context.getString(R.string.dayMedium0);
		dayNames[1] = context.getString(R.string.dayMedium1);
		dayNames[2] = context.getString(R.string.dayMedium2);
		dayNames[3] = context.getString(R.string.dayMedium3);
		dayNames[4] = context.getString(R.string.dayMedium4);
		dayNames[5] = context.getString(R.string.dayMedium5);
		dayNames[6] = context.getString(R.string.dayMedium6);
		dayNames[7] = context.getString(R.string.dayMediumh);
		
		// Overwrites the English defaults in place, keeping the same order as BACKLIGHT_LEVEL and
		// BACKLIGHT_ICONS.
		BACKLIGHT_STRINGS[0] = context.getString(R.string.level_high);
		BACKLIGHT_STRINGS[1] = context.getString(R.string.level_medim);
		BACKLIGHT_STRINGS[2] = context.getString(R.string.level_low);
		BACKLIGHT_STRINGS[3] = context.getString(R.string.level_off);
	}

	/**
	 * Sleeps the calling thread; an interrupt ends the sleep early and is only logged, so the
	 * method returns normally either way.
	 */
	public static void wait(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Log.d("wait", "Waked!");
		} catch (Exception e) {
			Log.e("wait", "Exception", e);
		}
	}

	/**
	 * Returns null when cuData is null instead of throwing.
	 */
	public static UnitItem getUnitItem(int type, int id) {
		return cuData != null ? cuData.getUnitItem(type, id) : null;
	}

	public static void updateUnitItem(UnitItem item) {
		if (cuData != null) {
			cuData.updateItemsHash(item);
		}
	}

	/**
	 * Builds a resource name such as icons_on_12 and looks up its id. Example: icon 60 with on
	 * false is reset to 1 and resolves icons_off_1. getDrawable confirms the id exists, because a
	 * missing name yields id 0 and that lookup throws; the exception is logged and null is
	 * returned.
	 */
	public static Integer getDrawableResourceID(Context context, int icon, boolean on) {

		try {
			if (icon < 1 || icon > ICONS_NUMBER) {
				icon = 1;
			}
			int id = context.getResources().getIdentifier("icons_" + (on ? "on" : "off") + "_" + icon, "drawable", context.getPackageName());
			if (context.getResources().getDrawable(id) != null) {
				return id;
			}
		} catch (Exception e) { OrLogger.exception(e); }

		return null;
	}

	/**
	 * Reads the configured and hardware kinds from the item itself. The configured DIMMER case is
	 * checked first, so a dimmer always gets the dimmer overlay, grey when off. Only plain SOCKET
	 * hardware gets the socket overlay, and icons 25 and 30 are drawn on their own. A null id from
	 * getDrawableResourceID fails on unboxing, and the catch turns that into a null result.
	 */
	public static Bitmap getImageBySwitchTypeUnreachable(Context context, UnitItem item, boolean on) {
		try {
			Bitmap result = null;
			Bitmap images[] = new Bitmap[2];
			images[0] = BitmapFactory.decodeResource(context.getResources(), getDrawableResourceID(context, item.iconIndex, on));
			if (item.getConfiguredType() == EndUnitType.ConfiguredType.DIMMER) {
				if (on) {
					images[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.dimmer_on);
				} else {
					images[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.dimmer_off_grey);
				}
				result = GraphicTools.mergeTwoImagesForDimmer(images);
			} else if (item.getHardwareType() == EndUnitType.HardwareType.SOCKET) {

				if (item.iconIndex == 25 || item.iconIndex == 30) {
					result = images[0];
				} else {
					if (on) {
						images[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.socket_on);
					} else {
						images[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.socket_off);
					}
					result = GraphicTools.mergeTwoImagesForSocket(images);
				}
			} else {
				result = images[0];
			}
			return result;
		} catch (Exception e) { OrLogger.exception(e); }
		return null;
	}


	/**
	 * Delegates using the item's numeric type and icon index; any failure, including a null item,
	 * is logged and gives null.
	 */
	public static Bitmap getImageBySwitchType(Context context, UnitItem item, boolean on) {
		try {
			return getImageBySwitchType(context, item.type, item.iconIndex, on);
		} catch (Exception e) { OrLogger.exception(e); }
		return null;
	}

	public static Bitmap getImageBySwitchType(Context context, int type, int iconIndex, boolean on) {
		try {
			Bitmap result = null;

			// The numeric type maps to an enum that carries both a hardware kind and a configured
			// kind. Because DIMMER is tested before the socket kinds, a dimmer on socket hardware
			// gets the dimmer overlay.
			EndUnitType.HardwareType unItemType = EndUnitType.getEnumFromValue(type).getHardwareType();
			EndUnitType.ConfiguredType configuredType = EndUnitType.getEnumFromValue(type).getConfiguredType();

			Bitmap images[] = new Bitmap[2];

			// 1st part of image
			images[0] = BitmapFactory.decodeResource(context.getResources(), getDrawableResourceID(context, iconIndex, on));

			// 2nd part should be merged with the first part depends on the on\off
			if (configuredType == EndUnitType.ConfiguredType.DIMMER) {
				if (on) {
					images[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.dimmer_on);
				} else {
					images[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.dimmer_off_grey);
				}
				result = GraphicTools.mergeTwoImagesForDimmer(images);
			} else if (unItemType == EndUnitType.HardwareType.SOCKET || unItemType == EndUnitType.HardwareType.SOCKET_IR) {

				// SwitchIcon decides which socket icons are already complete and skip the merged
				// socket badge; SOCKET_IR is treated like SOCKET here.
				if (SwitchIcon.isSinglePartSocketIcon(iconIndex)) {
					result = images[0];
				} else {
					if (on) {
						images[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.socket_on);
					} else {
						images[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.socket_off);
					}
					result = GraphicTools.mergeTwoImagesForSocket(images);
				}
			} else {
				result = images[0];
			}
			return result;

		} catch (Exception e) { OrLogger.exception(e); }

		return null;
	}
	

	public static String[] dayNames = null;
	public static String everyDayString = null;
	/**
	 * Valid for 0..7 after init has filled dayNames. Values of 8 or more return an empty string,
	 * while a negative value is outside the array and throws.
	 */
	public static String getDayName(int dayOfWeek){
		if(dayOfWeek < 8)
			return dayNames[dayOfWeek];
		else
			return "";
	}
	
	public static DraggedItem draggedItem = null;
	
	/**
	 * These three arrays are parallel: index 0 is high, 1 medium, 2 low and 3 off.
	 */
	public static int[] BACKLIGHT_LEVEL = { 8, 4, 1, 0 };
	public static int[] BACKLIGHT_ICONS = { R.drawable.level_high, R.drawable.level_medium, R.drawable.level_low, R.drawable.level_off };
	public static String[] BACKLIGHT_STRINGS = { "High", "Medium", "Low", "OFF" };

	
	/**
	 * Maps a raw level to an array index using the thresholds 8, 4, 1 and 0. Examples: 0 gives 3;
	 * 1 gives 2; 2 to 4 give 1; 5, 8, anything above 8 and any negative value fall through to 0.
	 */
	public static int backlightValueToIndex(int backlightValue) {
		if (backlightValue == Globals.BACKLIGHT_LEVEL[3]) {
			return 3;
		} else if (backlightValue > Globals.BACKLIGHT_LEVEL[3] && backlightValue <= Globals.BACKLIGHT_LEVEL[2]) {
			return 2;
		} else if (backlightValue > Globals.BACKLIGHT_LEVEL[2] && backlightValue <= Globals.BACKLIGHT_LEVEL[1]) {
			return 1;
		} else {
			return 0;
		}
	}
	
	/**
	 * While no place is loaded, any non-null response is adopted as is. After that, a response
	 * without a place is ignored. For each current zone, the collapsed flag is reloaded from its
	 * per-unit, per-zone preferences and copied to the same-named zone in the response before the
	 * response replaces cuData.
	 */
	public static void updateCuData(CuData response) {
		if (cuData.place == null) {
			if (response != null)
				cuData = response;
		}
		else if (response != null && response.place != null) {
			NorriZoPlace place = cuData.place;
			for (int i = 0; i < place.zones.size(); i++) {
				NorriZoZone zone = place.zones.elementAt(i);
				NorriZoZone zone1 = response.getZoneByName(zone.name);
				if (Globals.currentCentralUnit != null) {
					// The preference file name joins the unit's mac, the text ZoneView and the
					// zone id, so each unit and zone keeps its own flag; appContext must already
					// be set.
					SharedPreferences prefs = appContext.getSharedPreferences(Globals.currentCentralUnit.mac + "ZoneView" + zone.id, Context.MODE_PRIVATE);
					zone.isClosed = prefs.getBoolean("zone.isClosed", false);
				}
				if (zone1 != null) {
					zone1.isClosed = zone.isClosed;
				}
			}
			cuData = response;
			// The PIN follows whatever the latest response reports.
			PIN_CODE = response.pin;
			if (currentCentralUnit != null) {
				// When the reported port differs, the unit is refreshed with false and then
				// persisted through addOrUpdatePlace. The address it held before the refresh is
				// put back afterwards.
				if(currentCentralUnit.port != cuData.port) {
					String ip = currentCentralUnit.CUIP;
					currentCentralUnit.updateWithCentralUnitInfo(cuData, false);
					currentCentralUnit.CUIP = ip;
					NorriZoApp.app.addOrUpdatePlace(currentCentralUnit);
				} else {
					currentCentralUnit.updateWithCentralUnitInfo(cuData, true);					
				}
			} else {
				currentCentralUnit = new CentralUnitLocal(cuData);
			}
		}
	}
	
	/**
	 * Example: -330 sets positive to false and becomes 330, which splits into 5 hours and 30
	 * minutes and gives GMT-05:30; 0 gives GMT+00:00.
	 */
	public static String formatTimeZone(int timeInMinutes) {
		boolean positive = true;
		if (timeInMinutes < 0) {
			timeInMinutes = -timeInMinutes;
			positive = false;
		}
		int hours = timeInMinutes / 60;
		int minutes = timeInMinutes % 60;
		String result = String.format("GMT%s%02d:%02d", positive ? "+" : "-", hours, minutes);
		return result;
	}
	
	/**
	 * Always logs. On-screen output happens only when DEBUG_TECH is set and an activity is
	 * current, and the activity is read again inside the runnable because it may have changed
	 * before the runnable runs.
	 */
	public static void trace(String tag, final String msg) {
		Log.d(tag, msg);
		if (NorriZoApp.app.getCurrentActivity() == null)
			return;
		if (Globals.DEBUG_TECH) {
			NorriZoApp.app.getCurrentActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Activity activity = NorriZoApp.app.getCurrentActivity();
					if (activity instanceof SplashWelcomeActivity) {
						SplashWelcomeActivity splash = (SplashWelcomeActivity) activity;
						if (splash.techView != null) {
							((SplashWelcomeActivity) activity).techView.setText(msg);
							return;
						}
					}
					if (activity != null) {
						Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}
	
	/**
	 * One shared dialog for the whole app; showProgress and hideProgress coordinate through this
	 * field.
	 */
	private static CustomProgressDialog _progress = null;
	/**
	 * Returns at once for a null activity. The dialog work runs on that activity's UI thread,
	 * reusing the held dialog if there is one and creating it otherwise, then starting its centred
	 * animation.
	 */
	public static void showProgress(final Activity context) {
		if (context == null)
			return;
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideProgress();
				if (_progress == null) {
					_progress = new CustomProgressDialog(context, Gravity.CENTER);
					_progress.show();
				} else {
					_progress.getWindow().setGravity(Gravity.CENTER);
					_progress.show();
				}
				_progress.animateStart(Gravity.CENTER);
			}
		});
		
	}
	
	/**
	 * Does nothing without a dialog or its activity. The null check inside the runnable covers a
	 * second queued hide that has already cleared the field. Exceptions are printed rather than
	 * thrown.
	 */
	public static void hideProgress() {
		try {
			if (_progress != null && _progress.getActivity() != null)
				_progress.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (_progress == null)
							return;
						_progress.animateStop();
						_progress.hide();
						_progress.dismiss();
						_progress = null;
					}
				});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 0 gives the closed text and 100 the opened text; any other level shows the closed share,
	 * e.g. 30 gives "70% " followed by the closed text.
	 */
	public static String getShutterValueText(int level) {
		if (level == 0)
			return appContext.getString(R.string.closed_upper);
		else if (level == 100)
			return appContext.getString(R.string.opened_upper);
		else
			return String.format("%d%% %s", 100 - level, appContext.getString(R.string.closed_upper));
   
	}
	
	/**
	 * 4 gives down, 2 gives up, and every other value gives the letter M.
	 */
	public static String getSomfyValueText(int value) {
		if (value == 4)
			return appContext.getString(R.string.down);
		else if (value == 2)
			return appContext.getString(R.string.up);
		else
			return "M";
	}
	
	/**
	 * Wraps the raw value in a throwaway UnitItem so Thermostat can decode it. An off unit shows
	 * the off text; an on unit shows its temperature, a degree sign and the mode, and any mode
	 * other than cool or fan is labelled heat.
	 */
	public static String getThermostatValueText(int value) {
		UnitItem item = new UnitItem();
		item.value = value;
		String title = appContext.getString(R.string.off);
		Thermostat t  = new Thermostat(item);
		if (t.isTurnedOn()) {
			int m = R.string.heat;
			if (t.getMode() != Thermostat.Mode.HEAT) {
				if (t.getMode() == Thermostat.Mode.COOL)
					m = R.string.cool;
				else if (t.getMode() == Thermostat.Mode.FAN)
					m = R.string.fan;
			}
			title = String.format("%s\u00B0 (%s)", t.getTemperature(), appContext.getString(m));
		}
		return title;
	}
	
	/**
	 * Always logs the error; the toast appears only when an activity is current and is posted to
	 * its UI thread.
	 */
	public static void reportError(String tag, final String msg) {
		Log.e(tag, msg);
		final Activity context = NorriZoApp.app.getCurrentActivity();
		if (context == null)
			return;
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
			}
		});
	}
	
 
	
	/**
	 * The argument comes back only when there is no connection manager or default network manager;
	 * otherwise that manager's mCuPort wins.
	 */
	public static int getCuPort(int port) {
		if(connectionManager!=null && connectionManager.getDefaultNetworkManager()!=null)
			port = connectionManager.getDefaultNetworkManager().mCuPort;
		return port;
			
	}
	
	/**
	 * Any positive port means DynamicIp; 0 or a negative port, e.g. -1, keeps Disabled.
	 */
	public static RemoteConnectionType getRctFromOldPort(int port) {
		RemoteConnectionType rct = RemoteConnectionType.Disabled;
		if (port > 0) {
			rct = RemoteConnectionType.DynamicIp;
		}
		return  rct;
		
	}
	
	/**
	 * Sets MainActivity's restart flag and stops the connection manager, which needs init to have
	 * run. It then finishes the given activity and relaunches the splash screen with
	 * FLAG_ACTIVITY_CLEAR_TOP.
	 */
	public static void restartApp(Activity context) {
		OrLogger.debug("[restartApp]Restart Application!");
		MainActivity.onRestartApp = true;
		connectionManager.stop();
		OrLogger.debug("[restartApp] lastActivity: " + context.toString());
		Intent i = new Intent(context, SplashWelcomeActivity.class);	
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.finish();

		NorriZoApp.app.startActivityIntent(context, i);	
	}

	/**
	 * A String.format template that takes twelve arguments in order: a name, a code, an integer
	 * count, three more strings, and then the same three link values (email, code, mac) once for
	 * each of the two links.
	 */
	public static String REGISTRATION_HTML = "<!DOCTYPE html>" +
	"<html><head>" +
		 "<meta name='viewport' content='width=device-width, initial-scale=1.0, user-scalable=0, minimum-scale=1.0, maximum-scale=1.0'>" +
	    "<meta name='apple-mobile-web-app-capable' content='yes'>" +
	    "<meta charset='utf-8'>" +
	    "<title></title>" +
	"</head>" +
	"<body>" +
	    "<p><b>Dear %s! </b></p>" +
	    "<p>This code <b>%s</b> can be used for %d %s and will expire after %s %s!</p><br/>" +
	   
	    "<p>Open in <a href='norrizo://registration?email=%s&rcode=%s&mac=%s'>iPhone/iPad</a></p>" +
	    "<p>Open in <a href='http://com.norrizo.client?email=%s&rcode=%s&mac=%s'>Android/Tablet</a></p><br/>" +
	    
	    		"</body>" +
	    		"</html>";
}
