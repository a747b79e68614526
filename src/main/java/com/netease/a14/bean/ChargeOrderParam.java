/*
 * Plain holder for a charge order: a count, a method id and a gas3OrderId string. Its fields carry
 * no @SerializedName, so any Gson conversion would use these Java field names as keys.
 */
package com.netease.a14.bean;

public class ChargeOrderParam {

    private int chargeCount;
    private int chargeMethodId;
    private String gas3OrderId;

    public int getChargeCount() {
        return chargeCount;
    }

    public void setChargeCount(int chargeCount) {
        this.chargeCount = chargeCount;
    }

    public int getChargeMethodId() {
        return chargeMethodId;
    }

    public void setChargeMethodId(int chargeMethodId) {
        this.chargeMethodId = chargeMethodId;
    }

    public String getGas3OrderId() {
        return gas3OrderId;
    }

    public void setGas3OrderId(String gas3OrderId) {
        this.gas3OrderId = gas3OrderId;
    }
}
