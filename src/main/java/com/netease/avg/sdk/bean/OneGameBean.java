/*
 * Adds to the BaseBean state one game whose seven values are read through getters only.
 */
package com.netease.avg.sdk.bean;

/**
 * One game, looked up by name.
 */
public class OneGameBean extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Has the same seven fields as GameBean but only getters, so a GameBean can be filled from it
     * only through GameBean's setters, one field at a time.
     */
    public static class DataBean {
        private int id;
        private String gameName;
        private String cover;
        private int popularity;
        private String description;
        /**
         * isNew and isUpdated read 0 when absent.
         */
        private int isNew;
        private int isUpdated;

        public int getId() {
            return id;
        }

        public String getGameName() {
            return gameName;
        }

        public String getCover() {
            return cover;
        }

        public int getPopularity() {
            return popularity;
        }

        public String getDescription() {
            return description;
        }

        public int getIsNew() {
            return isNew;
        }

        public int getIsUpdated() {
            return isUpdated;
        }
    }
}
