/*
 * Mutable bean that holds one role's server, identity, progress and timestamp values for
 * reporting. Each field has a plain getter and setter, with no validation or copying. Values that
 * look numeric, such as level, vip and gamemoney, are stored as strings, so callers pass them
 * already formatted.
 */
package com.sp.sdk.entity;

/**
 * 游戏角色数据,由游戏通过setGameData上报
 */
public class GameData {
    private String serverid;
    private String serverName;
    private String roleId;
    private String roleName;
    private String level;
    private String partyName;
    private String gameName;
    private String roleType;
    private String vip;
    private String gamemoney;
    /**
     * This class does not fix the unit of the two times; both read as 0 until set.
     */
    private long roleCTime;
    private long rolechangeTime;
    /**
     * 数据类型: 1 进入游戏, 2 创建角色, 其它不上报
     */
    private int dataType;

    /**
     * String fields that were never set read back as null.
     */
    public String getServerid() {
        return serverid;
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getRoleType() {
        return roleType;
    }

    public void setRoleType(String roleType) {
        this.roleType = roleType;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getGamemoney() {
        return gamemoney;
    }

    public void setGamemoney(String gamemoney) {
        this.gamemoney = gamemoney;
    }

    public long getRoleCTime() {
        return roleCTime;
    }

    public void setRoleCTime(long roleCTime) {
        this.roleCTime = roleCTime;
    }

    public long getRolechangeTime() {
        return rolechangeTime;
    }

    public void setRolechangeTime(long rolechangeTime) {
        this.rolechangeTime = rolechangeTime;
    }

    public int getDataType() {
        return dataType;
    }

    /**
     * Any int is accepted. A new GameData holds 0, which falls under "other" and is not reported
     * until this is set to 1 or 2.
     */
    public void setDataType(int dataType) {
        this.dataType = dataType;
    }
}
