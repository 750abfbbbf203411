package com.elvetix.smo;

import java.util.UUID;

/**
 * Holds this device's token, made once with the instance: the silent MO SMS and the header
 * identification both send it.
 */
public class SilentMo {
    private static SilentMo instance;
    private final String deviceToken = UUID.randomUUID().toString().replace("-", "");

    public static synchronized SilentMo getInstance() {
        if (instance == null) {
            instance = new SilentMo();
        }
        return instance;
    }

    public String getDeviceToken() {
        return deviceToken;
    }
}
