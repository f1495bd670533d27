/* Stand-in for the Alibaba IM SDK (a sign-in and chat service, not rebuilt here): makes the kit and cores. */
package com.alibaba.mobileim;

import android.app.Application;

public class YWAPI {

    private static YWIMKit kit;

    public static void init(Application application, String appKey) {
        kit = new YWIMKit(application);
    }

    public static Object getIMKitInstance() {
        return kit;
    }

    public static YWIMCore createIMCore() {
        return new YWIMCore();
    }

    public static void enableSDKLogOutput(boolean enable) {
    }
}
