/*
 * Decodes and encodes a packed integer holding a thermostat's state: power, mode, set point, fan
 * speed, enabled modes, unit flag and room temperature. The constructor reads the bound UnitItem's
 * value through fromBitPattern. Each public setter that changes state then calls
 * updateUnitItemValue, which rebuilds the low two bytes with toBitPattern and writes them into
 * that same UnitItem while keeping its upper two bytes. Temperatures are held in Celsius at
 * half-degree steps and converted to Fahrenheit only when read.
 */
package com.norrizo.client.thermostat;

import com.norrizo.data.UnitItem;

// format (low byte first):
// byte0: <on\off (1 bit)> <mode (2 bits)> <temperature (5 bits)>
// byte1: <occupied (1 bit)> <fan (2 bits)> <nothing> <Fan> <Heat> <Cool> <CEL\FAR>
// byte3: <nothing (1 bit)> <Room temp (7 bits)>

public class Thermostat {
    /**
     * Clamp bounds for the set point in Celsius; they are also the 0 and 100 ends of the
     * percentage scale, so 14 degrees span 100 percent.
     */
    private final float SET_TEMP_DISPLAY_MIN = 16f;
    private final float SET_TEMP_DISPLAY_MAX = 30f;
    private final float TEMP_RANGE_DISPLAY = SET_TEMP_DISPLAY_MAX - SET_TEMP_DISPLAY_MIN;

    /**
     * An encoded set point of zero maps to this value, and each encoded step adds half a degree.
     */
    private final float START_TEMP = 16f;
    /**
     * Added to half the room-temperature byte, e.g. raw 88 gives 88/2 - 22 = 22 degrees.
     */
    private final float ROOM_TEMP_OFFSET = -22f;

    private final float END_TEMP = 30.5f;

    private boolean turnedOn = true;
    private boolean isCelsius = true;

    private boolean enableCool = true;
    private boolean enableHeat = true;
    private boolean enableFan = true;

    private Mode mode = Mode.COOL;
    private float temperature = 16.5f;
    private float roomTemperature = 22f;
    private FanPower fan = FanPower.LOW;

    private final UnitItem unitItem;

    public Thermostat(UnitItem unitItem) {
        this.unitItem = unitItem;
        fromBitPattern(unitItem.value);
    }

    public void fromBitPattern(int val) {
        // Byte 2 is never read, and byte 3 is masked to seven bits so its top bit is ignored.
        int byte0 = (val) & 0xff;
        int byte1 = (val >> 8) & 0xff;
        int byte3 = (val >> 24) & 0x7F;
        // Five bits hold 0 to 31, i.e. 16.0 to 31.5 degrees, and setTemperature caps this at 30,
        // so raw 31 reads as 30; the clamp does not write back to the UnitItem.
        setTemperature(((byte0 & 0x1F) / 2f) + START_TEMP); // tempFromRegs * 0.5 + 16.0 to get running temp
        // Bits 5-6 give 0 to 3, and 3 has no Mode, so it falls back to COOL.
        mode = Mode.fromVal((byte0 & 0x60) >> 5);

        // Update flags
        turnedOn = (byte0 >> 7) == 1;
        // A clear bit 0 means Celsius.
        isCelsius = ((byte1 & 0x1)) == 0;
        enableCool = ((byte1 >> 1) & 0x1) == 1;
        enableHeat = ((byte1 >> 2) & 0x1) == 1;
        enableFan = ((byte1 >> 3) & 0x1) == 1;

        // Room temperature is stored in half degrees, shifted by ROOM_TEMP_OFFSET
        roomTemperature = (byte3 / 2f) + ROOM_TEMP_OFFSET;
        fan = FanPower.fromVal((byte1 & 0x60) >> 5);
    }

    public void setCelsius(boolean celsius) {
        isCelsius = celsius;
        updateUnitItemValue();
    }

    public void setEnableCool(boolean enableCool) {
        this.enableCool = enableCool;
        updateUnitItemValue();
    }

    public void setEnableFan(boolean enableFan) {
        this.enableFan = enableFan;
        updateUnitItemValue();
    }

    public void setEnableHeat(boolean enableHeat) {
        this.enableHeat = enableHeat;
        updateUnitItemValue();
    }

    /**
     * Builds a temporary Thermostat only to decode the other item's enable flags, then copies them
     * into this instance; each setter rewrites this instance's UnitItem, not the one passed in.
     */
    public Thermostat copyEnableModes(UnitItem unitItem) {
        Thermostat thermostat = new Thermostat(unitItem);

        this.setEnableFan(thermostat.isEnableFan());
        this.setEnableCool(thermostat.isEnableCool());
        this.setEnableHeat(thermostat.isEnableHeat());

        return this;
    }

    public boolean isEnableCool() {
        return enableCool;
    }

    public boolean areAllModesOff() {
        return !enableCool && !enableHeat && !enableFan;
    }

    public void setToEnableMode() {
        Mode newMode;
        // Only acts when the current mode is disabled, and then picks the first enabled mode in
        // the order cool, heat, fan.
        if (((!enableCool) && (this.mode == Mode.COOL)) || ((!enableHeat) && (this.mode == Mode.HEAT)) || ((!enableFan) && (this.mode == Mode.FAN))) {
            if (enableCool) {
                newMode = Mode.COOL;
            } else if (enableHeat) {
                newMode = Mode.HEAT;
            } else {
                // Also reached when cool and heat are off and fan is off too, so FAN is the result
                // when every mode is disabled.
                newMode = Mode.FAN;
            }

            // Changes only the field, so unitItem.value keeps the old mode until another setter
            // calls updateUnitItemValue.
            this.mode = newMode;
        }
    }

