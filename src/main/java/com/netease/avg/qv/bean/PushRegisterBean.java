/*
 * Gson-mapped pair of game id and push registration id, filled through setters; the id's JSON key
 * is "regid".
 */
package com.netease.avg.qv.bean;

import com.google.gson.annotations.SerializedName;

public class PushRegisterBean {

    @SerializedName("gameId")
    private int gameId;
    @SerializedName("regid")
    private String regid;

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public void setRegid(String regid) {
        this.regid = regid;
    }
}
