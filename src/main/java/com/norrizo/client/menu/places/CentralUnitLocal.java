package com.norrizo.client.menu.places;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.annotations.Expose;
import com.norrizo.client.Globals;
import com.norrizo.client.NorriZoApp;
import com.norrizo.data.CuData;
import com.norrizo.data.RemoteConnectionType;
import com.norrizo.utils.StringTools;

/**
 * A known CU ("place"): its addresses and identity, kept in the places list (Serialize), and this
 * device's registration with it (certificates and key), kept apart in the private secured storage.
 */
public class CentralUnitLocal {

    static final String PREF_SECURED_STORAGE_NAME = "com.norrizo.client.SECURED";
    static final String KEY_DEVICE_CERTIFICATE = ".deviceCertificate";
    static final String KEY_DEVICE_PRIVATE_KEY = ".devicePrivateKey";
    static final String KEY_CU_CERTIFICATE = ".cuCertificate";

    @Expose public String CUIP;         // address in the local network
    @Expose public String name;
    @Expose public String CUVersion;
    @Expose public String ip;           // external address
    @Expose public int port = -1;       // external port, -1 = none
    @Expose public String mac;
    @Expose public RemoteConnectionType rct;

    public boolean isFirstUser;

    // Base64 DER
    public String deviceCertificate;
    public String devicePrivateKey;
    public String cuCertificate;

    public CentralUnitLocal() {
    }

    public CentralUnitLocal(CuData cu) {
        CUIP = cu.CUIP;
        name = cu.name;
        CUVersion = cu.CUVersion;
        ip = cu.ip;
        port = cu.port;
        mac = cu.mac;
        rct = cu.rct;
    }

    public CentralUnitLocal(String serialized) {
        CentralUnitLocal stored = Globals.gson.fromJson(serialized, CentralUnitLocal.class);
        CUIP = stored.CUIP;
        name = stored.name;
        CUVersion = stored.CUVersion;
        ip = stored.ip;
        port = stored.port;
        mac = stored.mac;
        rct = stored.rct;
    }

    public String Serialize() {
        return Globals.gson.toJson(this);
    }

    /** Takes the CU's information; the addresses too unless keepAddress. */
    public void updateWithCentralUnitInfo(CuData cu, boolean keepAddress) {
        name = cu.name;
        CUVersion = cu.CUVersion;
        mac = cu.mac;
        rct = cu.rct;
        if (!keepAddress) {
            CUIP = cu.CUIP;
            ip = cu.ip;
            port = cu.port;
        }
    }

    /** Takes back the external address stored for this CU in the places list. */
    public void restoreExternalAddress() {
        int index = NorriZoApp.app.getCUindexByMac(mac);
        if (index != NorriZoApp.NOT_FOUND) {
            CentralUnitLocal stored = NorriZoApp.app.getKnownPlace(index);
            if (!StringTools.isNullOrEmpty(stored.ip)) {
                ip = stored.ip;
                port = stored.port;
            }
        }
    }

    public boolean isRemoteAccessEnabled() {
        return rct != null && rct != RemoteConnectionType.Disabled;
    }

    private SharedPreferences getSecuredStorage(Context context) {
        return context.getSharedPreferences(PREF_SECURED_STORAGE_NAME, Context.MODE_PRIVATE);
    }

    /** Whether this device's registration with the CU is stored. */
    public boolean testSecuredStorage(Context context) {
        return getSecuredStorage(context).contains(mac + KEY_DEVICE_CERTIFICATE);
    }

    public void loadUserInfo(Context context) {
        SharedPreferences prefs = getSecuredStorage(context);
        deviceCertificate = prefs.getString(mac + KEY_DEVICE_CERTIFICATE, null);
        devicePrivateKey = prefs.getString(mac + KEY_DEVICE_PRIVATE_KEY, null);
        cuCertificate = prefs.getString(mac + KEY_CU_CERTIFICATE, null);
    }

    public boolean saveUserInfoSecured(Context context) {
        return getSecuredStorage(context).edit()
                .putString(mac + KEY_DEVICE_CERTIFICATE, deviceCertificate)
                .putString(mac + KEY_DEVICE_PRIVATE_KEY, devicePrivateKey)
                .putString(mac + KEY_CU_CERTIFICATE, cuCertificate)
                .commit();
    }

    public void deleteUserInfoSecured(Context context) {
        getSecuredStorage(context).edit()
                .remove(mac + KEY_DEVICE_CERTIFICATE)
                .remove(mac + KEY_DEVICE_PRIVATE_KEY)
                .remove(mac + KEY_CU_CERTIFICATE)
                .commit();
        deviceCertificate = null;
        devicePrivateKey = null;
        cuCertificate = null;
    }
}
