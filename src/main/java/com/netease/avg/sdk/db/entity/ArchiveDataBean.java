/*
 * Holds one archive row with one field, getter and setter per column of ARCHIVE_DATA_BEAN.
 * ArchiveDataBeanDao fills it from a cursor through the setters and binds it to statements through
 * the getters, in the order of its Properties.
 */
package com.netease.avg.sdk.db.entity;

/**
 * One game save (archive) in the greenDAO table ARCHIVE_DATA_BEAN: the engine's save record, keyed
 * by its save id and owned by one game and one user.
 */
public class ArchiveDataBean {
    /**
     * Primary key; it must be set before insert, since the DAO uses it as the key instead of the
     * database row id.
     */
    private String id;
    private String gameid;
    /**
     * Primitive fields map to NOT NULL columns, so an unset value is stored as 0, never as null.
     */
    private int userid;
    private String image;
    private String save;
    private String savename;
    /**
     * isauto and iszip are int flags, matching the types of the engine's save record.
     */
    private int isauto;
    private int iszip;
    private long createtime;
    private long modifytime;
    private int index;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGameid() {
        return gameid;
    }

    public void setGameid(String gameid) {
        this.gameid = gameid;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSave() {
        return save;
    }

    public void setSave(String save) {
        this.save = save;
    }

    public String getSavename() {
        return savename;
    }

    public void setSavename(String savename) {
        this.savename = savename;
    }

    public int getIsauto() {
        return isauto;
    }

    public void setIsauto(int isauto) {
        this.isauto = isauto;
    }

    public int getIszip() {
        return iszip;
    }

    public void setIszip(int iszip) {
        this.iszip = iszip;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public long getModifytime() {
        return modifytime;
    }

    public void setModifytime(long modifytime) {
        this.modifytime = modifytime;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
