/*
 * True only when the default locale's country code is "US".
 */
package com.bytedance.ttgame.sdk.module.utils;

import java.util.Locale;

public class I18nUtils {

    public static boolean isAmerica() {
        return "US".equals(Locale.getDefault().getCountry());
    }
}
