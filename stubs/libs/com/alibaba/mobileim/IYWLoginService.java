/*
 * Stand-in for the Alibaba IM SDK (a sign-in and chat service, not rebuilt here): login and logout
 * are accepted and answer success at once.
 */
package com.alibaba.mobileim;

import com.alibaba.mobileim.channel.event.IWxCallback;

public class IYWLoginService {

    private String loginUserId;

    public void login(YWLoginParam param, IWxCallback callback) {
        loginUserId = param.getUserId();
        callback.onSuccess(loginUserId);
    }

    public void logout(IWxCallback callback) {
        loginUserId = null;
        callback.onSuccess();
    }

    public String getLoginUserId() {
        return loginUserId;
    }
}
