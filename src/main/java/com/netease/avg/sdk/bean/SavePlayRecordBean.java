/*
 * Holds one save request from the engine in read-only fields: id, picture, save data, name, auto
 * and zip flags, two times and an index. Each field has a counterpart in ArchiveDataBean, saveId
 * being its id, which adds gameid and userid.
 */
package com.netease.avg.sdk.bean;

/**
 * A save the engine asks to store.
 */
public class SavePlayRecordBean {
    private String saveId;
    private String image;
    private String save;
    private String saveName;
    private int isAuto;
    private int isZip;
    private long createTime;
    private long modifyTime;
    private int index;

    public String getSaveId() {
        return saveId;
    }

    public String getImage() {
        return image;
    }

    public String getSave() {
        return save;
    }

    public String getSaveName() {
        return saveName;
    }

    public int getIsAuto() {
        return isAuto;
    }

    public int getIsZip() {
        return isZip;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public int getIndex() {
        return index;
    }
}
