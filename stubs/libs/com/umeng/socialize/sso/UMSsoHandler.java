/* Stand-in for the Umeng social share SDK (not served by any registry): a platform handler; adding it changes nothing here. */
package com.umeng.socialize.sso;

public class UMSsoHandler {

    public void addToSocialSDK() {
    }
}
