/* Stand-in for the Alibaba IM SDK (a sign-in and chat service, not rebuilt here): an IM core with its login service. */
package com.alibaba.mobileim;

public class YWIMCore {

    private final IYWLoginService loginService = new IYWLoginService();

    public IYWLoginService getLoginService() {
        return loginService;
    }
}
