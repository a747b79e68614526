/*
 * Switch values filled by Gson from the keys "channelReview" and "sdkPreload"; a missing key
 * leaves its getter returning 0.
 */
package com.netease.avg.qv.bean;

import com.google.gson.annotations.SerializedName;

public class SwitchBean {

    @SerializedName("channelReview")
    private int channelReview;
    @SerializedName("sdkPreload")
    private int sdkPreload;

    public int getChannelReview() {
        return channelReview;
    }

    public int getSdkPreload() {
        return sdkPreload;
    }
}
