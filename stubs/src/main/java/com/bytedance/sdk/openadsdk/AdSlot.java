// Stand-in for the ByteDance/Pangle ad SDK, which Maven Central does not serve: what an ad request
// asks for (code id, sizes, count). No network is used.
package com.bytedance.sdk.openadsdk;

public class AdSlot {

    private final String codeId;
    private final float expressViewWidth;
    private final float expressViewHeight;
    private final int imageWidth;
    private final int imageHeight;
    private final boolean supportDeepLink;
    private final int adCount;

    private AdSlot(Builder b) {
        codeId = b.codeId;
        expressViewWidth = b.expressViewWidth;
        expressViewHeight = b.expressViewHeight;
        imageWidth = b.imageWidth;
        imageHeight = b.imageHeight;
        supportDeepLink = b.supportDeepLink;
        adCount = b.adCount;
    }

    public String getCodeId() {
        return codeId;
    }

    /** Width of the requested express view, in dp. */
    public float getExpressViewAcceptedWidth() {
        return expressViewWidth;
    }

    /** Height of the requested express view, in dp. */
    public float getExpressViewAcceptedHeight() {
        return expressViewHeight;
    }

    public static class Builder {
        private String codeId;
        private float expressViewWidth;
        private float expressViewHeight;
        private int imageWidth;
        private int imageHeight;
        private boolean supportDeepLink;
        private int adCount = 1;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float widthDp, float heightDp) {
            expressViewWidth = widthDp;
            expressViewHeight = heightDp;
            return this;
        }

        public Builder setImageAcceptedSize(int widthPx, int heightPx) {
            imageWidth = widthPx;
            imageHeight = heightPx;
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            supportDeepLink = support;
            return this;
        }

        public Builder setAdCount(int count) {
            adCount = count;
            return this;
        }

        /**
         * build() checks nothing, so a missing code id or zero sizes pass through. The stub
         * loaders never read the code id, whereas the real SDK requests ads by it.
         */
        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
