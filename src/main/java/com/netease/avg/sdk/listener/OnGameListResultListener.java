/*
 * One call carries every game found, so callers can iterate without a null check.
 */
package com.netease.avg.sdk.listener;

import com.netease.avg.sdk.bean.GameBean;

import java.util.List;

/**
 * Receives the games of NTAvg.getGameList / getGame; empty when there are none.
 */
public interface OnGameListResultListener {
    void onResult(List<GameBean> list);
}
