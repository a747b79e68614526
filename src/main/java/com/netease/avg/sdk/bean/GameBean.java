/*
 * Holds one game, with getters for id, name and cover and setters for all seven fields.
 * Popularity, description and the two flags can therefore be written but never read back through a
 * getter.
 */
package com.netease.avg.sdk.bean;

/**
 * A game of the list the host shows.
 */
public class GameBean {
    private int id;
    private String gameName;
    private String cover;
    private int popularity;
    private String description;
    /**
     * isNew and isUpdated are ints, not booleans, and they read 0 when unset.
     */
    private int isNew;
    private int isUpdated;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setPopularity(int popularity) {
        this.popularity = popularity;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public void setIsUpdated(int isUpdated) {
        this.isUpdated = isUpdated;
    }
}
