/*
 * Events of the check-code dialog that ISecureService.popCheckCode opens: ready, closed, error and
 * result.
 */
package com.bytedance.ttgame.module.secure.api;

public interface PopCheckCodeCallback {

    void dialogOnClose(int i);

    void dialogOnError(String error);

    void dialogOnReady();

    void dialogOnResult(boolean isSuccess, String msg);
}
