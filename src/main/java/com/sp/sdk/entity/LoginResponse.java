/*
 * Bean for a successful SP login. Here status is a String, unlike the int in LoginResult, so
 * values need conversion to move between the two. status and msg have setters only, while
 * username, session_id, token and timestamp have both accessors.
 */
package com.sp.sdk.entity;

/**
 * SP账号登陆成功后交给登陆监听的信息
 */
public class LoginResponse {
    private String status;
    private String msg;
    private String username;
    private String session_id;
    private String token;
    private long timestamp;

    public void setStatus(String status) {
        this.status = status;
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
}
