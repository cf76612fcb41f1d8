/*
 * Models one end unit for display and editing: its identity, zone, type codes, value, timers and
 * the units it controls. Most type questions go through getConfiguredType and getHardwareType,
 * which look up type in EndUnitType; for STAMP units, getConfiguredType resolves the configured
 * type from configurationType instead. copy, clone and the copy constructor deep-copy timers and
 * controlled items but carry over only some of the fields. Parcelling writes a fixed subset of int
 * and string fields in an order that the Parcel constructor reads back identically, so the two
 * must change together.
 */
package com.norrizo.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.norrizo.client.CuVersion;
import com.norrizo.client.R;
import com.norrizo.client.cuInterface.protocol.AttachResponse;

import java.util.Vector;

public class UnitItem implements Parcelable
{
	@Expose
	public String zoneName;
	@Expose
	public String name;
	@Expose
	public int unitId;
	@Expose
	public int type; // unit type as the CU see it
	@Expose
	public int value;
	@Expose public int iconIndex;
	@Expose
	public int backlight;
	@Expose
	public int configurationType;
	@Expose
	public boolean locked;
	@Expose
	public String description = "";
	

	@Expose
	public boolean isGroup;
	@Expose
	public boolean isSelected;
	
	@Expose
	public Vector<TimerItem> timers = new Vector<TimerItem>();	

	@Expose
	public Vector<ControlledItemOperation> controlledItems = new Vector<ControlledItemOperation>();
	
	@Expose
	public Vector<UnitItem> backupControlledItems = new Vector<UnitItem>();

	private Vector<UnitItem> controllers = new Vector<UnitItem>(); // the units that control this unit
	private NorriZoPlace place = null;
	// used for two way scenario
	@Expose
	public boolean isTwoWaySelected;
	@Expose
	public int rssiEu;
	@Expose
	public int rssiAp;
	@Expose
	public String hint;

	@Expose
	public int oldType;

    /**
     * Set only from an attach response; it stays 0 for units built any other way, which makes both
     * version checks below report unsupported.
     */
    private int firmwereVersion = 0;

	public UnitItem()
	{
		super();
	}

	/**
	 * unitId comes from the response; rssiEu is then overwritten with the response's own rssiEu,
	 * and oldType starts equal to type.
	 */
	public UnitItem(AttachResponse _response)
	{
		super();

		type = _response.type;
		oldType =  _response.type;
		unitId = rssiEu = _response.unitId;
		rssiEu = _response.rssiEu;
		rssiAp = _response.rssiAp;
		firmwereVersion = _response.pv;
	}

	/**
	 * Fills only the fields that a controlled-item entry carries, using its operation as value;
	 * everything else keeps its default.
	 */
	public UnitItem(ControlledItemOperation _controlledItem)
	{
		super();

		// this constructor is for building temporary item for
		// removing an item from the two way list

		zoneName = _controlledItem.zoneName;
		name = _controlledItem.name;
		unitId = _controlledItem.unitId;
		type = _controlledItem.type;
		iconIndex = _controlledItem.iconIndex;
		value = _controlledItem.operation;

	}

	/**
	 * Field initializers run before copy, so the timers and controlled-item vectors that copy
	 * clears already exist.
	 */
	public UnitItem(UnitItem _other)
	{
		copy(_other);
	}

	/**
	 * Deep-copies timers and controlled items and copies the scalar identity fields; rssi values,
	 * hint, oldType, firmware version, selection flags, backup items, controllers and place are
	 * left as they are.
	 */
	public void copy(UnitItem _other)
	{
		zoneName = _other.zoneName;
		name = _other.name;
		unitId = _other.unitId;
		type = _other.type;
		value = _other.value;
		iconIndex = _other.iconIndex;
		backlight = _other.backlight;
		configurationType = _other.configurationType;
		locked = _other.locked;
		description = _other.description;

		// Clearing first makes copy replace the list rather than append to it when called on an
		// existing item.
		timers.removeAllElements();

		for (TimerItem timer : _other.timers)
		{
			timers.add(new TimerItem(timer));
		}
		
		controlledItems.removeAllElements();

		for (ControlledItemOperation controlled : _other.controlledItems)
		{
			controlledItems.add(new ControlledItemOperation(controlled));
		}
	}

	@Override
	public UnitItem clone()
	{
		return  new UnitItem(this);
	}

	/**
	 * Works like copy, except that the timers list is kept, so a unit's schedule survives an
	 * update of its settings.
	 */
	public void updateWithUnitItem(UnitItem _other)
	{
		zoneName = _other.zoneName;
		name = _other.name;
		unitId = _other.unitId;
		type = _other.type;
		value = _other.value;
		iconIndex = _other.iconIndex;
		backlight = _other.backlight;
		configurationType = _other.configurationType;
		locked = _other.locked;
		description = _other.description;

		controlledItems.removeAllElements();

		for (ControlledItemOperation controlledItem : _other.controlledItems)
		{
			controlledItems.add(new ControlledItemOperation(controlledItem));
		}
	}

