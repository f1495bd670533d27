/* Stand-in for the Umeng social share SDK (not served by any registry): a QQ platform with its app id and key. */
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {

    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
    }
}
