/* Stand-in for the Umeng social share SDK (not served by any registry): the platforms that are offered. */
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

public class SocializeConfig {

    final Set<SHARE_MEDIA> platforms = EnumSet.allOf(SHARE_MEDIA.class);

    public void removePlatform(SHARE_MEDIA... media) {
        platforms.removeAll(Arrays.asList(media));
    }

    public void cleanListeners() {
    }
}
