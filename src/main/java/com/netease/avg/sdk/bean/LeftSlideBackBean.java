/*
 * isExit is an int read by getIsExit; when unset it reads 0.
 */
package com.netease.avg.sdk.bean;

/**
 * The engine allows or stops leaving the game by a left slide.
 */
public class LeftSlideBackBean {
    private int isExit;

    public int getIsExit() {
        return isExit;
    }
}
