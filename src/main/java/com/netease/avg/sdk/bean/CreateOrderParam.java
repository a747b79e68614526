/*
 * Collects an order body through setters alone. The field names mix underscores with plain lower
 * case; renaming a field changes the name that reflection sees.
 */
package com.netease.avg.sdk.bean;

/**
 * Body of a pay order request.
 */
public class CreateOrderParam {
    private String gameid;
    private String hostid;
    private String login_channel;
    private String pay_channel;
    private String app_channel;
    private String platform;
    private String sdkuid;
    private String sdk_version;
    /**
     * aid, goodscount and timestamp are ints that stay 0 until set, while an unset String field
     * stays null.
     */
    private int aid;
    private String roleid;
    private String goodsid;
    private int goodscount;
    /**
     * timestamp is an int, so a value wider than int cannot be passed to setTimestamp without a
     * cast that drops its high bits.
     */
    private int timestamp;
    private String udid;
    private String deviceid;
    /**
     * ext_info is a String, so any structured extra must already be text when it is passed to
     * setExt_info.
     */
    private String ext_info;

    public void setGameid(String gameid) {
        this.gameid = gameid;
    }

    public void setHostid(String hostid) {
        this.hostid = hostid;
    }

    public void setLogin_channel(String login_channel) {
        this.login_channel = login_channel;
    }

    public void setPay_channel(String pay_channel) {
        this.pay_channel = pay_channel;
    }

    public void setApp_channel(String app_channel) {
        this.app_channel = app_channel;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setSdkuid(String sdkuid) {
        this.sdkuid = sdkuid;
    }

    public void setSdk_version(String sdk_version) {
        this.sdk_version = sdk_version;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public void setGoodsid(String goodsid) {
        this.goodsid = goodsid;
    }

    public void setGoodscount(int goodscount) {
        this.goodscount = goodscount;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public void setExt_info(String ext_info) {
        this.ext_info = ext_info;
    }
}
