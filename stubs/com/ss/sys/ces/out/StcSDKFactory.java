// Stand-in for the security-report SDK, which can't be had here: a report is logged, not sent.
package com.ss.sys.ces.out;

import android.util.Log;

public final class StcSDKFactory {
    private static final String TAG = "StcSDKFactory";
    private static final StcSDKFactory INSTANCE = new StcSDKFactory();
    private String session;

    public static StcSDKFactory getInstance() {
        return INSTANCE;
    }

    public synchronized void setSession(String newSession) {
        session = newSession;
        Log.i(TAG, "session " + session);
    }

    public synchronized void reportNow(String token) {
        Log.i(TAG, "report session=" + session + " token=" + token);
    }
}
