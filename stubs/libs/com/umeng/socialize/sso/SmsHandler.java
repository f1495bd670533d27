/* Stand-in for the Umeng social share SDK (not served by any registry): the SMS platform. */
package com.umeng.socialize.sso;

public class SmsHandler extends UMSsoHandler {
}
