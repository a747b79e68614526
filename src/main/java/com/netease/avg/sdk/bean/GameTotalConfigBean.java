/*
 * Exposes a game's config through getters only: a resource part with seven String lists and a
 * size, plus a list of scene ids held as Integer.
 */
package com.netease.avg.sdk.bean;

import java.util.List;

/**
 * A game's whole config: its resources and scenes.
 */
public class GameTotalConfigBean {
    private ResourceBean resource;
    /**
     * The list is List<Integer>, so each element is boxed and may be null.
     */
    private List<Integer> scene;

    public ResourceBean getResource() {
        return resource;
    }

    public List<Integer> getScene() {
        return scene;
    }

    /**
     * Each resource list reads null, not empty, when absent, so code that loops over or counts
     * these lists must check for null first.
     */
    public static class ResourceBean {
        private List<String> video;
        private List<String> setting;
        private List<String> audio;
        private List<String> cv;
        private List<String> fontFamilies;
        private List<String> image;
        private List<String> roles;
        /**
         * size is a long, so totals above 2147483647 fit.
         */
        private long size;

        public List<String> getVideo() {
            return video;
        }

        public List<String> getSetting() {
            return setting;
        }

        public List<String> getAudio() {
            return audio;
        }

        public List<String> getCv() {
            return cv;
        }

        public List<String> getFontFamilies() {
            return fontFamilies;
        }

        public List<String> getImage() {
            return image;
        }

        public List<String> getRoles() {
            return roles;
        }

        public long getSize() {
            return size;
        }
    }
}
