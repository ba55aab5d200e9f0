/*
 * Receives the answer to ISecureService.isEmulator: either a verdict with a message, or a failure
 * reason.
 */
package com.bytedance.ttgame.module.secure.api;

public interface ISecureEmulatorCallback {

    void OnSuccess(boolean isEmulator, String errorMsg);

    void OnFailed(String errorMsg);
}
