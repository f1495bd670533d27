/* Stand-in for the Umeng social share SDK (not served by any registry): one platform's share content. */
package com.umeng.socialize.media;

public class QQShareContent extends SimpleShareContent {
}
