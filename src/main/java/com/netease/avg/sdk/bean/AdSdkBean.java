/*
 * Models an ad config answer: the BaseBean state plus a data part that holds the ad app and its
 * list of slots, all read through getters only.
 */
package com.netease.avg.sdk.bean;

import java.util.List;

/**
 * The ad config: the ad app and its slots.
 */
public class AdSdkBean extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * data and slotList are null when the answer lacks them, so a caller walking
     * getData().getSlotList() must check both for null before looping.
     */
    public static class DataBean {
        private String appId;
        private String appName;
        private List<SlotListBean> slotList;

        public String getAppId() {
            return appId;
        }

        public String getAppName() {
            return appName;
        }

        public List<SlotListBean> getSlotList() {
            return slotList;
        }

        /**
         * A slot's int fields read 0 when absent, so an orientation or location of 0 cannot be
         * told apart from a missing value.
         */
        public static class SlotListBean {
            private int orientation;
            private int location;
            private String slotId;
            private int type;

            public int getOrientation() {
                return orientation;
            }

            public int getLocation() {
                return location;
            }

            public String getSlotId() {
                return slotId;
            }

            public int getType() {
                return type;
            }
        }
    }
}
