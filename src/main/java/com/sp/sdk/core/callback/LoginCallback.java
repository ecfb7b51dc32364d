/*
 * Delivers a LoginResult; SPChannelAPI sends status 8 through it.
 */
package com.sp.sdk.core.callback;

import com.sp.sdk.entity.LoginResult;

/**
 * 登陆结果回调
 */
public interface LoginCallback {
    void onResult(LoginResult result);
}
