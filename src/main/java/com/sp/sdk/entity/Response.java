/*
 * Getter-only status and message; a missing status reads as 0, which means success.
 */
package com.sp.sdk.entity;

/**
 * 通用接口返回: status 0 成功
 */
public class Response {
    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
