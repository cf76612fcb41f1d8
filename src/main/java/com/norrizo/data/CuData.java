/*
 * Holds what the client knows about one central unit: connection settings, identity, clock data,
 * and the place with its zones, items and timers. update walks place.zones to rebuild a flat item
 * list plus lookup maps keyed by unit id and type, and by timer id. The lookup methods read those
 * indexes, so update must run after place changes. Zone, timer and scenario listings read place
 * directly and filter by the permissions of Globals.currentUser. The static helpers read
 * Globals.cuData rather than this instance.
 */
package com.norrizo.data;

import com.google.gson.annotations.Expose;
import com.vallerix.logger.OrLogger;
import com.norrizo.client.Globals;
import com.norrizo.client.cuInterface.protocol.UnitItemBase;
import com.norrizo.client.menu.places.CentralUnitLocal;
import com.norrizo.data.users.Role;
import com.norrizo.data.users.NorriZoUser;
import com.norrizo.data.users.ZonePermissionType;
import com.norrizo.utils.Tools;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class CuData {

    @Expose
    public boolean NoUsers = false;

    @Expose
    public String pin;

    @Expose
    public NorriZoPlace place = new NorriZoPlace();

    @Expose
    public boolean holiday = false;

    @Expose
    public int apVer = 0;

    @Expose
    public EnabledFeatures features = new EnabledFeatures();

    /**
     * These indexes are filled only by update. They start empty and go stale if place changes
     * without another update call.
     */
    private Vector<UnitItem> unitItems = new Vector<>();
    private HashMap<Integer, UnitItem> unitsMap = new HashMap<>();
    private HashMap<Integer, TimerItem> timersMap = new HashMap<>();

    //---------------- remote connection data ----------------
    @Expose
    public String ip = "";

    @Expose
    public int port = Globals.getCuPort(80);

    @Expose
    public String mac = "";

    @Expose
    public RemoteConnectionType rct = RemoteConnectionType.DynamicIp;  // default to dynamic IP

    //---------------- end remote connection data ----------------
    @Expose
    public String CUIP;

    @Expose
    public String name;

    @Expose
    public String CUVersion;

    @Expose
    public String timeStr;

    @Expose
    public long time;
    @Expose
    public int timeZone;

    @Expose
    public String timeZoneName;

    @Expose
    public boolean pnpe;

    @Expose
    public Role role;

    public CuData() {
    }

    /**
     * Copies only the identity and connection fields; place, features, clock data and role keep
     * their defaults or stay null.
     */
    public CuData(CentralUnitLocal centralUnit) {
        this.CUIP = centralUnit.CUIP;
        this.name = centralUnit.name;
        this.CUVersion = centralUnit.CUVersion;
        this.ip = centralUnit.ip;
        this.port = centralUnit.port;
        this.mac = centralUnit.mac;
    }

    public CentralUnitLocal getPlaceItem() {
        return new CentralUnitLocal(this);
    }

    /**
     * Runs valitade first, then replaces all three indexes, so items gone from place also vanish
     * from lookups. With a null place the indexes stay empty. Timers are keyed by timerId, so when
     * two timers share an id only the later one is kept.
     */
    public void update() {
        valitade();
        unitsMap = new HashMap<>();
        timersMap = new HashMap<>();
        unitItems = new Vector<>();
        if (place == null) {
            return;
        }
        for (int i = 0; i < place.zones.size(); i++) {
            NorriZoZone zone = place.zones.elementAt(i);
            for (int j = 0; j < zone.items.size(); j++) {
                UnitItem item = zone.items.elementAt(j);
                unitItems.add(item);
                updateItemsHash(item);
                for (int k = 0; k < item.timers.size(); k++) {
                    TimerItem timer = item.timers.elementAt(k);
                    timersMap.put(timer.timerId, timer);
                }
            }
        }
    }

    public void updateItemsHash(UnitItem unitItem) {
        int unitItemHash = getUnitItemHash(unitItem);
        unitsMap.put(unitItemHash, unitItem);
    }

    /**
     * Leaves a non-null rct untouched. For a null rct, port -1 gives Disabled and port 0 or above
     * gives DynamicIp.
     */
    public void valitade() {
        // derive the connection type from the port when it is missing
        if (rct == null) {
            if (port < 0) {
                rct = RemoteConnectionType.Disabled;
            } else {
                rct = RemoteConnectionType.DynamicIp;
            }
        }
    }

    public Vector<UnitItem> getAllItems() {
        return unitItems;
    }

    /**
     * Administrators get the live unitItems vector itself, so changing the result changes the
     * index. Other users get a new vector of the items in zones whose permission ordinal is at
     * least Operate's, which ties this check to the declaration order of ZonePermissionType.
     */
    public Vector<UnitItem> getItemsWithOperatePermissions() {
        NorriZoUser user = Globals.currentUser;
        if (user.role == Role.Administrator)
            return unitItems;
        Vector<UnitItem> items = new Vector<>();
        for (NorriZoZone zone : place.zones) {
            if (user.getZonePermission(zone.id).ordinal() < ZonePermissionType.Operate.ordinal())
                continue;
            for (UnitItem item : zone.items)
                items.add(item);
        }
        return items;
    }

    /**
     * Skips zones the current user cannot view and items without timers; each remaining item adds
     * the entries built by TimerListItem.getAllTimers.
     */
    public Vector<TimerListItem> getAllTimers() {
        Vector<TimerListItem> allTimers = new Vector<>();
        NorriZoUser user = Globals.currentUser;
        if (place == null) {
            return allTimers;
        }
        for (int i = 0; i < place.zones.size(); i++) {
            NorriZoZone zone = place.zones.elementAt(i);
            if (!user.canViewZone(zone.id)) continue;
            for (int j = 0; j < zone.items.size(); j++) {
                UnitItem itemBase = zone.items.elementAt(j);
                if (itemBase.timers.size() > 0) {
                    allTimers.addAll(TimerListItem.getAllTimers(itemBase));
                }
            }
        }

        return allTimers;
    }

    /**
     * Vector.clone is shallow: the copy can gain or lose zones without touching place, but the
     * zone objects are shared.
     */
    public Vector<NorriZoZone> getAllZones() {
        return (Vector<NorriZoZone>) place.zones.clone();
    }

    /**
     * Collects unit.clone() for each scenario in a viewable zone instead of the stored item.
     */
    public Vector<UnitItem> getAllScenarios() {
        Vector<UnitItem> allScenarios = new Vector<>();
        NorriZoUser user = Globals.currentUser;
        if (place == null) {
            return allScenarios;
        }
        for (int i = 0; i < place.zones.size(); i++) {
            NorriZoZone zone = place.zones.elementAt(i);
            if (!user.canViewZone(zone.id)) continue;
            for (int j = 0; j < zone.items.size(); j++) {
                UnitItem unit = zone.items.elementAt(j);
                if (unit.isScenario()) {
                    allScenarios.add(unit.clone());
                }
            }
        }
        return allScenarios;
    }

    /**
     * Indexes the flat list from update, which runs in zone order and then item order. An index at
     * or past the size gives null.
     */
    public UnitItem getUnitItem(int itemIndex) {
        if (itemIndex < unitItems.size()) {
            return unitItems.elementAt(itemIndex);
        } else {
            return null;
        }
    }

    public UnitItem getUnitItem(int unitId, int type) {
        int hash = getUnitItemHash(unitId, type);
        if (unitsMap.containsKey(hash)) {
            return unitsMap.get(hash);
        }
        return null;
    }

    public UnitItem getUnitItem(UnitItemBase unit) {
        return getUnitItem(unit.unitId, unit.type);
    }

    /**
     * Matches by name, not id, returning the first zone whose name equals the item's zoneName, or
     * -1 for a null item or no match.
     */
    public int getZoneIndex(UnitItem unitItem) {
        if (unitItem == null)
            return -1;
        String zoneName = unitItem.zoneName;
        for (int i = 0; i < place.zones.size(); i++) {
            NorriZoZone zone = place.zones.elementAt(i);
            if (zone.name.equals(zoneName))
                return i;
        }
        return -1;
    }

    public NorriZoZone getZoneByName(String zoneName) {
        for (int i = 0; i < place.zones.size(); i++) {
            NorriZoZone zone = place.zones.elementAt(i);
            if (zone.name.equals(zoneName))
                return zone;
        }
        return null;
    }

    // returns true if cu time is different from mobile time for more than 2 minutes

    public boolean isCuTimeDifferent() {
        if (timeStr == null) return false;
        // If timeStr fails to parse, cuTime stays 0, so the gap to now is huge and the method
        // returns true.
        long cuTime = 0;
        try {
            cuTime = Globals.DATE_FORMAT.parse(timeStr).getTime();
        } catch (ParseException e) {
            OrLogger.exception(e);
        }
        long dateTime = new Date().getTime();
        // 2 * 60 * 1000 = 120000 ms, so a clock 90 s off returns false and one 150 s off returns
        // true.
        return Math.abs(dateTime - cuTime) > 2 * 60 * 1000;
    }

    public boolean isCuTimeZoneDifferent() {
        int myTimeZone = Tools.getLocalTimeZoneOffset();
        return timeZone != myTimeZone;
    }

    /**
     * Zones named Two Way Zone, in any letter case, are left out.
     */
    public static List<String> getZoneList(){
        List<String> zoneList = new ArrayList<>();
        for (NorriZoZone zone : Globals.cuData.place.zones) {
            if (!zone.name.equalsIgnoreCase("Two Way Zone")) {
                zoneList.add(zone.name);
            }
        }
        return zoneList;
    }

    /**
     * Non-administrators get only zones with Full permission, again without Two Way Zone.
     */
    public static List<String> getEditableZoneNameList(){
        NorriZoUser currentUser = Globals.currentUser;
        if(currentUser.role == Role.Administrator){
            return getZoneList();
        }else {
            List<String> zoneList = new ArrayList<>();
            for (NorriZoZone zone : Globals.cuData.place.zones) {
                if (!zone.name.equalsIgnoreCase("Two Way Zone") && currentUser.getZonePermission(zone.id) == ZonePermissionType.Full) {
                    zoneList.add(zone.name);
                }
            }
            return zoneList;
        }
    }
    public int getUnitItemHash(UnitItem unitItem) {
        return getUnitItemHash(unitItem.unitId, unitItem.type);
    }

    /**
     * The key is unitId * 256 + the type's module. For example, unitId 5 with type 11
     * (DIMMER_TRIAC2, module 2) gives 1282. Only the module enters the key, so types with the same
     * module on the same unit id share a key and the later put wins. An unknown type gives 0.
     */
    public static int getUnitItemHash(int unitId, int type) {
        EndUnitType hardwareType = EndUnitType.getEnumFromValue(type);
        if (hardwareType == null)
            return 0;
        return unitId * 256 + hardwareType.getModule();
    }

    /**
     * Scans the list from update and stops at the first item whose hardware type is SOCKET_IR.
     */
    public boolean isContainIRSocket() {
        for (UnitItem unitItem : unitItems) {
            if (unitItem.getHardwareType().equals(EndUnitType.HardwareType.SOCKET_IR)) {
                return true;
            }
        }

        return false;
    }

    public boolean isHolidayActive() {
        return holiday;
    }
}
