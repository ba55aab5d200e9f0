/*
 * Checks, under Robolectric, what the secure service hands each engine and SDK class, by reading
 * the log lines those classes write under fixed tags. It also checks what reaches game callbacks,
 * through Recorder, in one shared events list. Tests go through the init helper, which clears the
 * log and worker, then waits for the engine init's thread that the wrapped context notes. setUp
 * fills the shared config, and canShowVisitor changes it in place. A new SecureService is used
 * whenever a test needs init to reach the engine afresh.
 */
package com.bytedance.ttgame.module.secure.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.bytedance.ttgame.core.SdkConfig;
import com.bytedance.ttgame.module.secure.api.ISecureEmulatorCallback;
import com.bytedance.ttgame.module.secure.api.PopCheckCodeCallback;
import com.bytedance.ttgame.sdk.module.core.internal.GameSdkConfig;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;
import com.ss.android.common.applog.TeaAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.LockSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SecureServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SdkConfig config = new SdkConfig();
    private final SecureService service = new SecureService();
    /**
     * Shared by every Recorder in a test, so one assertion checks both which callback got each
     * event and the order of the events.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * volatile because the engine init's thread writes it while the test thread polls it in init.
     */
    private volatile Thread worker;
    /** Notes the engine init's thread. */
    private final Context context = new ContextWrapper(app) {
        @Override
        public PackageManager getPackageManager() {
            worker = Thread.currentThread();
            return super.getPackageManager();
        }
    };

    @Before
    public void setUp() {
        config.appId = "1128";
        config.appName = "Game";
        config.channel = "store";
        config.packageName = "com.example.game";
        // Expected as sandbox=true in the engine's init line.
        config.mIsSandBox = true;
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "3.1.0";
    }

    @Test
    public void initHandsTheEngineConfigExtraInfoAndDeviceInfo() {
        init(service);
        // This line is UserConfig's toString. packetChannel is false because setUp leaves
        // mUsePacketChannel unset.
        assertLogged("GameProtect", "init appId=1128 flavor=g_sdk region=3 sandbox=true packetChannel=false");
        assertLogged("GameProtect", "official_package=com.example.game, version=3.1.0");
        assertLogged("GameProtect", "deviceId=" + TeaAgent.getServerDeviceId() + " installId=" + TeaAgent.getInstallId());
        // A new service makes the engine init run again. With the German default locale, its
        // region is expected to be 2 rather than 3.
        Locale.setDefault(Locale.GERMANY);
        init(new SecureService());
        assertLogged("GameProtect", "region=2");
    }

    @Test
    public void nothingIsDoneBeforeInitOrWithANullConfig() {
        // Calling the core directly with a null config skips the helper's wait, because nothing is
        // expected to start.
        SdkCoreData.getInstance().init(app, null, service);
        service.setParams("111", "222");
        // After init this user id throws NumberFormatException, as the setUserInfo test shows. Its
        // silence here means the call returns before parsing.
        service.setUserInfo(1, "phone", "not a number");
        service.setSession("session");
        service.reportNow("token");
        service.popCheckCode(Robolectric.buildActivity(Activity.class).setup().get(), "token", "s1", 0, new Recorder("first"));
        // The three joined logs plus the events list read exactly "[]" only when every log is
        // empty and no event was recorded.
        assertEquals("[]", logs("GameProtect") + logs("StcSDKFactory") + logs("SCCheckUtils") + events);
        // Before init the wait time is 0.
        assertEquals(0, service.emulatorJudgmentWaitTime());
    }

    @Test
    public void setParamsHandsTheEngineTheDeviceInfo() {
        init(service);
        service.setParams("111", "222");
        assertLogged("GameProtect", "deviceId=111 installId=222");
    }

    @Test
    public void setUserInfoHandsTheEngineTheUniqueIdAndNumericUserId() {
        init(service);
        // "10001" is expected to reach the engine as the long 10001, alongside GameSdkConfig's
        // process-wide unique id.
        service.setUserInfo(2, "google", "10001");
        assertLogged("GameProtect", "loginType=2 uniqueId=" + GameSdkConfig.getUniqueId() + " userId=10001 loginTypeName=google");
        // A user id that is not a number throws out of setUserInfo instead of being skipped.
        assertThrows(NumberFormatException.class, () -> service.setUserInfo(2, "google", "abc"));
    }

    @Test
    public void setSessionAndReportNowReachTheReportSdk() {
        init(service);
        service.setSession("s1");
        service.reportNow("t1");
        // One report line that carries both values shows the session reached the report SDK before
        // reportNow.
        assertLogged("StcSDKFactory", "report session=s1 token=t1");
    }

    @Test
    public void popCheckCodeDialogEventsReachTheNewestCallback() {
        init(service);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A null callback opens no dialog.
        service.popCheckCode(activity, "token", "s0", 0, null);
        assertNull(ShadowDialog.getLatestDialog());
        service.popCheckCode(activity, "token", "s1", 0, new Recorder("first"));
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        service.popCheckCode(activity, "token", "s2", 1, new Recorder("second"));
        // The cancel on the first dialog, clicked after the second one opened, is recorded as
        // "second close". Dialog events therefore go to the newest callback, not to the one given
        // with that dialog.
        click(first, DialogInterface.BUTTON_NEGATIVE);
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        activity.finish();
        // With the activity finishing, the third call is expected to give only "third error".
        service.popCheckCode(activity, "token", "s3", 0, new Recorder("third"));
        assertEquals(List.of("first ready", "second ready", "second close", "second result true", "third error"), events);
        // SCCheckUtils takes the app id as an int, so the config's "1128" is expected to arrive
        // parsed.
        assertLogged("SCCheckUtils", "appId=1128 appName=Game installId=" + TeaAgent.getInstallId()
                + " deviceId=" + TeaAgent.getServerDeviceId() + " channel=store");
    }

    @Test
    public void secureHeadersCarryTheAppLogIdsAndAppId() throws Exception {
        init(service);
        // The header string is parsed back as JSON. After init, app_id is present with the
        // config's value.
        JSONObject headers = new JSONObject(service.getSecureHeaders());
        assertEquals(TeaAgent.getServerDeviceId(), headers.getString("device_id"));
        assertEquals(TeaAgent.getInstallId(), headers.getString("install_id"));
        assertEquals("1128", headers.getString("app_id"));
    }

    @Test
    public void packetsOfBothKindsGoThroughOneChannel() {
        init(service);
        // Uploads return the byte counts, 2 and 1.
        assertEquals(2, service.uploadPacketData(new byte[] {1, 2}));
        assertEquals(1, service.uploadPacketText(new byte[] {9}));
        service.uploadPacketData(new byte[] {3});
        // Data and text keep separate first-in, first-out queues, so the data reads give {1,2} and
        // then {3}.
        assertArrayEquals(new byte[] {1, 2}, service.getGPPacketData());
        assertArrayEquals(new byte[] {9}, service.getGPPacketText());
        assertArrayEquals(new byte[] {3}, service.getGPPacketData());
        // The text queue's only packet has already been read, so it is empty and gives null.
        assertNull(service.getGPPacketText());
        // Every log line ends in a newline, so one "open" line splits into two pieces and the
        // count is 1. Both kinds share one channel even with mUsePacketChannel false.
        assertEquals(1, logs("GPPacketChannel").split("open").length - 1);
    }

    @Test
    public void setPriorityReachesTheEngine() {
        init(service);
        service.setPriority(5);
        assertLogged("GameProtect", "priority 5");
    }

    @Test
    public void isEmulatorPassesOnTheEnginesAnswerOrFailure() {
        init(service);
        // A fingerprint starting with "generic" is judged an emulator.
        ShadowBuild.setFingerprint("generic/sdk_gphone64/emulator64");
        service.isEmulator(new Recorder("emulator"));
        // An empty fingerprint makes the engine's check fail, and the failure reaches OnFailed.
        ShadowBuild.setFingerprint("");
        service.isEmulator(new Recorder("emulator"));
        assertEquals(List.of("emulator success true", "emulator failed"), events);
    }

    @Test
    public void emulatorWaitTimeIsZeroOnceKnownAndCountsDownWhileUnknown() {
        init(service);
        // With the fingerprint left as setUp found it, the judgment is expected to be known after
        // init, so no wait is left.
        assertEquals(0, service.emulatorJudgmentWaitTime());
        // An empty fingerprint leaves the judgment unknown.
        ShadowBuild.setFingerprint("");
        SecureService unknown = new SecureService();
        init(unknown);
        long waitTime = unknown.emulatorJudgmentWaitTime();
        // While the judgment is unknown, the remaining wait is expected to lie between 1 and 2000.
        assertTrue(String.valueOf(waitTime), waitTime > 0 && waitTime <= 2000);
    }

    @Test
    public void canShowVisitorFollowsTheSwitchesAndTheEmulatorResult() throws Exception {
        // The arguments are fingerprint, cleanApp, alwaysShowVisitor, emulatorDecidesVisitor and
        // showVisitor. The answer is whether guest login is shown, plus the event's environment.
        // Here cleanApp hides guest login even with the always and fallback switches on, and the
        // robolectric fingerprint gives environment 0.
        assertEquals("false 0", canShowVisitor("robolectric", true, true, false, true));
        // alwaysShowVisitor wins over a false showVisitor, and a generic fingerprint gives
        // environment 1.
        assertEquals("true 1", canShowVisitor("generic", false, true, false, false));
        // With neither always nor emulator deciding, showVisitor gives the answer.
        assertEquals("true 1", canShowVisitor("generic", false, false, false, true));
        // When the emulator decides and the device is judged to be one, guest login is hidden
        // despite showVisitor.
        assertEquals("false 1", canShowVisitor("generic", false, false, true, true));
        // A failed emulator check gives environment -1 and does not hide guest login, with
        // showVisitor also on.
        assertEquals("true -1", canShowVisitor("", false, false, true, true));
    }

    @Test
    public void onReleaseDropsTheChannelAndInitDoesNotRunAgain() {
        init(service);
        service.uploadPacketData(new byte[] {1});
        service.onRelease();
        // A packet written before onRelease is not read back after it.
        assertNull(service.getGPPacketData());
        init(service);
        // init cleared the log, so the missing "init appId" line shows the second core init never
        // reached the engine. If no thread reads the package manager, the helper waits out its
        // full bound.
        assertFalse(logs("GameProtect").contains("init appId"));
    }

    /** Whether guest login is shown, and the environment that the event carries. */
    private String canShowVisitor(String fingerprint, boolean cleanApp, boolean always, boolean emulatorDecides,
                                  boolean fallback) throws Exception {
        ShadowBuild.setFingerprint(fingerprint);
        // These write the test's config object, which SdkCoreData keeps by reference, so the init
        // below sees the new switches.
        config.cleanApp = cleanApp;
        config.alwaysShowVisitor = always;
        config.emulatorDecidesVisitor = emulatorDecides;
        config.showVisitor = fallback;
        // A new service makes its init run with these switches.
        SecureService visitorService = new SecureService();
        init(visitorService);
        boolean shown = visitorService.canShowVisitor();
        // init cleared the log, so these are only the TeaAgent lines since then, and the first one
        // must be the login_gpsdk_res event.
        String event = logs("TeaAgent");
        assertTrue(event, event.startsWith("event login_gpsdk_res "));
        // "event " plus "login_gpsdk_res " is 6 + 16 = 22 characters, so substring(22) is the
        // event's JSON params.
        return shown + " " + new JSONObject(event.substring(22)).getInt("environment");
    }

    /** Runs the SDK core's init with the module and waits, with a bound, for the engine's init thread to end. */
    private void init(SecureService secureService) {
        // Clearing the log and worker first means later assertions and the wait see only this
        // init.
        ShadowLog.reset();
        worker = null;
        SdkCoreData.getInstance().init(context, config, secureService);
        // Up to 100 parks of 20 ms, about 2 s. The loop ends once a thread has read the package
        // manager and finished, or when the bound runs out, so a stalled init fails a test instead
        // of hanging it.
        for (int i = 0; i < 100 && (worker == null || worker.isAlive()); i++) {
            LockSupport.parkNanos(20_000_000);
        }
    }

    private static void assertLogged(String tag, String text) {
        // The whole log for the tag is the failure message, so a miss shows what was logged.
        assertTrue(logs(tag), logs(tag).contains(text));
    }

    private static String logs(String tag) {
        // Joins the message of each log line under the tag, with a newline after each one. An
        // empty string means nothing was logged.
        StringBuilder logs = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            logs.append(item.msg).append('\n');
        }
        return logs.toString();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // An AlertDialog button click sends a message to the main looper, so idling the looper is
        // what runs the dialog's listener.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Adds its name plus the event kind to the shared events list. The only payload it keeps is
     * the result or verdict boolean, so assertions compare callback names, event kinds and those
     * booleans.
     */
    private class Recorder implements PopCheckCodeCallback, ISecureEmulatorCallback {
        private final String name;

        Recorder(String name) {
            this.name = name;
        }

        public void dialogOnClose(int i) {
            events.add(name + " close");
        }

        public void dialogOnError(String error) {
            events.add(name + " error");
        }

        public void dialogOnReady() {
            events.add(name + " ready");
        }

        public void dialogOnResult(boolean isSuccess, String msg) {
            events.add(name + " result " + isSuccess);
        }

        public void OnSuccess(boolean isEmulator, String errorMsg) {
            events.add(name + " success " + isEmulator);
        }

        public void OnFailed(String errorMsg) {
            events.add(name + " failed");
        }
    }
}
