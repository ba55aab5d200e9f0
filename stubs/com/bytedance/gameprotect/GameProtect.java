// Stand-in for the GameProtect anti-cheat engine, which can't be had here: it logs what it is handed.
package com.bytedance.gameprotect;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

public final class GameProtect {
    private static final String TAG = "GameProtect";

    public static void init(UserConfig config) {
        Log.i(TAG, "init " + config);
    }

    public static void addExtraInfo(HashMap<String, String> info) {
        Log.i(TAG, "extra info " + info);
    }

    public static void setDeviceInfo(String deviceId, String installId) {
        Log.i(TAG, "device info deviceId=" + deviceId + " installId=" + installId);
    }

    public static void setUserInfo(int loginType, String uniqueId, long userId, String loginTypeName) {
        Log.i(TAG, "user info loginType=" + loginType + " uniqueId=" + uniqueId + " userId=" + userId
                + " loginTypeName=" + loginTypeName);
    }

    public static void setPriority(int priority) {
        Log.i(TAG, "priority " + priority);
    }

    public static void isEmulator(IEmulatorCallback callback) {
        String fingerprint = Build.FINGERPRINT;
        if (TextUtils.isEmpty(fingerprint) || Build.UNKNOWN.equals(fingerprint)) {
            callback.OnFailure("no build fingerprint to judge by");
            return;
        }
        boolean emulator = fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")
                || Build.MODEL.contains("Android SDK built for") || Build.PRODUCT.startsWith("sdk");
        callback.OnSuccess(emulator, "fingerprint " + fingerprint);
    }
}
