/*
 * Adds a list of GameBean to the BaseBean state; getData() returns null when the list is unset.
 */
package com.netease.avg.sdk.bean;

import java.util.List;

/**
 * The recommended games.
 */
public class GameListBean extends BaseBean {
    private List<GameBean> data;

    public List<GameBean> getData() {
        return data;
    }
}
