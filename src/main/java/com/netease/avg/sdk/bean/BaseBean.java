/*
 * Gives answer types a shared state part; subclasses such as AdSdkBean add a data field, and
 * getState() returns null until the state is set.
 */
package com.netease.avg.sdk.bean;

/**
 * A server answer: its state (code 200000 on success) and message.
 */
public class BaseBean {
    private State state;

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    /**
     * Read-only from outside: code and message have getters but no setters.
     */
    public static class State {
        private int code;
        private String message;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
