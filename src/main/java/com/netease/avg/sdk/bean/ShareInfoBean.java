/*
 * Holds what one share sends: channel, picture, title, text, description, link and an optional
 * thumbnail. Only shareChannel, image and text can be read back; the rest are set only.
 */
package com.netease.avg.sdk.bean;

import android.graphics.Bitmap;


/**
 * What a share sends: channel, picture and texts.
 */
public class ShareInfoBean {
    private int shareChannel;
    private String image;
    private String title;
    private String text;
    private String desc;
    private String link;
    /**
     * The bitmap is held by reference, so its memory stays in use while this bean lives.
     */
    private Bitmap shareThumb;

    public int getShareChannel() {
        return shareChannel;
    }

    public void setShareChannel(int shareChannel) {
        this.shareChannel = shareChannel;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setShareThumb(Bitmap shareThumb) {
        this.shareThumb = shareThumb;
    }
}
