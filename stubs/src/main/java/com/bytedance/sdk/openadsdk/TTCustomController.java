// Stand-in for the ByteDance/Pangle ad SDK, which Maven Central does not serve: the app's answers
// on which device data the SDK may use. Everything is allowed unless overridden.
package com.bytedance.sdk.openadsdk;

public abstract class TTCustomController {

    public boolean isCanUsePhoneState() {
        return true;
    }

    public boolean isCanUseWriteExternal() {
        return true;
    }

    public boolean isCanUseAndroidId() {
        return true;
    }

    public boolean alist() {
        return true;
    }
}
