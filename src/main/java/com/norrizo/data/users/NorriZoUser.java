/*
 * Holds a user's profile, role, devices, linked OAuth2 accounts and per-zone permissions in
 * Gson-exposed public fields. Account helpers match accounts by comparing the provider enum's name
 * with each account's type string, and addAccount keeps at most one account per provider. Zone
 * checks resolve in a fixed order: an administrator gets Full everywhere, a user with no
 * permission map gets Operate everywhere, and otherwise the zone's own map entry decides, with a
 * missing zone meaning None.
 */
package com.norrizo.data.users;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.HashMap;

public class NorriZoUser implements Parcelable {

    @Expose
    public String name;
    @Expose
    public String email;
    @Expose
    public String password;
    @Expose
    public String key = null;
    @Expose
    public String pin = "1234";
    @Expose
    public int devicesPerKey;
    @Expose
    public long expirationTime;
    @Expose
    public Device[] devices;
    @Expose
    public Role role;
    @Expose
    public ArrayList<OAuth2Account> accounts = new ArrayList<>();
    @Expose
    public HashMap<Integer, ZonePermissionType> permissions;


    public NorriZoUser(){

    }

    /**
     * Copies only name, email, role and the devices array reference, so both objects share one
     * array; accounts starts as a new empty list and the other fields keep their defaults.
     */
    public NorriZoUser(NorriZoUser user) {
        name = user.name;
        email = user.email;
        role = user.role;
        devices = user.devices;
    }

    public NorriZoUser(String name, String email) {
        this.name = name;
        this.email = email;
    }

    public NorriZoUser(String name, String email, Role role) {
        this.name = name;
        this.email = email;
        this.role = role;
    }

    ///////////////////////////////////////////////////////////////////
    // Accounts related functions

    public void addAccount(OAuth2Account account) {
        // An account whose type names no provider, or whose id is null, is ignored; otherwise it
        // replaces any account already linked for that provider.
        OAuth2Provider provider = OAuth2Provider.getByType(account.type);
        if( provider != null && account.id != null) {
            removeAccountByProvider(provider);
            accounts.add(account);
        }
    }

    public void removeAccountByProvider(OAuth2Provider provider) {
        String name = provider.name();
        // Walks backwards so removing an element does not shift the indices still to be visited;
        // every match is removed, not just the first.
        for( int i = accounts.size() -1  ; i  >= 0 ; --i) {
            OAuth2Account account = accounts.get(i);
            if( account.type.equals(name))
                accounts.remove(i);
        }
    }

    public OAuth2Account getAccountByProvider(OAuth2Provider provider) {
        String name = provider.name();
        for( OAuth2Account account : accounts) {
            if( account.type.equals(name))
                return account;
        }
        return null;
    }

    public OAuth2Account getAlexaAccount() {
        return getAccountByProvider(OAuth2Provider.Amazon);
    }

    public OAuth2Account getNorriZoAccount() {
        return getAccountByProvider(OAuth2Provider.NorriZo);
    }

    public boolean hasNorriZoAccount() {
        return getAccountByProvider(OAuth2Provider.NorriZo) != null;
    }

    public void removeAlexaAccount() {
        removeAccountByProvider(OAuth2Provider.Amazon);
    }

    public void removeNorrizoAccount() {
        removeAccountByProvider(OAuth2Provider.NorriZo);
    }

    ///////////////////////////////////////////////////////////////////
    // Other User specific functions

    public int getDeviceCount() {
        return (this.devices == null ? 0 : this.devices.length);
    }

    public ZonePermissionType getZonePermission(int zoneId) {
        if (role == Role.Administrator)
            return ZonePermissionType.Full;
        if( permissions == null)
            return ZonePermissionType.Operate;
        // Zones absent from the map count as None, e.g. the map {3: Timers} gives Timers for zone
        // 3 and None for zone 5.
        ZonePermissionType permission = permissions.get(zoneId);
        return permission == null ? ZonePermissionType.None : permission;
    }

    public boolean canViewZone(int zoneId) {
        return  getZonePermission(zoneId) != ZonePermissionType.None;
    }

    public boolean hasEditableZone(){
        if( role ==Role.Administrator)
            return true;
        if( permissions == null)
            return false;
        for( ZonePermissionType perm :permissions.values()) {
            // Relies on the declared enum order None, View, Operate, Timers, Full, so only Timers
            // and Full count as editable; a null map returns false because its implied Operate is
            // below Timers.
            if( perm.ordinal() >= ZonePermissionType.Timers.ordinal())
                return true;
        }
        return  false;
    }

    public boolean isAdministrator() {
        return role == Role.Administrator;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Nothing is written to the parcel
    }
}
