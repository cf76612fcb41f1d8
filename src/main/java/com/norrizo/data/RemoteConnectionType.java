/*
 * Remote-access modes; CuData.valitade falls back to Disabled or DynamicIp.
 */
package com.norrizo.data;

public enum RemoteConnectionType implements GsonSerializable {

    Disabled, // no remote access
    DynamicIp,
    StaticIp,
    Server;
}
