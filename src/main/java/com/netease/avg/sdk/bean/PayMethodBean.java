/*
 * Carries the list of pay methods, each entry holding an id, a name and a method string set
 * through setters.
 */
package com.netease.avg.sdk.bean;

import java.util.List;

/**
 * The channel's pay methods, sent to the engine.
 */
public class PayMethodBean {
    private List<DataBean> data;

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One pay method; its fields have no getters, so nothing here reads them back.
     */
    public static class DataBean {
        private int id;
        private String name;
        private String method;

        public void setId(int id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setMethod(String method) {
            this.method = method;
        }
    }
}
