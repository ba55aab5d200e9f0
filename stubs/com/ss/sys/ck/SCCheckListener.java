// Stand-in for the verification-code dialog SDK's listener, which can't be had here.
package com.ss.sys.ck;

public interface SCCheckListener {
    void dialogOnClose(int reason);

    void dialogOnError(String error);

    void dialogOnReady();

    void dialogOnResult(boolean isSuccess, String msg);
}
