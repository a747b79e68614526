/*
 * Read-only view of a pay call's result map.
 */
package com.netease.a14.bean;

import java.util.Map;

/**
 * A pay result as the pay call reports it: the map's "resultStatus" ("9000" when paid) and its
 * full "result".
 */
public class DoResult {
    private String resultStatus;
    private String result;

    public DoResult(Map<String, String> rawResult) {
        // Map.get gives null for a missing key, so either getter may return null. A null map
        // throws NullPointerException here.
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
