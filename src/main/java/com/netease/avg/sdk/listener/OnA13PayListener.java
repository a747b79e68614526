/*
 * One call per charge, carrying the pay type, product id and buy value.
 */
package com.netease.avg.sdk.listener;

/**
 * The host starts the account SDK's pay when the engine asks for a charge.
 */
public interface OnA13PayListener {
    void startCharge(int payType, String productId, int buy);
}
