// Stand-in for the GameProtect anti-cheat engine's emulator callback, which can't be had here.
package com.bytedance.gameprotect;

public interface IEmulatorCallback {
    void OnSuccess(boolean isEmulator, String msg);

    void OnFailure(String reason);
}
