/*
 * Returns a PayOrder whose status carries the payment outcome.
 */
package com.sp.sdk.core.callback;

import com.sp.sdk.entity.PayOrder;

/**
 * 支付结果回调
 */
public interface PayCallback {
    void onResult(PayOrder order);
}
