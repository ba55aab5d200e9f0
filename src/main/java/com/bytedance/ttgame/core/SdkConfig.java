/*
 * Public settings that the game fills in and passes to SdkCoreData.init. Callers read the fields
 * directly, and a new instance starts with nulls and falses.
 */
package com.bytedance.ttgame.core;

public class SdkConfig {
    public String appId;
    public String appName;
    public String channel;
    public String packageName;
    public boolean mIsSandBox;
    public boolean mUsePacketChannel;
    public boolean cleanApp;
    // Guest login switches: always offered; decided by the emulator check; offered otherwise.
    public boolean alwaysShowVisitor;
    public boolean emulatorDecidesVisitor;
    public boolean showVisitor;
}
