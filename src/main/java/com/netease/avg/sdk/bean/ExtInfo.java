/*
 * Fixes all three values in the constructor; with no setters or getters, they are set once and can
 * be read back only by reflection.
 */
package com.netease.avg.sdk.bean;

/**
 * Extra info sent with an order and handed back to the host.
 */
public class ExtInfo {
    private int messageType;
    private String uniId;
    private int a13GameId;

    public ExtInfo(int messageType, String uniId, int a13GameId) {
        this.messageType = messageType;
        this.uniId = uniId;
        this.a13GameId = a13GameId;
    }
}
