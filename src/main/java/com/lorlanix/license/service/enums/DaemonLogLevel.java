/*
 * Lists daemon log levels, each with a numeric value. fromString matches the constant name
 * case-insensitively, so "debug" gives DEBUG with value 3, and other text or null throws
 * IllegalArgumentException.
 */
package com.lorlanix.license.service.enums;

public enum DaemonLogLevel {
    ERROR(1),INFO(2),DEBUG(3),WARN(4);

    private final int numericValue;

    DaemonLogLevel(int numericValue) {
        this.numericValue = numericValue;
    }

    public int getNumericValue() {
        return numericValue;
    }

    public static DaemonLogLevel fromString(String level) {
        for (DaemonLogLevel logLevel : DaemonLogLevel.values()) {
            if (logLevel.name().equalsIgnoreCase(level)) {
                return logLevel;
            }
        }
        throw new IllegalArgumentException("No matching log level for string: " + level);
    }

}
