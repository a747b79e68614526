package com.example.billing;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the pay SDK that AVG.createOrder2 asks for an order's pay result. It answers unpaid
 * (resultStatus "6001"); only a test's own call to setPaid makes it answer paid ("9000").
 */
public class PayTask {

    private static boolean sPaid;

    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    public PayTask(Activity activity) {
    }

    /**
     * The result of paying the order: "resultStatus" and the full "result".
     */
    public Map<String, String> payV2(String orderInfo) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", sPaid ? "9000" : "6001");
        result.put("result", sPaid ? orderInfo : "");
        return result;
    }
}
