// Stand-in for the TapTap anti-addiction configuration (a service, not rebuilt here).
package com.tapsdk.antiaddiction;

public class Config {
    public String clientId;

    public static class Builder {
        private final Config config = new Config();

        public Builder withClientId(String clientId) {
            config.clientId = clientId;
            return this;
        }

        /**
         * Ignored in this stub, as is showSwitchAccount; the SDK builder keeps both.
         */
        public Builder enableTapLogin(boolean enableTapLogin) {
            return this;
        }

        public Builder showSwitchAccount(boolean showSwitchAccount) {
            return this;
        }

        public Config build() {
            return config;
        }
    }
}
