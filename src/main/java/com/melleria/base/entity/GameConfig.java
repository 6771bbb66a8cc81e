/*
 * A plain mutable holder of the game's manifest values. Every field starts null and is set one by
 * one through its setter, so a value whose meta-data entry is missing stays null.
 */
package com.melleria.base.entity;

/**
 * The game's identity, read from the host's manifest meta-data by ConfigRequest.getGameInfo.
 */
public class GameConfig {
    /**
     * ActivityLifecycle compares this with Activity.getClass().getName(), so it must be the fully
     * qualified class name. A null value means no activity is treated as the main one.
     */
    private String mainactivity;
    private String game;
    private String gameName;
    private String channel;
    /**
     * Stored exactly as given; nothing in this class maps it to an Android orientation constant.
     */
    private String screenOrientation;
    private String sdkVer;
    private String channels;
    private String defaultLanguage;
    private String media;

    public String getMainactivity() {
        return mainactivity;
    }

    public void setMainactivity(String mainactivity) {
        this.mainactivity = mainactivity;
    }

    public String getGame() {
        return game;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getScreenOrientation() {
        return screenOrientation;
    }

    public void setScreenOrientation(String screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    public String getSdkVer() {
        return sdkVer;
    }

    public void setSdkVer(String sdkVer) {
        this.sdkVer = sdkVer;
    }

    public void setChannels(String channels) {
        this.channels = channels;
    }

    public void setDefaultLanguage(String defaultLanguage) {
        this.defaultLanguage = defaultLanguage;
    }

    public String getMedia() {
        return media;
    }

    public void setMedia(String media) {
        this.media = media;
    }
}
