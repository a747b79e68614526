/*
 * Maps a JSON object of string entries onto Java fields, using SerializedName where a key is not a
 * usable Java name, for example one holding a colon, or where its case differs from the field
 * name. Every field is a String, so each value stays as the raw text found under its key, and any
 * structured data inside must be parsed separately. Gson skips keys not declared here, and a
 * declared key that is absent leaves its field null.
 */
package com.netease.avg.sdk.bean;

import com.google.gson.annotations.SerializedName;

public class WebLocalStorageBean {

    /**
     * The digits are part of the literal key, so only an entry named exactly autoSave_5800_guest
     * is read into this field.
     */
    @SerializedName("autoSave_5800_guest")
    private String autoSave5800Guest;
    @SerializedName("autoSave_list")
    private String autoSaveList;
    @SerializedName("avg_engine_info")
    private String avgEngineInfo;
    @SerializedName("avg_game_data")
    private String avgGameData;
    @SerializedName("debug")
    private String debug;


    /**
     * The upper-case keys are matched exactly; Gson does not fold case by default, so an entry
     * named wm_config would not land here.
     */
    @SerializedName("WM_CONFIG")
    private String WMCONFIG;
    @SerializedName("WM_DID")
    private String WMDID;
    @SerializedName("WM_DIV")
    private String WMDIV;
    @SerializedName("WM_NI")
    private String WMNI;
    @SerializedName("WM_NIKE")
    private String WMNIKE;
    @SerializedName("WM_TID")
    private String WMTID;
    /**
     * A colon cannot appear in a Java identifier, which is why the annotation supplies this key.
     */
    @SerializedName("default:wm_cf")
    private String defaultWmCf;

    public String getWMCONFIG() {
        return WMCONFIG;
    }

    public void setWMCONFIG(String WMCONFIG) {
        this.WMCONFIG = WMCONFIG;
    }

    public String getWMDID() {
        return WMDID;
    }

    public void setWMDID(String WMDID) {
        this.WMDID = WMDID;
    }

    public String getWMDIV() {
        return WMDIV;
    }

    public void setWMDIV(String WMDIV) {
        this.WMDIV = WMDIV;
    }

    public String getWMNI() {
        return WMNI;
    }

    public void setWMNI(String WMNI) {
        this.WMNI = WMNI;
    }

    public String getWMNIKE() {
        return WMNIKE;
    }

    public void setWMNIKE(String WMNIKE) {
        this.WMNIKE = WMNIKE;
    }

    public String getWMTID() {
        return WMTID;
    }

    public void setWMTID(String WMTID) {
        this.WMTID = WMTID;
    }

    public String getAutoSave5800Guest() {
        return autoSave5800Guest;
    }

    public void setAutoSave5800Guest(String autoSave5800Guest) {
        this.autoSave5800Guest = autoSave5800Guest;
    }

    public String getAutoSaveList() {
        return autoSaveList;
    }

    public void setAutoSaveList(String autoSaveList) {
        this.autoSaveList = autoSaveList;
    }

    public String getAvgEngineInfo() {
        return avgEngineInfo;
    }

    public void setAvgEngineInfo(String avgEngineInfo) {
        this.avgEngineInfo = avgEngineInfo;
    }

    public String getAvgGameData() {
        return avgGameData;
    }

    public void setAvgGameData(String avgGameData) {
        this.avgGameData = avgGameData;
    }

    public String getDebug() {
        return debug;
    }

    public void setDebug(String debug) {
        this.debug = debug;
    }

    public String getDefaultWmCf() {
        return defaultWmCf;
    }

    public void setDefaultWmCf(String defaultWmCf) {
        this.defaultWmCf = defaultWmCf;
    }
}
