/*
 * Read-only view of a login reply. The fields are private with getters only and there are no
 * setters or constructor arguments, so values can arrive only by reflection, such as Gson parsing.
 * The nested User groups the account fields; getUser returns null when no user object was filled
 * in.
 */
package com.sp.sdk.entity;

/**
 * 登陆接口返回的用户信息
 */
public class LoginUserInfo {
    private int status;
    private String msg;
    private String session_id;
    private long timestamp;
    private User user;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getSession_id() {
        return session_id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public User getUser() {
        return user;
    }

    /**
     * Static, so it needs no enclosing LoginUserInfo instance.
     */
    public static class User {
        private String username;
        private String token;
        private String id_card;
        private String phone;

        public String getUsername() {
            return username;
        }

        public String getToken() {
            return token;
        }

        public String getId_card() {
            return id_card;
        }

        public String getPhone() {
            return phone;
        }
    }
}
