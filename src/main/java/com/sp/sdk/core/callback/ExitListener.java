/*
 * Callback for an exit request's status; MainActivity finishes only when the status is 1.
 */
package com.sp.sdk.core.callback;

/**
 * 退出游戏回调
 */
public interface ExitListener {
    void onExit(int status, String msg);
}
