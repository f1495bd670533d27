/*
 * Stand-in for the Umeng social share SDK (not served by any registry): openShare hands the share
 * text and link of the last content set on to Android's ACTION_SEND chooser.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.media.SimpleShareContent;
import com.umeng.socialize.media.UMediaObject;

public class UMSocialService {

    private final SocializeConfig config = new SocializeConfig();
    private SimpleShareContent content;
    private String shareText;

    public SocializeConfig getConfig() {
        return config;
    }

    public void setShareMedia(UMediaObject media) {
        if (media instanceof SimpleShareContent) {
            content = (SimpleShareContent) media;
        }
    }

    public void setShareContent(String text) {
        shareText = text;
    }

    public void openShare(Activity activity, boolean isDirectShare) {
        String text = content != null ? content.getShareContent() : shareText;
        String link = content != null ? content.getTargetUrl() : null;
        if (text == null) {
            text = "";
        }
        if (link != null && !text.contains(link)) {
            text = text + " " + link;
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        if (content != null && content.getTitle() != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, content.getTitle());
        }
        activity.startActivity(Intent.createChooser(send, "分享"));
    }
}
