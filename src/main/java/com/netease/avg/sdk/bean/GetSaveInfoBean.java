/*
 * Holds one save id as a String, read by getSaveId.
 */
package com.netease.avg.sdk.bean;

/**
 * The engine asks for one save.
 */
public class GetSaveInfoBean {
    private String saveId;

    public String getSaveId() {
        return saveId;
    }
}
