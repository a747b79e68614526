/*
 * Gson holder whose JSON key "data" fills the ids list; getData returns null when that key is
 * absent.
 */
package com.netease.avg.sdk.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GameIdBean {

    @SerializedName("data")
    private List<Integer> ids;

    public List<Integer> getData() {
        return ids;
    }

    public void setData(List<Integer> ids) {
        this.ids = ids;
    }
}
