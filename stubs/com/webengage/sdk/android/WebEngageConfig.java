// Stand-in for WebEngage's WebEngageConfig: the account key and settings WebEngage is started with.
package com.webengage.sdk.android;

/**
 * Builder gathers the key, default push channel and debug flag; build() copies them into final
 * fields that nothing here reads.
 */
public final class WebEngageConfig {

    private final String webEngageKey;
    private final PushChannelConfiguration pushChannelConfiguration;
    private final boolean debugMode;

    private WebEngageConfig(Builder b) {
        webEngageKey = b.webEngageKey;
        pushChannelConfiguration = b.pushChannelConfiguration;
        debugMode = b.debugMode;
    }

    public static final class Builder {
        private String webEngageKey;
        private PushChannelConfiguration pushChannelConfiguration;
        private boolean debugMode;

        public Builder setWebEngageKey(String key) {
            this.webEngageKey = key;
            return this;
        }

        public Builder setDefaultPushChannelConfiguration(PushChannelConfiguration configuration) {
            this.pushChannelConfiguration = configuration;
            return this;
        }

        public Builder setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        public WebEngageConfig build() {
            return new WebEngageConfig(this);
        }
    }
}
