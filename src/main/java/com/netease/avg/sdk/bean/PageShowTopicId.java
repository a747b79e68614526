/*
 * Extends DynamicPageClickParam with one int, serialized under the key topicId and set only
 * through setTopicId.
 */
package com.netease.avg.sdk.bean;

import com.google.gson.annotations.SerializedName;

public class PageShowTopicId extends DynamicPageClickParam {
    @SerializedName("topicId")
    private int topicId;

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }
}
