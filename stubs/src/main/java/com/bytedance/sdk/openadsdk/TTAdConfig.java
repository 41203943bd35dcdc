// Stand-in for the ByteDance/Pangle ad SDK, which Maven Central does not serve: the SDK settings.
// getData() returns the personalisation data string the app passed in.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {

    private final String appId;
    private final int[] directDownloadNetworkTypes;
    private final String data;
    private final boolean useTextureView;
    private final boolean allowShowNotify;
    private final boolean debug;
    private final boolean supportMultiProcess;
    private final TTCustomController customController;

    private TTAdConfig(Builder b, String data) {
        appId = b.appId;
        directDownloadNetworkTypes = b.directDownloadNetworkTypes;
        useTextureView = b.useTextureView;
        allowShowNotify = b.allowShowNotify;
        debug = b.debug;
        supportMultiProcess = b.supportMultiProcess;
        customController = b.customController;
        this.data = data;
    }

    public String getAppId() {
        return appId;
    }

    public String getData() {
        return data;
    }

    public TTCustomController getCustomController() {
        return customController;
    }

    /** A copy of this config whose data is replaced by the other config's data, if it has any. */
    TTAdConfig withDataFrom(TTAdConfig other) {
        if (other == null || other.data == null) return this;
        Builder b = new Builder();
        b.appId = appId;
        b.directDownloadNetworkTypes = directDownloadNetworkTypes;
        b.useTextureView = useTextureView;
        b.allowShowNotify = allowShowNotify;
        b.debug = debug;
        b.supportMultiProcess = supportMultiProcess;
        b.customController = customController;
        return new TTAdConfig(b, other.data);
    }

    public static class Builder {
        private String appId;
        private int[] directDownloadNetworkTypes = new int[0];
        private String data;
        private boolean useTextureView;
        private boolean allowShowNotify;
        private boolean debug;
        private boolean supportMultiProcess;
        private TTCustomController customController;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder directDownloadNetworkType(int... types) {
            directDownloadNetworkTypes = types == null ? new int[0] : types.clone();
            return this;
        }

        public Builder data(String data) {
            this.data = data;
            return this;
        }

        public Builder useTextureView(boolean use) {
            useTextureView = use;
            return this;
        }

        public Builder allowShowNotify(boolean allow) {
            allowShowNotify = allow;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            supportMultiProcess = support;
            return this;
        }

        public Builder customController(TTCustomController controller) {
            customController = controller;
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(this, data);
        }
    }
}
