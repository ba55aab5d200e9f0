// Stand-in for the verification-code dialog SDK, which can't be had here: a plain dialog to confirm or cancel.
package com.ss.sys.ck;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

public final class SCCheckUtils {
    private static final String TAG = "SCCheckUtils";

    public static SCCheckUtils getInstance(Activity activity, String serverToken, int appId, String appName,
                                           String installId, String deviceId, String channel) {
        Log.i(TAG, "serverToken=" + serverToken + " appId=" + appId + " appName=" + appName
                + " installId=" + installId + " deviceId=" + deviceId + " channel=" + channel);
        return new SCCheckUtils();
    }

    public void popupCheckCode(Activity activity, String sessionId, int needPassword, SCCheckListener listener) {
        if (activity.isFinishing()) {
            listener.dialogOnError("activity is finishing");
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage("Verification code for " + sessionId + (needPassword == 1 ? " (password needed)" : ""))
                .setPositiveButton("Confirm", (dialog, which) -> listener.dialogOnResult(true, "verified"))
                .setNegativeButton("Cancel", (dialog, which) -> listener.dialogOnClose(which))
                .show();
        listener.dialogOnReady();
    }
}
