/*
 * Parsed answer to an SMS request; data is null when the answer has none.
 */
package com.netease.a14.bean;

/**
 * The answer to mobile/sms: the id of the SMS request, sent back with the code it carried.
 */
public class SmsResponBean extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * The SMS request.
     */
    public static class DataBean {
        /**
         * This is null if the answer has no request id. It is sent back with the code in
         * PhoneRegisterBean or BindAccountParam.
         */
        private String requestId;

        public String getRequestId() {
            return requestId;
        }
    }
}
