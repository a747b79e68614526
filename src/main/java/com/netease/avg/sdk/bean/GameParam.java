/*
 * Holds one game name, set by setGameName and with no getter.
 */
package com.netease.avg.sdk.bean;

/**
 * Body of a game lookup by name.
 */
public class GameParam {
    private String gameName;

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }
}
