package com.netease.avg.sdk.db.entity;

/**
 * Pre-download state of one game, kept by DBCacheManager: its name, version and cover, the queue
 * status (1 active, 7 waiting, 2 finished, 4 removed) and the progress as num of totalNum files.
 */
public class GameConfigBean {
    public long gameId;
    public String gameName;
    public int gameVersion;
    public int status;
    public int hasNew;
    private String gameCover;
    private int queueId;
    private long size;
    private int totalNum;
    private int num;

    public long getGameId() {
        return gameId;
    }

    public void setGameId(long gameId) {
        this.gameId = gameId;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public int getGameVersion() {
        return gameVersion;
    }

    public void setGameVersion(int gameVersion) {
        this.gameVersion = gameVersion;
    }

    public String getGameCover() {
        return gameCover;
    }

    public void setGameCover(String gameCover) {
        this.gameCover = gameCover;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setQueueId(int queueId) {
        this.queueId = queueId;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    /**
     * Percent of the game's files done, truncated: 127 of 254 gives 50.
     */
    public int getBaiFen() {
        return (int) (num * 1f / totalNum * 100);
    }
}
