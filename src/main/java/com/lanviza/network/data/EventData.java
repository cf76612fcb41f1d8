package com.lanviza.network.data;

import java.util.HashMap;

/**
 * Named texts carried inside an event's data.
 */
public class EventData extends HashMap<String, String> {
}
