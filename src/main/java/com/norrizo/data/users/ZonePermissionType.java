package com.norrizo.data.users;

import com.norrizo.data.GsonSerializable;

/**
 * CAUTION: do NOT change order!
 */
public enum  ZonePermissionType implements GsonSerializable {
    /**
     * Rights ascend in this order. hasEditableZone compares ordinals against Timers, so reordering
     * changes who may edit.
     */
    None, View, Operate, Timers, Full
}
