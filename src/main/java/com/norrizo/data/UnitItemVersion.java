/*
 * Answers whether an end-unit firmware version reaches the minimum for timed IR or louvered
 * shutter support; each check is inclusive, so version 258 supports timed IR but not louvered
 * shutters.
 */
package com.norrizo.data;

public class UnitItemVersion
{
    private static final int EU_VERSION_SUPPORT_TIMED_IR = 258;
    private static final int EU_VERSION_SUPPORT_LOUVERED_SHUTTER = 259;

    public static boolean isUnitItemSupportTimedIR(int euVersion)
    {
        boolean result = euVersion >= EU_VERSION_SUPPORT_TIMED_IR;
        return result;
    }

    public static boolean isUnitItemSupportLouveredShutter(int euVersion)
    {
        boolean result = euVersion >= EU_VERSION_SUPPORT_LOUVERED_SHUTTER;
        return result;
    }
}
