// Stand-in for the GameProtect anti-cheat engine's config, which can't be had here.
package com.bytedance.gameprotect;

import android.content.Context;

public final class UserConfig {
    private final String settings;

    private UserConfig(String settings) {
        this.settings = settings;
    }

    @Override
    public String toString() {
        return settings;
    }

    public static class Builder {
        private final StringBuilder settings = new StringBuilder();

        public Builder(Context context, String appId) {
            settings.append("appId=").append(appId);
        }

        public Builder setProductFlavor(String productFlavor) {
            settings.append(" flavor=").append(productFlavor);
            return this;
        }

        public Builder setRegion(int region) {
            settings.append(" region=").append(region);
            return this;
        }

        public Builder setSandbox(boolean sandbox) {
            settings.append(" sandbox=").append(sandbox);
            return this;
        }

        public Builder setUsePacketChannel(boolean usePacketChannel) {
            settings.append(" packetChannel=").append(usePacketChannel);
            return this;
        }

        public UserConfig build() {
            return new UserConfig(settings.toString());
        }
    }
}
