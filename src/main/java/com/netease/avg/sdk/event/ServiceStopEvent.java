/*
 * Holds the server's DataBean by reference; the field is final, but the bean itself is shared, not
 * copied.
 */
package com.netease.avg.sdk.event;

import com.netease.avg.sdk.bean.ServiceAavailableBean;

/**
 * The server says it is paused: its notice.
 */
public class ServiceStopEvent {
    public final ServiceAavailableBean.DataBean data;

    public ServiceStopEvent(ServiceAavailableBean.DataBean data) {
        this.data = data;
    }
}
