// Stand-in for the ByteDance/Pangle ad SDK, which Maven Central does not serve: hands out ad loaders.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    TTAdManager() {
    }

    public TTAdNative createAdNative(Context ctx) {
        return new TTAdNative(ctx);
    }
}
