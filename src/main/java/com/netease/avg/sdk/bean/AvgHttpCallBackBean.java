/*
 * Builds a reply through setters; the outer fields have no getters, while the nested state offers
 * getCode so that a built state can be checked.
 */
package com.netease.avg.sdk.bean;

/**
 * A reply to the engine: its request id, state and response or file path.
 */
public class AvgHttpCallBackBean {
    private String requestId;
    private int urlType;
    private StateBean state;
    /**
     * response is typed Object, so it takes any value; nothing here ties it to path, so a reply
     * may carry either one, both or neither.
     */
    private Object response;
    private String path;

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setUrlType(int urlType) {
        this.urlType = urlType;
    }

    public void setState(StateBean state) {
        this.state = state;
    }

    public void setResponse(Object response) {
        this.response = response;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * This state type is separate from BaseBean.State: this one can be written through setters,
     * while that one can only be read.
     */
    public static class StateBean {
        private int code;
        private String message;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
