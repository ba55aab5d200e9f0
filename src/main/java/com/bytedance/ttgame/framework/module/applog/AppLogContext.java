/*
 * One shared instance that reads the AppLog ids from TeaAgent's static getters on every call, so
 * callers always get TeaAgent's current values.
 */
package com.bytedance.ttgame.framework.module.applog;

import com.ss.android.common.applog.TeaAgent;

public class AppLogContext {

    private static final AppLogContext INSTANCE = new AppLogContext();

    public static AppLogContext getInstance() {
        return INSTANCE;
    }

    public String getInstallId() {
        return TeaAgent.getInstallId();
    }

    public String getServerDeviceId() {
        return TeaAgent.getServerDeviceId();
    }
}
