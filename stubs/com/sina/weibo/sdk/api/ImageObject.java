package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK's ImageObject: the image of a post, as a local file.
 */
public class ImageObject {
    public String imagePath;
}
