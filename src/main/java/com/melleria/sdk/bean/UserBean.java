/*
 * The account record, saved as JSON and posted as login form parameters, so every field is a
 * String (the login round-trips it through Map<String, String>). userName is the account's display
 * name from the server; username and userpwd are the guest credentials.
 */
package com.melleria.sdk.bean;

public class UserBean {
    /**
     * Set after login from the server's sid, not from a userId key.
     */
    private String userId;
    private String userName;
    private String username;
    /**
     * Kept next to username as the guest password inside the saved JSON record.
     */
    private String userpwd;
    private String nickName;
    /**
     * token has no setter; like timestamp and cid, it is filled only by JSON parsing, as in the
     * login's map round-trip.
     */
    private String token;
    private String isGuest;
    private String bind;
    private String channelType;
    private String area;
    /**
     * key, channelNo and media have setters but no getters here; they leave the bean only through
     * its JSON, e.g. as login form parameters.
     */
    private String key;
    private String game;
    /**
     * Set for the login request and sent with it; nothing here reads it back.
     */
    private String channelNo;
    private String media;
    /**
     * A String like every field, so it passes through Map<String, String> unchanged and reaches
     * the game's login answer as text.
     */
    private String timestamp;
    private String cid;
    /**
     * Part of the game's login answer, and the only image field in the record.
     */
    private String thirdImageUrl;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserpwd() {
        return userpwd;
    }

    public void setUserpwd(String userpwd) {
        this.userpwd = userpwd;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getToken() {
        return token;
    }

    public String getIsGuest() {
        return isGuest;
    }

    public void setIsGuest(String isGuest) {
        this.isGuest = isGuest;
    }

    public String getBind() {
        return bind;
    }

    public void setBind(String bind) {
        this.bind = bind;
    }

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getGame() {
        return game;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public void setChannelNo(String channelNo) {
        this.channelNo = channelNo;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getCid() {
        return cid;
    }

    public String getThirdImageUrl() {
        return thirdImageUrl;
    }

    public void setThirdImageUrl(String thirdImageUrl) {
        this.thirdImageUrl = thirdImageUrl;
    }
}
