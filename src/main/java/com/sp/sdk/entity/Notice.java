/*
 * Read-only announcement record with getters only. Times are in seconds, so compare them with
 * System.currentTimeMillis() / 1000: an end_time of 1000 has passed once the clock reads 1001000
 * ms.
 */
package com.sp.sdk.entity;

/**
 * 公告: type 1 滚动文本, 2 弹窗; 时间为秒
 */
public class Notice {
    private int status;
    private int type;
    private String notice;
    private String link;
    private long start_time;
    private long end_time;

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public String getNotice() {
        return notice;
    }

    public String getLink() {
        return link;
    }

    public long getStart_time() {
        return start_time;
    }

    public long getEnd_time() {
        return end_time;
    }
}
