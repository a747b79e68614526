/*
 * Gives each of its fifteen fields a getter and a setter, so an order can be filled in steps and
 * read back field by field.
 */
package com.netease.avg.sdk.bean;

/**
 * An order made for the host's pay.
 */
public class OrderParam {
    private String cporderId;
    private String goodsId;
    private String goodsInfo;
    /**
     * goodsCount, payMoney and price are ints and read 0 until set.
     */
    private int goodsCount;
    /**
     * payMoney and price are separate ints, each with its own currency String, payCurrency and
     * currency; nothing in this class ties one pair to the other.
     */
    private int payMoney;
    private String payCurrency;
    private int price;
    private String currency;
    private String payMethod;
    private String roleId;
    /**
     * test is a primitive boolean, so it reads false until setTest(true) is called.
     */
    private boolean test;
    /**
     * extInfo is a String, so any structured extra must already be text when it is passed to
     * setExtInfo.
     */
    private String extInfo;
    /**
     * a13GameId is an int that reads 0 until set, while a13GameName reads null until set.
     */
    private int a13GameId;
    private String a13GameName;
    private String targetId;

    public String getCporderId() {
        return cporderId;
    }

    public void setCporderId(String cporderId) {
        this.cporderId = cporderId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsInfo() {
        return goodsInfo;
    }

    public void setGoodsInfo(String goodsInfo) {
        this.goodsInfo = goodsInfo;
    }

    public int getGoodsCount() {
        return goodsCount;
    }

    public void setGoodsCount(int goodsCount) {
        this.goodsCount = goodsCount;
    }

    public int getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(int payMoney) {
        this.payMoney = payMoney;
    }

    public String getPayCurrency() {
        return payCurrency;
    }

    public void setPayCurrency(String payCurrency) {
        this.payCurrency = payCurrency;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    /**
     * The getter for the boolean field is named getTest, not isTest.
     */
    public boolean getTest() {
        return test;
    }

    public void setTest(boolean test) {
        this.test = test;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public int getA13GameId() {
        return a13GameId;
    }

    public void setA13GameId(int a13GameId) {
        this.a13GameId = a13GameId;
    }

    public String getA13GameName() {
        return a13GameName;
    }

    public void setA13GameName(String a13GameName) {
        this.a13GameName = a13GameName;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }
}
