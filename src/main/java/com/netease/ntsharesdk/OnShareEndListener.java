/*
 * Callback receiving platform, result code and parameters when a share finishes.
 */
package com.netease.ntsharesdk;

public interface OnShareEndListener {
    abstract public void onShareEnd(String platform, int resultCode, ShareParams shareParams);
}
