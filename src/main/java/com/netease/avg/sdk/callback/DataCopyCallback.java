package com.netease.avg.sdk.callback;

/**
 * Told when the saves of a game have been copied to the user.
 */
public interface DataCopyCallback {
    void onCopyFinished(String gameId, boolean isSuccess);
}
