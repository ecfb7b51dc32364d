/*
 * Mutable bean that carries a login outcome back to the game, for example through LoginCallback or
 * as the data of SPCallback<LoginResult> in MainActivity. Every field has a getter and a setter
 * with no checks.
 */
package com.sp.sdk.entity;

/**
 * 返回给游戏的登陆结果: status 1 成功, 8 切换SP登陆, 404 失败
 */
public class LoginResult {
    /**
     * Reads 0 until setStatus runs, and 0 is none of the documented codes; SPChannelAPI sets 8.
     */
    private int status;
    private String msg;
    private String username;
    private String session_id;
    private String token;
    private long timestamp;
    private double money;
    private String resultStr;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public String getResultStr() {
        return resultStr;
    }

    public void setResultStr(String resultStr) {
        this.resultStr = resultStr;
    }
}
