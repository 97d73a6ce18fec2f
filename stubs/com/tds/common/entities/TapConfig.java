// Stand-in for the TapTap SDK's configuration (a sign-in service, not rebuilt here): keeps what
// the stand-in's sign-in reads.
package com.tds.common.entities;

import android.content.Context;

public class TapConfig {
    public String clientId;
    public String serverUrl;

    public static class Builder {
        private final TapConfig config = new TapConfig();

        /**
         * In this stub the context, client token and region are ignored, unlike the SDK builder,
         * which keeps them.
         */
        public Builder withAppContext(Context context) {
            return this;
        }

        public Builder withClientId(String clientId) {
            config.clientId = clientId;
            return this;
        }

        public Builder withClientToken(String clientToken) {
            return this;
        }

        public Builder withServerUrl(String serverUrl) {
            config.serverUrl = serverUrl;
            return this;
        }

        public Builder withRegionType(int regionType) {
            return this;
        }

        public TapConfig build() {
            return config;
        }
    }
}
