/*
 * Stand-in for the Alibaba IM SDK (a sign-in and chat service, not rebuilt here): settings are
 * accepted; the chat intent opens the stand-in's plain chat screen that names the peer.
 */
package com.alibaba.mobileim;

import android.content.Context;
import android.content.Intent;

public class YWIMKit {

    private final Context context;
    private final YWIMCore core = new YWIMCore();

    YWIMKit(Context context) {
        this.context = context;
    }

    public void setEnableNotification(boolean enable) {
    }

    public void setAppName(String appName) {
    }

    public void setResId(int resId) {
    }

    public IYWLoginService getLoginService() {
        return core.getLoginService();
    }

    public Intent getChattingActivityIntent(String userId, String appKey) {
        return new Intent(context, ChattingActivity.class).putExtra(ChattingActivity.EXTRA_PEER, userId);
    }
}
