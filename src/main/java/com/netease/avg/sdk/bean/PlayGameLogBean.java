package com.netease.avg.sdk.bean;

/**
 * The engine's play log: the procedure and its parameters.
 */
public class PlayGameLogBean {
    private Object param;
    private int id;
    private String name;

    public Object getParam() {
        return param;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
