/*
 * Decides whether the current user may use a feature or act on a unit's zone. Administrators pass
 * every feature check; other users pass only EDIT_SWITCHES, and only if they have an editable
 * zone. Zone checks compare the user's ZonePermissionType for a zone against the level an
 * operation needs, treating a higher ordinal as the wider permission. Each verify method repeats a
 * check and, on refusal, shows a "no permission" toast on NorriZoApp's current activity, so it
 * needs a resumed activity.
 */
package com.norrizo.client;

import android.content.Context;
import android.widget.Toast;

import com.norrizo.data.NorriZoZone;
import com.norrizo.data.UnitItem;
import com.norrizo.data.users.Role;
import com.norrizo.data.users.NorriZoUser;
import com.norrizo.data.users.ZonePermissionType;

public class UserAccessManager {
    public enum NorriZoCriticalFeatures {
        EDIT_SWITCHES, EDIT_SETTINGS, SHOW_SYNC_TIME_ALERT, SHOW_WELCOME_SCREEN
    }

    public static boolean isAccessEnable(NorriZoUser user, NorriZoCriticalFeatures feature) {
        if (user == null)
            return false;
        if (user.role == Role.Administrator)
            return true;
        switch (feature) {
            case EDIT_SWITCHES:
                return user.hasEditableZone();
            case EDIT_SETTINGS:
                return false;
            case SHOW_SYNC_TIME_ALERT:
                return false;
            case SHOW_WELCOME_SCREEN:
                return false;
        }
        // Reached only by a feature value that has no case in the switch above.
        return true;
    }

    public static boolean verifyAccessEnabled(NorriZoCriticalFeatures feature) {
        if (isAccessEnable(Globals.currentUser, feature))
            return true;
        Context ctx = NorriZoApp.app.getCurrentActivity();
        Toast.makeText(ctx, ctx.getString(R.string.no_permission), Toast.LENGTH_LONG).show();
        return false;
    }

    public enum UserOperation {
        ConfigureSwitch, ConfigureTimers
    }

    public static boolean isOperationAllowed(UnitItem unit, UserOperation operation) {

        // Finds the unit's zone by its zone name in Globals.cuData, then reads the current user's
        // permission for that zone's id.
        NorriZoZone unitZone = Globals.cuData.getZoneByName(unit.zoneName);
        ZonePermissionType userPermissions = Globals.currentUser.getZonePermission(unitZone.id);
        ZonePermissionType requiredPermissions = ZonePermissionType.Full;

        switch (operation) {
            case ConfigureSwitch:
                requiredPermissions = ZonePermissionType.Full;
                break;
            case ConfigureTimers:
                requiredPermissions = ZonePermissionType.Timers;
                break;
            default:
                break;

        }

        // For example, a user whose permission is Timers passes ConfigureTimers but fails
        // ConfigureSwitch whenever Timers has a lower ordinal than Full.
        if (userPermissions.ordinal() >= requiredPermissions.ordinal())
            return true;
        return false;
    }

    public static boolean verifyRequiredPermissions(UnitItem unit, UserOperation operation) {
        if (isOperationAllowed(unit, operation))
            return true;
        Context ctx = NorriZoApp.app.getCurrentActivity();
        Toast.makeText(ctx, ctx.getString(R.string.no_permission), Toast.LENGTH_LONG).show();
        return false;
    }

    public static boolean verifyRequiredPermissions(ZonePermissionType currentPermissions, ZonePermissionType requiredPermissions) {
        // Central units without zone permission support allow everything, so no toast is shown.
        if (!CuVersion.isCuSupportZonesPermissions())
            return true;
        if (currentPermissions.ordinal() >= requiredPermissions.ordinal())
            return true;
        Context ctx = NorriZoApp.app.getCurrentActivity();
        Toast.makeText(ctx, ctx.getString(R.string.no_permission), Toast.LENGTH_LONG).show();
        return false;
    }
}
