/*
 * Tells whether the build flavor is exactly "cn", compared case-sensitively.
 */
package com.bytedance.ttgame.framework.module.util;

import com.bytedance.ttgame.core.BuildConfig;

public class FlavorUtilKt {

    public static boolean isCnFlavor() {
        return "cn".equals(BuildConfig.FLAVOR);
    }
}
