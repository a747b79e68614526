/*
 * Exposes a frame report through getters only. Its sceneId, sceneName, currentLine and engineInfo
 * match fields that GamePlayLogParam has setters for; frameTime has no counterpart there.
 */
package com.netease.avg.sdk.bean;

/**
 * The engine's frame report.
 */
public class GameFrameBean {
    private int frameTime;
    private int sceneId;
    private String sceneName;
    private int currentLine;
    private String engineInfo;

    public int getFrameTime() {
        return frameTime;
    }

    public int getSceneId() {
        return sceneId;
    }

    public String getSceneName() {
        return sceneName;
    }

    public int getCurrentLine() {
        return currentLine;
    }

    public String getEngineInfo() {
        return engineInfo;
    }
}
