/*
 * Maps each protocol command to a four-character code and back. A static map is filled once from
 * every constant at class load, and getEnumFromValue looks up a command from the first four
 * characters of a received string, so the rest of that string can hold other data.
 */
package com.norrizo.client.cuInterface.protocol;

import java.util.HashMap;
import java.util.Map;

/**
 * Commands source and destination
 *
 */
public enum NetworkCommands {
	
	/**
	 * Each code must be exactly four characters and unique: a longer code can never be matched by
	 * the prefix lookup, and a duplicate would leave only the later constant in the map.
	 */
	FIND_CU("FIND"),
	GET_ALL("GETA"),
	
	RESET_ALL("FRMT"),
	ATTACH("ATTC"),
	STOP_ATTACHMENT("STOP"),
	ADD_NEW_UNIT("NEWU"),
	DELETE_UNIT("DELU"),
	UPDATE_UNIT("UPDU"),
	UNIT_OPERATION("UNOP"),
	GET_UNIT_STATUS("GETU"),
	LOCK_UNIT("LCKU"),
	UPDATE_ZONE("UPDZ"),
	MOVE_ZONE("MOVZ"),
	DELETE_ZONE("DELZ"),
	CREATE_TIMER("ADTM"),
	UPDATE_TIMER("UPTM"),
	DELETE_TIMER("DLTM"),
	ADD_VIRTUAL("ADDV"),
	EDIT_VIRTUAL("UPDV"),

	CREATE_USER("CUSR"),
	DELETE_USER("DUSR"),
	UPDATE_USER("UUSR"),
	GET_USERS_LIST("GUSL"),
	GET_USER("GUSR"),
	
	ADD_DEVICES("ADDD"),
	REGISTER_DEVICE( "REGD"),
	DELETE_DEVICE( "DDEV"),
	
	SET_TIME("SETT"),
	SET_NAME("SETN"),
	GET_STATISTICS("STAT"),
	
	SET_COMMUNICATION_PARAMS("SCOM"), 
	SET_ADDRESS("SETA"), 
	SET_PIN("SETP"), 	
	
	LOGIN("LOGI"),
	LOGOUT("LOGO"),
	UPDATE_PASSWORD("UPDP"),
	
	BACKUP_CU("BKPC"),
	RESTORE_CU("RSTC"),
	DELETE_BACKUP("RMBK"),
	BACKUPS_LIST("BKLS"),
	
	GATHER_STATS("GSTE"),

	GET_GATHER_STATS("GGST"),
	GET_EU_VERSION("GEUV"),
	GET_AP_VERSION("GAPV"),
	GET_COMMUNICATION_STATISTICS("GCST"),
	
	SET_TIMED_DEFAULT("STDF"),
	GET_TIMED_DEFAULT("GTDF"),
	
	GET_FULL_UNITS_LIST("GFUL"),
	
	GET_PHYSICAL_IR_ITEMS("GPII"),
	LEARN_IR_COMMAND("LNIR"),
	NEW_IR_COMMAND("NIRC"),
	UPDATE_IR_COMMAND("UIRC"),
	MOVE_IR_COMMAND("MVIR"),
	DELETE_IR_COMMAND("DLIR"),
	CANCEL_IR_COMMAND("CLIR"),
	
	SET_HOLIDAY_COMMAND("SHDS"),
	
	CAMERA_DISCOVERY("CDSC");
	
	/**
	 * Lookups compare only this many leading characters.
	 */
	private static final int COMMAND_SIZE =4;
	
	/**
	 * Must stay unchanged after load, because the map is keyed by the value held when the class
	 * was initialized.
	 */
	public String  value;
	/**
	 * Enum constants are created before this field and the static block run, so the loop below
	 * sees every constant.
	 */
	private static final Map<String, NetworkCommands> valueToTypeMap = new HashMap<String, NetworkCommands>();
	static {
		for (NetworkCommands commands : NetworkCommands.values()) {
			valueToTypeMap.put(commands.value, commands);
		}
	
	}
	NetworkCommands(String value){
		this.value = value;
	}
	
	/**
	 * For example, "GETA" followed by any payload gives GET_ALL. An unknown prefix returns null, a
	 * string shorter than four characters throws StringIndexOutOfBoundsException, and a null
	 * string throws NullPointerException.
	 */
	public static NetworkCommands getEnumFromValue(String value) {
		return valueToTypeMap.get(value.substring(0,COMMAND_SIZE));
	}

}
