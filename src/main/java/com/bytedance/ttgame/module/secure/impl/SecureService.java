/*
 * Connects the SDK's secure-service hooks to GameProtect, StcSDK and the SCCheck dialog. onInit
 * starts a one-time GameProtect init on a background thread and, on every call with a config, an
 * emulator check whose result lands in mIsEmulator. The device, user, session and report setters
 * do nothing until that init has finished. emulatorJudgmentWaitTime and canShowVisitor read the
 * stored emulator result. The four packet methods share one GPPacketChannel that is opened on
 * first use.
 */
package com.bytedance.ttgame.module.secure.impl;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bytedance.gameprotect.GPPacketChannel;
import com.bytedance.gameprotect.GameProtect;
import com.bytedance.gameprotect.IEmulatorCallback;
import com.bytedance.gameprotect.UserConfig;
import com.bytedance.ttgame.core.SdkConfig;
import com.bytedance.ttgame.framework.module.applog.AppLogContext;
import com.bytedance.ttgame.framework.module.util.FlavorUtilKt;
import com.bytedance.ttgame.module.secure.api.ISecureEmulatorCallback;
import com.bytedance.ttgame.module.secure.api.ISecureService;
import com.bytedance.ttgame.module.secure.api.PopCheckCodeCallback;
import com.bytedance.ttgame.sdk.module.core.internal.GameSdkConfig;
import com.bytedance.ttgame.sdk.module.core.internal.InitHook;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;
import com.bytedance.ttgame.sdk.module.utils.I18nUtils;
import com.ss.android.common.applog.TeaAgent;
import com.ss.sys.ces.out.StcSDKFactory;
import com.ss.sys.ck.SCCheckListener;
import com.ss.sys.ck.SCCheckUtils;

