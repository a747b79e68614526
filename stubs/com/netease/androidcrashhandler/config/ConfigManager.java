package com.netease.androidcrashhandler.config;

/**
 * Stand-in for the crash handler SDK's configuration: whether crash zips are uploaded, whether the
 * switch filter applies, and the URL they go to, which the host (or a test) sets.
 */
public class ConfigManager {

    private static final ConfigManager sInstance = new ConfigManager();

    private boolean mUploadEnabled = true;
    private boolean mFilterEnabled = false;
    private String mUploadUrl;

    public static ConfigManager getInstance() {
        return sInstance;
    }

    public boolean isUploadEnabled() {
        return mUploadEnabled;
    }

    public void setUploadEnabled(boolean enabled) {
        mUploadEnabled = enabled;
    }

    /**
     * When on, an upload is held back while SwitchManager's switch is on.
     */
    public boolean isFilterEnabled() {
        return mFilterEnabled;
    }

    public void setFilterEnabled(boolean enabled) {
        mFilterEnabled = enabled;
    }

    public String getUploadUrl() {
        return mUploadUrl;
    }

    public void setUploadUrl(String url) {
        mUploadUrl = url;
    }
}
