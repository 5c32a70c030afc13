/*
 * Defines four shared status constants, used as a fixed set of values that callers compare by
 * reference, and gives each a readable label for display or logging.
 */
package com.raltalin.jpm.core;

public class MouseHooverStatus {
    public static final MouseHooverStatus INVALID = new MouseHooverStatus();
    public static final MouseHooverStatus NO_HOOVER = new MouseHooverStatus();
    public static final MouseHooverStatus VALID = new MouseHooverStatus();
    public static final MouseHooverStatus VALID_SUCCESSOR = new MouseHooverStatus();

    @Override
    public String toString() {
        // The equals used here is Object's identity test, so any other instance made with the
        // implicit public constructor falls through to "unknown".
        if (equals(INVALID))
            return "invalid";
        else if (equals(VALID))
            return "valid";
        else if (equals(VALID_SUCCESSOR))
            return "valid_successor";
        else if (equals(NO_HOOVER))
            return "no_hoover";
        else
            return "unknown";
    }
}
