/*
 * Gives one random UUID string, drawn when the class loads, so every caller in a process gets the
 * same value.
 */
package com.bytedance.ttgame.sdk.module.core.internal;

import java.util.UUID;

public class GameSdkConfig {

    // This install's unique id for the engine, made on first use and kept for the process.
    private static final String UNIQUE_ID = UUID.randomUUID().toString();

    public static String getUniqueId() {
        return UNIQUE_ID;
    }
}