import g.main.avo;
import g.main.axb;
import g.main.ayc;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class SecureService implements ISecureService, InitHook {

    private static final String TAG = "SecureService";

    private static final String GP_FLAVOR_G = "g_sdk";

    /**
     * 模拟器判断最大等待时间（2s）
     */
    private static final long MAX_WAIT_IS_EMULATOR_TIME = 2 * 1000;
    /**
     * 模拟器判断结果打点事件名
     */
    private static final String EMULATOR_RESULT_EVENT_KEY = "login_gpsdk_res";

    /**
     * getAndSet makes the init submission happen at most once, even if several threads call onInit
     * at the same time.
     */
    private AtomicBoolean mInitStarted = new AtomicBoolean(false);

    /**
     * Set on the executor thread only after secureSDKInit returns normally. If the init throws,
     * this flag stays false and the gated setters keep doing nothing.
     */
    private AtomicBoolean mInited = new AtomicBoolean(false);

    /**
     * Holds only the most recent popCheckCode caller. The dialog listener reads this field when
     * each event fires, not the callback it was created with.
     */
    private PopCheckCodeCallback popCheckCodeCallback;

    /**
     * Opened lazily by whichever packet method runs first, shared by all four, and dropped by
     * onRelease so that the next call opens a fresh channel.
     */
    private GPPacketChannel mChannel = null;

    @Override
    public void onInit(Context context, @Nullable SdkConfig config) {
        // With a null config nothing happens: there is no init and no emulator check, and
        // startTime stays 0.
        if (config != null) {
            // Kept so that canShowVisitor can read cleanApp later.
            this.config = config;
            if (!mInitStarted.getAndSet(true)) {
                // Init runs on its own executor, which then ends, so onInit returns without waiting
                // for GameProtect. mInited, set once it has ended, gates setParams, setUserInfo,
                // setSession and reportNow, which do nothing until then.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(() -> {
                    secureSDKInit(context, config);
                    mInited.set(true);
                });
                executor.shutdown();
            }
            // These steps run on every non-null onInit, not just the first, so a repeat call
            // restarts the wait-time clock.
            startTime = System.currentTimeMillis();
            isEmulator(new ISecureEmulatorCallback() {
                @Override
                public void OnSuccess(boolean isEmulator, String errorMsg) {
                    Timber.tag(TAG).d("模拟器判断成功 -> 是否为模拟器 = " + isEmulator + " & 判断耗时 = " + (System.currentTimeMillis() - startTime));
                    // OnFailed leaves mIsEmulator unchanged, so it remains -1 if no check has ever
                    // succeeded.
                    mIsEmulator = isEmulator ? 1 : 0;
                }

                @Override
                public void OnFailed(String errorMsg) {
                    Timber.tag(TAG).d("模拟器判断失败 -> errorMsg = " + errorMsg + " & 判断耗时 = " + (System.currentTimeMillis() - startTime));
                }
            });

        }

    }

    /**
     * Runs on the init executor. app_id comes from the flavor, and the region is 1 for the CN
     * flavor, otherwise 3 when I18nUtils.isAmerica is true, else 2. GameProtect.init is called
     * before the extra info and device info are passed to it.
     */
    private void secureSDKInit(Context application, SdkConfig config) {
        HashMap<String, String> keyValue = new HashMap<>();
        int iRegion;
        if (FlavorUtilKt.isCnFlavor()) {
            keyValue.put("app_id", "YOUR_CN_APP_ID");
            iRegion = 1;
        } else {
            keyValue.put("app_id", "YOUR_I18N_APP_ID");
            if (I18nUtils.isAmerica()) {
                iRegion = 3;
            } else {
                iRegion = 2;
            }
        }
        GameProtect.init(new UserConfig.Builder(application, config.appId)
                .setProductFlavor(GP_FLAVOR_G)
                .setRegion(iRegion)
                .setSandbox(config.mIsSandBox)
                .setUsePacketChannel(config.mUsePacketChannel)
                .build());
        keyValue.put("official_package", config.packageName);
        keyValue.put("version", ayc.cP(application));
        GameProtect.addExtraInfo(keyValue);

        // Device info is passed only when both TeaAgent IDs are non-empty; otherwise it waits for
        // a later setParams call.
        if (!TextUtils.isEmpty(TeaAgent.getServerDeviceId()) && !TextUtils.isEmpty(TeaAgent.getInstallId())) {
            GameProtect.setDeviceInfo(TeaAgent.getServerDeviceId(), TeaAgent.getInstallId());
        }
    }

    @Override
    public void setParams(String deviceId, String installId) {
        if (mInited.get()) {
            GameProtect.setDeviceInfo(deviceId, installId);
        }
    }

    @Override
    public void setUserInfo(int loginType, String loginTypeName, String userId) {
        if (mInited.get()) {
            // Long.valueOf throws NumberFormatException for a null or non-numeric userId, and
            // nothing here catches it.
            GameProtect.setUserInfo(loginType, GameSdkConfig.getUniqueId(), Long.valueOf(userId), loginTypeName);
        }
    }

    @Override
    public void setSession(String session) {
        if (mInited.get()) {
            StcSDKFactory.getInstance().setSession(session);
        }
    }

    @Override
    public void reportNow(String token) {
        if (mInited.get()) {
            StcSDKFactory.getInstance().reportNow(token);
        }
    }

    @Override
    public void popCheckCode(Activity activity, String serverToken, String sessionId, int needPassword, PopCheckCodeCallback popCheckCodeCallback) {
        // Returns silently when either is missing. Integer.parseInt below throws if appId is not a
        // decimal int.
        if (popCheckCodeCallback == null || SdkCoreData.getInstance().getConfig() == null) {
            return;
        }
        this.popCheckCodeCallback = popCheckCodeCallback;
        SCCheckUtils.getInstance(activity,
                serverToken,
                Integer.parseInt(SdkCoreData.getInstance().getConfig().appId),
                SdkCoreData.getInstance().getConfig().appName,
                AppLogContext.getInstance().getInstallId(),
                AppLogContext.getInstance().getServerDeviceId(),
                SdkCoreData.getInstance().getConfig().channel)
                .popupCheckCode(activity, sessionId, needPassword, new SCCheckListener() {
                    @Override
                    public void dialogOnClose(int i) {
                        // Each event goes to whatever callback the field holds at that moment.
                        // After dialogOnResult has cleared it, a later event would hit null.
                        SecureService.this.popCheckCodeCallback.dialogOnClose(i);
                    }

                    @Override
                    public void dialogOnError(String error) {
                        SecureService.this.popCheckCodeCallback.dialogOnError(error);
                    }

                    @Override
                    public void dialogOnReady() {
                        SecureService.this.popCheckCodeCallback.dialogOnReady();
                    }

                    @Override
                    public void dialogOnResult(boolean isSuccess, String msg) {
                        SecureService.this.popCheckCodeCallback.dialogOnResult(isSuccess, msg);
                        // Only the result event clears the callback; close and error events leave
                        // it in place.
                        SecureService.this.popCheckCodeCallback = null;
                    }
                });
    }

    @Override
    public String getSecureHeaders() {
        return avo.En();
    }

    @Override
    public byte[] getGPPacketData() {
        if (mChannel == null) {
            mChannel = GPPacketChannel.open();
        }
        // In debug mode an echo request with argument 1 is sent before every read.
        if (SdkCoreData.getInstance().isDebug()) {
            mChannel.testEchoRequest(1); // packet echo test api
        }
        return mChannel.readPacket();
    }

    @Override
    public byte[] getGPPacketText() {
        if (mChannel == null) {
            mChannel = GPPacketChannel.open();
        }
        if (SdkCoreData.getInstance().isDebug()) {
            mChannel.testEchoRequest(1); // packet echo test api
        }
        return mChannel.readPacketText();
    }

    @Override
    public int uploadPacketData(byte[] data) {
        if (mChannel == null) {
            mChannel = GPPacketChannel.open();
        }
        return mChannel.writePacket(data);
    }

    @Override
    public int uploadPacketText(byte[] data) {
        if (mChannel == null) {
            mChannel = GPPacketChannel.open();
        }
        return mChannel.writePacketText(data);
    }


    @Override
    public void setPriority(int priority) {
        GameProtect.setPriority(priority);
    }

    /**
     * 模拟器环境判断开始时间
     */
    private long startTime = 0;
    /**
     * 是否为模拟器 默认 -1 未加载到数据 ； 0 不是 ； 1 是
     */
    private int mIsEmulator = -1;

    @Override
    public void isEmulator(ISecureEmulatorCallback callback) {
        GameProtect.isEmulator(new IEmulatorCallback() {
            @Override
            public void OnSuccess(boolean isEmulator, String errorMsg) {
                callback.OnSuccess(isEmulator, errorMsg);
            }

            @Override
            public void OnFailure(String errorMsg) {
                callback.OnFailed(errorMsg);
            }
        });
    }

    @Override
    public long emulatorJudgmentWaitTime() {
        // A known result (0 or 1) gives 2000 - 2000 = 0. While the result is unknown and 500 ms
        // have passed since startTime, it gives 1500. After 2500 ms it gives -500, which is
        // clamped to 0. If onInit never ran, startTime is 0, so the elapsed time is huge and the
        // result is 0.
        long waitTime = MAX_WAIT_IS_EMULATOR_TIME - (mIsEmulator != -1 ? MAX_WAIT_IS_EMULATOR_TIME : (System.currentTimeMillis() - startTime));
        return waitTime > 0 ? waitTime : 0;
    }

    @Override
    public boolean canShowVisitor() {
        // Logged on every call, including -1 while the emulator check is still pending or has
        // failed.
        sendEmulatorResultEvent();

        // cleanApp in the stored config forces false, whatever the other checks say.
        if (config != null && config.cleanApp) {
            return false;
        }

        // When Gu() is true the result is true. Otherwise, if Gs() is false, the result is Gf().
        // If Gs() is true, a known emulator result decides it (true only for 0), and an unknown
        // one falls back to Gf().
        if (!axb.FV().Gu()) {
            if (!axb.FV().Gs()) {
                return axb.FV().Gf();
            }
            return mIsEmulator == -1 ? axb.FV().Gf() : mIsEmulator == 0;
        }

        return true;
    }

    /**
     * 发送模拟器结果打点
     */
    private void sendEmulatorResultEvent() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("environment", mIsEmulator);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The event is still sent if put fails, carrying an empty object.
        SdkCoreData.getInstance().sendLog(EMULATOR_RESULT_EVENT_KEY, jsonObject);
    }

    @Override
    public void onRelease() {
        // mInitStarted is not reset, so a later onInit does not run the SDK init again.
        popCheckCodeCallback = null;
        // The next packet method call sees null and opens a new channel.
        mChannel = null;
    }

    private SdkConfig config;
}