	/**
	 * Tests ordinals of the configured type, so reordering that enum changes the result; an
	 * unknown type gives null, and the exception raised by calling ordinal on it is caught, giving
	 * false.
	 */
	public boolean isPhysical()
	{
		try
		{
		// cases are ordinals of EndUnitType.ConfiguredType
		switch (getConfiguredType().ordinal())
			{
			case 0:
			case 4:
			case 5:
			case 7:
			case 16:
			case 13:
			case 14:
			case 8:
			case 9:
			
				return true;
			default:
				return false;
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * With stamp-lock support on the CU, any non-virtual unit can be locked; without it, two-way
	 * physical and stamp hardware are also excluded.
	 */
	public boolean isLockable()
	{
		if (CuVersion.isCuSupportStampLock())
		{
			return !isVirtual();
		}
		else
		{
			return (!isVirtual() && getHardwareType() != EndUnitType.HardwareType.TWO_WAY_PHYSICAL && getHardwareType() != EndUnitType.HardwareType.STAMP);
		}
	}

	/**
	 * Compares zoneName case-insensitively with a fixed zone name and needs zoneName to be
	 * non-null.
	 */
	public boolean isTwoWayZone()
	{
		return zoneName.equalsIgnoreCase("Two Way Zone");
	}

	public boolean isVirtual()
	{
		return getHardwareType() == EndUnitType.HardwareType.VIRTUAL;
	}

	public boolean isGroupScenario()
	{
		return getConfiguredType() == EndUnitType.ConfiguredType.TWO_WAY;
	}
	
	public boolean isLockScenario()
	{
		return getConfiguredType() == EndUnitType.ConfiguredType.LOCK_SCENARIO;
	}
	
	public boolean isIRDevice()
	{
		return getConfiguredType() == EndUnitType.ConfiguredType.IR_DEVICE;
	}

	public boolean isScenario()
	{
		return 	getConfiguredType() == EndUnitType.ConfiguredType.TWO_WAY_PHYSICAL ||
				getConfiguredType() == EndUnitType.ConfiguredType.TWO_WAY ||
				getConfiguredType() == EndUnitType.ConfiguredType.LOGIC ||
				getConfiguredType() == EndUnitType.ConfiguredType.LOCK_SCENARIO;
	}

	public boolean isShutter()
	{
		EndUnitType.HardwareType hardwareType = getHardwareType();
		return EndUnitType.HardwareType.SHUTTER == hardwareType ||
				EndUnitType.HardwareType.DUAL_SHUTTER == hardwareType;
	}

	public boolean isLouveredShutter()
	{
		boolean result = false;

		result = (getConfiguredType() == EndUnitType.ConfiguredType.LOUVERED_SHUTTER);

		return result;
	}

	public boolean isThermostat()
	{
		boolean result = false;

		result = (getHardwareType() == EndUnitType.HardwareType.THERMOSTAT);

		return result;
	}

	/**
	 * Returns null when type matches no EndUnitType, so isVirtual, isShutter and similar checks
	 * then give false.
	 */
	public EndUnitType.HardwareType getHardwareType()
	{
		EndUnitType unitType = EndUnitType.getEnumFromValue(type);
		if (unitType != null)
		{
			return unitType.getHardwareType();
		}

		return null;
	}

	public boolean isTimedWithValue()
	{
		EndUnitType.ConfiguredType configuredType = getConfiguredType();
		return (configuredType == EndUnitType.ConfiguredType.BOILER_TIMED ||
				configuredType == EndUnitType.ConfiguredType.DIMMER ||
				configuredType == EndUnitType.ConfiguredType.SHUTTER ||
				configuredType == EndUnitType.ConfiguredType.SOMFY ||
				configuredType == EndUnitType.ConfiguredType.LOUVERED_SHUTTER ||
				configuredType == EndUnitType.ConfiguredType.THERMOSTAT ||
				configuredType==EndUnitType.ConfiguredType.IR_DEVICE);
	}

	/**
	 * An unknown type gives null, but a STAMP unit with an unknown configurationType gives
	 * UNDEFINED; e.g. a STAMP type whose configurationType maps to DIMMER yields DIMMER.
	 */
	public EndUnitType.ConfiguredType getConfiguredType()
	{
		EndUnitType unitType = EndUnitType.getEnumFromValue(type);
		if (unitType == null) return null;

		EndUnitType.ConfiguredType configuredType = unitType.getConfiguredType();

		if (configuredType == EndUnitType.ConfiguredType.STAMP)
		{
			unitType = EndUnitType.getEnumFromValue(configurationType);
			if (unitType == null)
			{
				return EndUnitType.ConfiguredType.UNDEFINED;
			}

			configuredType = unitType.getConfiguredType();
		}

		return configuredType;
	}

	public void setPlace(NorriZoPlace _place)
	{
		place = _place;
	}

	/**
	 * Removes only the first timer with the id; an unknown id leaves the list unchanged.
	 */
	public void deleteTimer(int _id)
	{
		for (int i = 0; i < timers.size(); i++)
		{
			if (timers.elementAt(i).timerId == _id)
			{
				timers.remove(i);
				return;
			}
		}
	}
	
	
	/**
	 * Ordinals index the configuration_types string array, so this order must match that resource
	 * array entry for entry.
	 */
	private enum TypeNameIndex
	{
		SWITCH, LOGIC, GROUP, TWO_WAY_PHYSICAL, DIMMER, TIMED_SWITCH, STAMP, SHUTTER, LOUVERED_SHUTTER, SHUTTER_SAFE, POWER_TIMED, POWER_SWITCH, TWO_WAY, RELAY, LOCK, REPEATER, IR_DEVICE, REGULAR_SOCKET, DIMMER_SOCKET, TIMED_SOCKET, SOMFY, THERMOSTAT
	}
	
	/**
	 * Loaded once from the first Context passed to getTypeName and shared by all instances.
	 */
	@Expose
	static String[] stringTypeNames = null;
	
	/**
	 * Maps the configured type plus the hardware to a display name: switch, dimmer and timed
	 * switch are refined by relay, boiler or socket hardware, and unlisted types fall back to the
	 * switch name. type must map to a known EndUnitType, since switching on a null configured type
	 * throws.
	 */
	public String getTypeName(Context context)
	{
		if (stringTypeNames == null)
		{
			stringTypeNames = context.getResources().getStringArray(R.array.configuration_types);
		}
		
		switch (getConfiguredType())
		{
			case SWITCH:
				if (getHardwareType() == EndUnitType.HardwareType.RELAY)
				{
					return stringTypeNames[TypeNameIndex.RELAY.ordinal()];
				}
				else if (getHardwareType() == EndUnitType.HardwareType.BOILER)
				{
					return stringTypeNames[TypeNameIndex.POWER_SWITCH.ordinal()];
				}
				else if (getHardwareType() == EndUnitType.HardwareType.SOCKET || getHardwareType() == EndUnitType.HardwareType.SOCKET_IR)
				{
					return stringTypeNames[TypeNameIndex.REGULAR_SOCKET.ordinal()];
				}
				else
				{
					return stringTypeNames[TypeNameIndex.SWITCH.ordinal()];
				}
			case DIMMER:
				if (getHardwareType() == EndUnitType.HardwareType.SOCKET || getHardwareType() == EndUnitType.HardwareType.SOCKET_IR)
				{
					return stringTypeNames[TypeNameIndex.DIMMER_SOCKET.ordinal()];
				}
				else
				{
					return stringTypeNames[TypeNameIndex.DIMMER.ordinal()];
				}
			case TIMED_SWITCH:
				if (getHardwareType() == EndUnitType.HardwareType.SOCKET || getHardwareType() == EndUnitType.HardwareType.SOCKET_IR)
				{
					return stringTypeNames[TypeNameIndex.TIMED_SOCKET.ordinal()];
				}
				else
				{
					return stringTypeNames[TypeNameIndex.TIMED_SWITCH.ordinal()];
				}
			case SHUTTER:
				return stringTypeNames[TypeNameIndex.SHUTTER.ordinal()];
			case SOMFY:
				return stringTypeNames[TypeNameIndex.SOMFY.ordinal()];
			case LOUVERED_SHUTTER:
				return stringTypeNames[TypeNameIndex.LOUVERED_SHUTTER.ordinal()];
			case THERMOSTAT:
				return stringTypeNames[TypeNameIndex.THERMOSTAT.ordinal()];
			case SHUTTER_SAFE:
				return stringTypeNames[TypeNameIndex.SHUTTER_SAFE.ordinal()];
			case BOILER_TIMED:
				return stringTypeNames[TypeNameIndex.POWER_TIMED.ordinal()];
			case TWO_WAY_PHYSICAL:
				return stringTypeNames[TypeNameIndex.TWO_WAY.ordinal()];
			case TWO_WAY:
				// A two-way scenario with exactly one controlled item is named two-way; zero or
				// several controlled items make it a group.
				if (controlledItems.size() == 1)
				{
					return stringTypeNames[TypeNameIndex.TWO_WAY.ordinal()];
				}
				return stringTypeNames[TypeNameIndex.GROUP.ordinal()];
			case LOCK_SCENARIO:
				return stringTypeNames[TypeNameIndex.LOCK.ordinal()];
			case REPEATER:
				return stringTypeNames[TypeNameIndex.REPEATER.ordinal()];
			case IR_DEVICE:
				return stringTypeNames[TypeNameIndex.IR_DEVICE.ordinal()];
			default:
				return stringTypeNames[TypeNameIndex.SWITCH.ordinal()];
		}
	}

	public boolean isHaveActiveTimers()
	{
		boolean result = false;
		for (TimerItem tmp : timers)
		{
			if (tmp.active)
			{
				result = true;
				break;
			}
		}
		return result;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Writes fields in the exact order the Parcel constructor reads them; locked, the flags,
	 * timers, controlled items and firmware version are not written and arrive with defaults.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(zoneName);
		dest.writeString(name);
		dest.writeInt(unitId);
		dest.writeInt(type);
		dest.writeInt(value);
		dest.writeInt(iconIndex);
		dest.writeInt(backlight);
		dest.writeInt(configurationType);
		dest.writeString(description);
		dest.writeInt(rssiEu);
		dest.writeInt(rssiAp);
		dest.writeString(hint);
		dest.writeInt(oldType);
	}

	public static final Parcelable.Creator<UnitItem> CREATOR = new Parcelable.Creator<UnitItem>()
	{
		@Override
		public UnitItem createFromParcel(Parcel in)
		{
			return new UnitItem(in);
		}

		@Override
		public UnitItem[] newArray(int size)
		{
			return new UnitItem[size];
		}
	};

	/**
	 * Runs after field initializers, so the vectors start empty and the description read here
	 * replaces the empty default.
	 */
	protected UnitItem(Parcel in)
	{
		zoneName = in.readString();
		name = in.readString();
		unitId = in.readInt();
		type = in.readInt();
		value = in.readInt();
		iconIndex = in.readInt();
		backlight = in.readInt();
		configurationType = in.readInt();
		description = in.readString();
		rssiEu = in.readInt();
		rssiAp = in.readInt();
		hint = in.readString();
		oldType = in.readInt();
	}

	/**
	 * Matches by module and unit id through unitIsTheSame rather than by identity; returns -1 when
	 * no controlled item matches.
	 */
	public int getControlledUnitItemIndex(UnitItem item)
	{
		for (int i = 0; i < controlledItems.size(); i++)
		{
			if (item.unitIsTheSame(controlledItems.get(i)))
			{
				return i;
			}
		}

		return -1;
	}

	public boolean isTimedSwitch()
	{
		return getConfiguredType() == EndUnitType.ConfiguredType.TIMED_SWITCH;
	}

	/**
	 * Two units match when their types map to the same module and their unit ids are equal; both
	 * types must be known to EndUnitType.
	 */
	public boolean unitIsTheSame(UnitItem unitItem)
	{
		return EndUnitType.getEnumFromValue(type).getModule() == EndUnitType.getEnumFromValue(unitItem.type).getModule() &&
				unitId == unitItem.unitId;
	}

	public boolean unitIsTheSame(ControlledItemOperation controlledItemOperation)
	{
		return EndUnitType.getEnumFromValue(type).getModule() == EndUnitType.getEnumFromValue(controlledItemOperation.type).getModule() &&
				unitId == controlledItemOperation.unitId;
	}

	/**
	 * True when the firmware version is at least the timed-IR threshold; units not built from an
	 * attach response report false.
	 */
	public boolean isTimedSupported()
	{
		boolean result = UnitItemVersion.isUnitItemSupportTimedIR(firmwereVersion);
		return result;
	}

	public boolean isLouveredShutterSupported()
	{
		boolean result = UnitItemVersion.isUnitItemSupportLouveredShutter(firmwereVersion);
		return result;
	}

	public boolean isTwoWayPhysical()
	{
		boolean result = getHardwareType() == EndUnitType.HardwareType.TWO_WAY_PHYSICAL;
		return result;
	}

	/**
	 * Only switch or timed-switch configurations qualify, and socket hardware of either kind is
	 * excluded.
	 */
	public boolean canBePhysicalTwoWayControlled()
	{
		EndUnitType.ConfiguredType configuredType = this.getConfiguredType();
		EndUnitType.HardwareType hardwareType = this.getHardwareType();
		return (configuredType == EndUnitType.ConfiguredType.SWITCH || configuredType == EndUnitType.ConfiguredType.TIMED_SWITCH) &&
				hardwareType != EndUnitType.HardwareType.SOCKET
				&& hardwareType != EndUnitType.HardwareType.SOCKET_IR;
	}
}
