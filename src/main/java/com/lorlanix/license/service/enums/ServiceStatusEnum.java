package com.lorlanix.license.service.enums;

/**
 * Overall outcome of a service call. FAIL's code is not -1, which marks errors that are not
 * licence exceptions.
 */
public enum ServiceStatusEnum {
    SUCCESS(1, "SUCCESS"),
    FAIL(0, "FAIL");

    private final int code;
    private final String message;

    ServiceStatusEnum(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
