/*
 * A plain holder: every field starts as null or 0 and changes only through its setter, with no
 * checks on the values.
 */
package com.netease.avg.sdk.download.storage.model;

/**
 * One file to download: where it comes from (url), its name, the path it is saved under and the
 * byte counts; gameId and group say whose download it is.
 */
public class DownloadInfo {
    private String gameId;
    /**
     * group is stored on its own and is not tied to DownloadPaths' group.
     */
    private String group;
    private String url;
    private String fileName;
    private String tempName;
    /**
     * filePath is set apart from fileName, so nothing here keeps the two in agreement.
     */
    private String filePath;
    private long totalSize;
    /**
     * Progress is downloadedSize out of totalSize, e.g. 512 of 2048 bytes is a quarter; both read
     * 0 until set.
     */
    private long downloadedSize;

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setTempName(String tempName) {
        this.tempName = tempName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }
}
