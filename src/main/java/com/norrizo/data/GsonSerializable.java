package com.norrizo.data;

/**
 * Marker interface for types serialized with Gson.
 */
public interface GsonSerializable {
}
