/*
 * onPayResult must accept a null OrderParam; showRecharge gets the engine's parameters as one
 * string.
 */
package com.netease.avg.sdk.listener;

import com.netease.avg.sdk.bean.OrderParam;

/**
 * The host's pay: receives the order NTAvg.createOrder made (null when none was made), and the
 * engine's request to show the recharge page.
 */
public interface OnPayListener {
    void onPayResult(OrderParam orderParam);

    void showRecharge(String params);
}
