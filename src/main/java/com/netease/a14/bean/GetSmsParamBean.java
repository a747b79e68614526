/*
 * JSON body for an SMS code request, with each @SerializedName key matching its Java name.
 * AccountBindFragment2.getSms fills it with the mobile, smsType 3, osName "android", a watchman
 * token, and the captcha validate value when a captcha manager exists, then posts it as JSON.
 */
package com.netease.a14.bean;

import com.google.gson.annotations.SerializedName;

public class GetSmsParamBean {

    @SerializedName("osName")
    private String osName;
    @SerializedName("mobile")
    private String mobile;
    @SerializedName("validate")
    private String validate;
    /**
     * An int, so Gson writes 0 when it was never set.
     */
    @SerializedName("smsType")
    private int smsType;
    @SerializedName("dunToken")
    private String dunToken;

    public String getOsName() {
        return osName;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getValidate() {
        return validate;
    }

    public void setValidate(String validate) {
        this.validate = validate;
    }

    public int getSmsType() {
        return smsType;
    }

    public void setSmsType(int smsType) {
        this.smsType = smsType;
    }

    public String getDunToken() {
        return dunToken;
    }

    public void setDunToken(String dunToken) {
        this.dunToken = dunToken;
    }
}
