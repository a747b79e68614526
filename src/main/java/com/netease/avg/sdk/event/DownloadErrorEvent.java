/*
 * Carries only the failed download's numeric id, fixed at construction.
 */
package com.netease.avg.sdk.event;

/**
 * A download failed: its id.
 */
public class DownloadErrorEvent {
    public final long id;

    public DownloadErrorEvent(long id) {
        this.id = id;
    }
}
