package com.sp.sdk.http;

/**
 * 文件下载监听
 */
public interface DownloadListener {
    /** 开始下载, max 为文件总字节数(含已下载部分) */
    void start(long max);

    /** 下载进度, progress 为已下载字节数(含已下载部分) */
    void loading(int progress);

    /** 下载完成 */
    void complete(String saveFileName);

    /** 请求失败 */
    void fail(int status, String reason);

    /** 下载中断 */
    void loadfail(String reason);
}
