/*
 * Bean of game-level settings; ParamsGenerate reads gameId and referer from it for every request.
 * union, developerServer, platform, server, device_imei and screenOrientation have setters but no
 * getters, so their values are visible only through toString. _server and server are separate
 * fields with separate accessors.
 */
package com.sp.sdk.entity;

/**
 * 游戏参数,初始化时由配置文件和设备信息生成
 */
public class GameParams {
    private String gameId;
    private String referer;
    private String union;
    private String developerServer;
    private String ad_param;
    private int platform;
    /**
     * Separate from server below: get_server and set_server use this field, while setServer writes
     * the other one.
     */
    private String _server;
    private String server;
    private String device_imei;
    private int screenOrientation;

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public void setUnion(String union) {
        this.union = union;
    }

    public void setDeveloperServer(String developerServer) {
        this.developerServer = developerServer;
    }

    public String getAd_param() {
        return ad_param;
    }

    public void setAd_param(String ad_param) {
        this.ad_param = ad_param;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public String get_server() {
        return _server;
    }

    public void set_server(String _server) {
        this._server = _server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setDevice_imei(String device_imei) {
        this.device_imei = device_imei;
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    /**
     * Prints every field, including those without a getter; unset strings appear as null and unset
     * ints as 0.
     */
    @Override
    public String toString() {
        return "GameParams{gameId=" + gameId + ", referer=" + referer + ", union=" + union
                + ", developerServer=" + developerServer + ", ad_param=" + ad_param
                + ", platform=" + platform + ", _server=" + _server + ", server=" + server
                + ", device_imei=" + device_imei + ", screenOrientation=" + screenOrientation + "}";
    }
}
