/*
 * Collects the fields of an ad log through setters alone; since there is no getter, its values can
 * be read back only by reflection.
 */
package com.netease.avg.sdk.bean;

/**
 * Body of the ad log.
 */
public class ADShowLogBean {
    private int type;
    private String slotId;
    /**
     * slotType is an int kept apart from type; both stay 0 when their setters are not called.
     */
    private int slotType;
    private String adId;
    private String appId;
    private int location;
    private int gameId;

    public void setType(int type) {
        this.type = type;
    }

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public void setSlotType(int slotType) {
        this.slotType = slotType;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }
}
