/*
 * Wraps the ad extra in a nested static type that has setters only; with no getters, its values
 * can be read back only by reflection.
 */
package com.netease.avg.sdk.bean;

/**
 * Media extra sent with a reward video ad.
 */
public class ADSdkExtraBean {
    /**
     * Because the class is static, an ExtraInfo can be made without an outer ADSdkExtraBean; a
     * setter left uncalled leaves its int at 0 or its String at null.
     */
    public static class ExtraInfo {
        private String appId;
        private int gameId;
        private String slotId;
        private String udid;
        private int location;
        private String adId;
        /**
         * userId is an int, unlike the String udid and token, so an unset user reads as 0 rather
         * than null.
         */
        private int userId;
        private String token;

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setGameId(int gameId) {
            this.gameId = gameId;
        }

        public void setSlotId(String slotId) {
            this.slotId = slotId;
        }

        public void setUdid(String udid) {
            this.udid = udid;
        }

        public void setLocation(int location) {
            this.location = location;
        }

        public void setAdId(String adId) {
            this.adId = adId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }
}
