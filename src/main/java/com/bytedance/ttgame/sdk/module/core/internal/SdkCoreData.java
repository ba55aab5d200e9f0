/*
 * Keeps the game's SdkConfig for the whole process in one shared instance. init stores the config
 * before it calls the hooks in argument order, so getConfig already returns the new config inside
 * each onInit. Before any init, getConfig returns null, and a later init replaces the config and
 * runs its hooks again. sendLog passes events straight to TeaAgent.
 */
package com.bytedance.ttgame.sdk.module.core.internal;

import android.content.Context;

import com.bytedance.ttgame.core.BuildConfig;
import com.bytedance.ttgame.core.SdkConfig;
import com.ss.android.common.applog.TeaAgent;

import org.json.JSONObject;

public class SdkCoreData {

    private static final SdkCoreData INSTANCE = new SdkCoreData();

    private SdkConfig config;

    public static SdkCoreData getInstance() {
        return INSTANCE;
    }

    // The SDK core's init: keeps the game's config and runs each hook's onInit with it.
    public void init(Context context, SdkConfig config, InitHook... hooks) {
        this.config = config;
        for (InitHook hook : hooks) {
            hook.onInit(context, config);
        }
    }

    public SdkConfig getConfig() {
        return config;
    }

    public boolean isDebug() {
        return BuildConfig.DEBUG;
    }

    public void sendLog(String event, JSONObject params) {
        TeaAgent.onEvent(event, params);
    }
}
