/* Stand-in for the Umeng social share SDK (not served by any registry): one platform's share content. */
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.SimpleShareContent;

public class CircleShareContent extends SimpleShareContent {
}
