package com.lanviza.model;

import com.lanviza.util.JsonUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One recorded event: its type, when it was recorded, and its data.
 */
public class Event {

	private final int type;

	private final long time;

	private final Map data;

	public Event(int type, Map data) {
		this.type = type;
		this.data = data;
		this.time = System.currentTimeMillis();
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("type", type);
		json.put("time", time);
		json.put("data", JsonUtils.toJsonObject(data));
		return json;
	}

	@Override
	public String toString() {
		return "Event " + type + " at " + time + " " + data;
	}
}