    public boolean isEnableFan() {
        return enableFan;
    }

    public boolean isEnableHeat() {
        return enableHeat;
    }

    public int toBitPattern() {
        int byte0 = 0;
        int byte1 = 0;

        byte0 = (isTurnedOn() ? 1 : 0) << 7;
        byte0 = byte0 | mode.val << 5;
        // Set point 23.5 encodes as (23.5 - 16) * 2 = 15; the clamp keeps this between 0 and 28,
        // inside the five-bit field.
        byte0 = byte0 | (int) ((temperature - START_TEMP) * 2f);

        byte1 = fan.val << 5;
        // Bit 7 of byte1 is set whatever value was read, and bit 4 is left at zero.
        byte1 = byte1 | 1 << 7; // occupied
        byte1 = byte1 | ((isEnableFan() ? 1 : 0) << 3);
        byte1 = byte1 | ((isEnableHeat() ? 1 : 0) << 2);
        byte1 = byte1 | ((isEnableCool() ? 1 : 0) << 1);
        byte1 = byte1 | (!isCelsius ? 1:0);

        // Bytes 2 and 3 are zero here; updateUnitItemValue merges them back from the stored value.
        return (byte1 << 8) | byte0;
    }

    public static void main() {
        Thermostat thermostat = new Thermostat(null);
        thermostat.fromBitPattern(0x1faa);
        System.out.println(thermostat);
    }

    public void setFan(FanPower fan) {
        this.fan = fan;
        updateUnitItemValue();
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        updateUnitItemValue();
    }

    private void updateUnitItemValue(){
        // Example: stored 0x58001234 with pattern 0x9faa yields 0x58009faa, so the room
        // temperature in byte 3 is preserved.
        unitItem.value = (unitItem.value & 0xffff0000) | toBitPattern(); // keep the upper two bytes
    }

    public enum Mode {
        COOL(0),
        HEAT(1),
        FAN(2);

        int val;

        Mode(int val) {
            this.val = val;
        }

        /**
         * Returns COOL for any value that matches no constant.
         */
        static Mode fromVal(int val) {
            for (Mode mode : Mode.values()) {
                if (mode.val == val) return mode;
            }
            return COOL;
        }
    }

    public enum FanPower {
        AUTO(0),
        LOW(1),
        MED(2),
        HIGH(3);

        int val;

        FanPower(int val) {
            this.val = val;
        }

        /**
         * Every two-bit input 0 to 3 matches a constant; AUTO is returned for any other value.
         */
        static FanPower fromVal(int val) {
            for (FanPower power : FanPower.values()) {
                if (power.val == val) return power;
            }
            return AUTO;
        }
    }

    public UnitItem getUnitItem() {
        return unitItem;
    }

    public Mode getMode() {
        return mode;
    }

    public FanPower getFan() {
        return fan;
    }

    public void setTemperature(float val) {
        // Clamps to 16..30 without writing back, so callers that change state call
        // updateUnitItemValue afterwards.
        temperature = Math.min(Math.max(val, SET_TEMP_DISPLAY_MIN), SET_TEMP_DISPLAY_MAX);
    }

    public void setTemperatureFromPercentage(float percentage) {
        // Example: 50 percent gives 0.5 * 14 + 16 = 23 degrees, and values outside 0 to 100 are
        // clamped by setTemperature.
        setTemperature(((percentage / 100) * TEMP_RANGE_DISPLAY) + SET_TEMP_DISPLAY_MIN);
        updateUnitItemValue();
    }

    public float getTemperature() {
        // Fahrenheit is rounded to a whole degree, e.g. 22.5 gives 72.5, which rounds to 73.
        return isCelsius() ? temperature : Math.round((temperature * 9) / 5 + 32);
    }

    public float getTemperatureAsPercentage() {
        // Inverse of setTemperatureFromPercentage: 23 degrees gives 7 * 100 / 14 = 50.
        return ((temperature - SET_TEMP_DISPLAY_MIN) * 100) / TEMP_RANGE_DISPLAY; // 0 - 100
    }

    public float getRoomTemperature() {
        return isCelsius() ? roomTemperature : Math.round((roomTemperature * 9) / 5 + 32);
    }

    public void increaseTemperature() {
        // At 30 the step is absorbed by the clamp, but the value is still written back.
        setTemperature(temperature + 0.5f);
        updateUnitItemValue();
    }

    public void decreaseTemperature() {
        setTemperature(temperature - 0.5f);
        updateUnitItemValue();
    }

    public void setTurnedOn(boolean turnedOn) {
        this.turnedOn = turnedOn;
        updateUnitItemValue();
    }

    public boolean isTurnedOn() {
        return turnedOn;
    }

    public boolean isCelsius() {
        return isCelsius;
    }

    @Override
    public String toString() {
        return ("Thermostat{" +
                "turnedOn=" + turnedOn +
                ", mode=" + mode +
                ", temperature=" + temperature +
                ", roomTemperature=" + roomTemperature +
                ", fan=" + fan +
                '}');
    }
}
