/*
 * Extends DynamicPageClickParam with one int, serialized under the key gameId and set only through
 * setGameId.
 */
package com.netease.avg.sdk.bean;

import com.google.gson.annotations.SerializedName;

public class PageShowGameId extends DynamicPageClickParam {
    @SerializedName("gameId")
    private int gameId;

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }
}
