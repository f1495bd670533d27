/* Stand-in for the Alibaba IM SDK (a sign-in and chat service, not rebuilt here): there is no separate IM process. */
package com.alibaba.wxlib.util;

import android.app.Application;
import android.content.Context;

public class SysUtil {

    public static void setApplication(Application application) {
    }

    public static boolean isTCMSServiceProcess(Context context) {
        return false;
    }
}
