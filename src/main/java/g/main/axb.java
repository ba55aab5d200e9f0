/*
 * Answers the three guest-login switch getters by reading SdkCoreData's config afresh on every
 * call, so a later init takes effect at once. FV returns the one shared instance.
 */
package g.main;

import com.bytedance.ttgame.core.SdkConfig;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;

/**
 * The guest (visitor) login switches of the SDK's config, all false while there is none.
 */
public class axb {

    private static final axb INSTANCE = new axb();

    public static axb FV() {
        return INSTANCE;
    }

    private static SdkConfig config() {
        SdkConfig config = SdkCoreData.getInstance().getConfig();
        // A new SdkConfig, whose booleans start false, is used when there is none, so the getters
        // never throw a NullPointerException before init.
        return config != null ? config : new SdkConfig();
    }

    public boolean Gu() {
        return config().alwaysShowVisitor;
    }

    public boolean Gs() {
        return config().emulatorDecidesVisitor;
    }

    public boolean Gf() {
        return config().showVisitor;
    }
}
