/*
 * Drives the secure module once from start to finish under Robolectric and prints each answer, so
 * the output shows behaviour that the test class asserts. The config turns on the packet channel
 * and emulator-decided guest login. The calls follow the order a game would use them, from device
 * ids to release.
 */
package com.bytedance.ttgame.module.secure.impl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;

import com.bytedance.ttgame.core.SdkConfig;
import com.bytedance.ttgame.module.secure.api.ISecureEmulatorCallback;
import com.bytedance.ttgame.module.secure.api.PopCheckCodeCallback;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import timber.log.Timber;

// The start: plays the game's part, runs the SDK core's init with the module, then each job once.
@RunWith(RobolectricTestRunner.class)
public class SecureServiceExample implements PopCheckCodeCallback, ISecureEmulatorCallback {

    @Test
    public void run() throws Exception {
        // Sending ShadowLog to System.out puts the Android log lines of the engine and SDK classes
        // in the run's output. Timber's DebugTree routes Timber.e calls into the same log.
        ShadowLog.stream = System.out;
        Timber.plant(new Timber.DebugTree());
        Application application = RuntimeEnvironment.getApplication();
        // The package manager reports this versionName as the app's version, and the init test
        // expects "version=3.1.0" to reach the engine's extra info.
        shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName()).versionName = "3.1.0";

        SdkConfig config = new SdkConfig();
        config.appId = "1128";
        config.appName = "Example Game";
        config.channel = "example_channel";
        config.packageName = application.getPackageName();
        config.mUsePacketChannel = true;
        // With only emulatorDecidesVisitor on, the canShowVisitor answer printed below follows the
        // emulator check, as the test's cases show.
        config.emulatorDecidesVisitor = true;
        SecureService service = new SecureService();
        // The service is the only InitHook passed, so this call hands it the config through
        // onInit.
        SdkCoreData.getInstance().init(application, config, service);
        // setParams does nothing until the engine's init has ended.
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("GameProtect").size() < 4; i++) {
            service.setParams("1234567890", "9876543210");
            Thread.sleep(20);
        }
        service.setUserInfo(1, "phone", "10001");
        service.setSession("session-1");
        service.reportNow("token-1");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This class is the callback, so the dialog's events are printed by the methods below.
        // needPassword 0 asks for no password.
        service.popCheckCode(activity, "server-token", "session-1", 0, this);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Clicking Confirm on the newest dialog posts its handling to the main looper. Idling the
        // looper runs dialogOnResult before the headers are printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("getSecureHeaders: " + service.getSecureHeaders());
        // Each upload returns its byte count: 6 for "packet" and 4 for "text".
        System.out.println("uploadPacketData: " + service.uploadPacketData("packet".getBytes())
                + ", uploadPacketText: " + service.uploadPacketText("text".getBytes()));
        // Each read follows one upload of its kind. An empty read gives null, which new String
        // would reject with a NullPointerException.
        System.out.println("getGPPacketData: " + new String(service.getGPPacketData())
                + ", getGPPacketText: " + new String(service.getGPPacketText()));
        service.setPriority(2);
        service.isEmulator(this);
        System.out.println("emulatorJudgmentWaitTime: " + service.emulatorJudgmentWaitTime());
        System.out.println("canShowVisitor: " + service.canShowVisitor());
        service.onRelease();
        // After onRelease the read is expected to be null, which string concatenation prints as
        // "null".
        System.out.println("getGPPacketData after onRelease: " + service.getGPPacketData());
    }

    @Override
    public void dialogOnClose(int i) {
        System.out.println("popCheckCode: close " + i);
    }

    @Override
    public void dialogOnError(String error) {
        System.out.println("popCheckCode: error " + error);
    }

    @Override
    public void dialogOnReady() {
        System.out.println("popCheckCode: ready");
    }

    @Override
    public void dialogOnResult(boolean isSuccess, String msg) {
        System.out.println("popCheckCode: result " + isSuccess + " " + msg);
    }

    @Override
    public void OnSuccess(boolean isEmulator, String errorMsg) {
        System.out.println("isEmulator: " + isEmulator + " (" + errorMsg + ")");
    }

    @Override
    public void OnFailed(String errorMsg) {
        System.out.println("isEmulator failed: " + errorMsg);
    }
}
