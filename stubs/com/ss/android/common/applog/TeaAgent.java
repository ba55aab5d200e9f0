// Stand-in for the AppLog analytics SDK, which can't be had here: no AppLog server registers the device.
package com.ss.android.common.applog;

import android.util.Log;

import org.json.JSONObject;

import java.util.concurrent.ThreadLocalRandom;

public final class TeaAgent {
    private static final String TAG = "TeaAgent";
    private static final String SERVER_DEVICE_ID = newId();
    private static final String INSTALL_ID = newId();

    public static String getServerDeviceId() {
        return SERVER_DEVICE_ID;
    }

    public static String getInstallId() {
        return INSTALL_ID;
    }

    public static void onEvent(String event, JSONObject params) {
        Log.i(TAG, "event " + event + " " + params);
    }

    private static String newId() {
        return String.valueOf(ThreadLocalRandom.current().nextLong(1_000_000_000L, 10_000_000_000L));
    }
}
