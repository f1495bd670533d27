/* Stand-in for the Alibaba IM SDK (a sign-in and chat service, not rebuilt here): the result of an IM call. */
package com.alibaba.mobileim.channel.event;

public interface IWxCallback {
    void onSuccess(Object... result);

    void onProgress(int progress);

    void onError(int code, String info);
}
