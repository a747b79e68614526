/*
 * Holds the engine's request as an image string, a type number and an id, with getters only.
 */
package com.netease.avg.sdk.bean;

/**
 * The engine's share or ad request.
 */
public class ShareParamBean {
    private String img;
    private int type;
    private String id;

    public String getImg() {
        return img;
    }

    public int getType() {
        return type;
    }

    public String getId() {
        return id;
    }
}
