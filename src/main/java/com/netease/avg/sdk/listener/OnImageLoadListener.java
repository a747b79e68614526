package com.netease.avg.sdk.listener;

/**
 * The host's image loader, handed to NTAvg.init; the SDK keeps it.
 */
public interface OnImageLoadListener {
}
