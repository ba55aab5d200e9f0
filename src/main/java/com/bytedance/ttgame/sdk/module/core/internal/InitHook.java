/*
 * Run by SdkCoreData.init once for each hook, with its context and a config that may be null.
 */
package com.bytedance.ttgame.sdk.module.core.internal;

import android.content.Context;
import android.support.annotation.Nullable;

import com.bytedance.ttgame.core.SdkConfig;

public interface InitHook {

    void onInit(Context context, @Nullable SdkConfig config);
}
