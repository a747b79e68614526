package com.netease.ntunisdk.base;

/**
 * Stand-in for the UniSDK's order: what is bought and how many, and the order's status, which the
 * channel sets (2 paid, 3 failed) before it hands the order back.
 */
public class OrderInfo {

    private final String mOrderId;
    private final String mProductName;
    private final int mCount;
    private final float mProductCurrentPrice;
    private int mOrderStatus;

    public OrderInfo(String orderId, String productName, int count, float productCurrentPrice) {
        mOrderId = orderId;
        mProductName = productName;
        mCount = count;
        mProductCurrentPrice = productCurrentPrice;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getProductName() {
        return mProductName;
    }

    public int getCount() {
        return mCount;
    }

    public float getProductCurrentPrice() {
        return mProductCurrentPrice;
    }

    public int getOrderStatus() {
        return mOrderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        mOrderStatus = orderStatus;
    }
}
