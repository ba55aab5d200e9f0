/*
 * The secure module's API. The game feeds it device, user and session data, then asks it for
 * reports, the check-code dialog, headers, packet traffic, the emulator verdict and whether guest
 * login is offered. onRelease comes last. Packet data and packet text travel as raw byte arrays in
 * two separate streams, and each upload returns an int.
 */
package com.bytedance.ttgame.module.secure.api;

import android.app.Activity;

public interface ISecureService {

    void setParams(String deviceId, String installId);

    void setUserInfo(int loginType, String loginTypeName, String userId);

    void setSession(String session);

    void reportNow(String token);

    void popCheckCode(Activity activity, String serverToken, String sessionId, int needPassword, PopCheckCodeCallback popCheckCodeCallback);

    String getSecureHeaders();

    byte[] getGPPacketData();

    byte[] getGPPacketText();

    int uploadPacketData(byte[] data);

    int uploadPacketText(byte[] data);

    void setPriority(int priority);

    void isEmulator(ISecureEmulatorCallback callback);

    long emulatorJudgmentWaitTime();

    boolean canShowVisitor();

    void onRelease();
}
