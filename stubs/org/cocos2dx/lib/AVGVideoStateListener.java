package org.cocos2dx.lib;

/**
 * Stand-in for the engine's video state listener: passes each player's event (AVGVideoHelper's
 * EVENT_ codes) on to the engine through AVGVideoHelper.callVideoEventCallback.
 */
public class AVGVideoStateListener {

    public void onVideoEvent(int videoId, int event) {
        AVGVideoHelper.callVideoEventCallback(videoId, event);
    }
}
