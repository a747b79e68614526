/*
 * Reads an order answer through getters only; an unset code reads 0 and an unset sn reads null.
 */
package com.netease.avg.sdk.bean;

/**
 * The pay server's answer to an order: code 200 and the order's id.
 */
public class CreateOrderRespons {
    private int code;
    private String sn;

    public int getCode() {
        return code;
    }

    public String getSn() {
        return sn;
    }
}
