/*
 * Carries a charge request that is only read, through getters; nothing in this class sets the
 * fields, so an unset value reads as 0 or null.
 */
package com.netease.avg.sdk.bean;

/**
 * The engine's charge request.
 */
public class A13PayParamBean {
    private int payMethodId;
    private String goodsId;
    private int number;

    public int getPayMethodId() {
        return payMethodId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public int getNumber() {
        return number;
    }
}
