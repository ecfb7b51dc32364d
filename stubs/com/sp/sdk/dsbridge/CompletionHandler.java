/*
 * Stand-in for DSBridge-Android's CompletionHandler (wendux/DSBridge-Android, repackaged as
 * com.sp.sdk.dsbridge), which is not served: how an asynchronous Java method answers a JS call.
 */
package com.sp.sdk.dsbridge;

public interface CompletionHandler<T> {
    /**
     * Only complete(T) here; DSBridge also declares complete() and setProgressData(T).
     */
    void complete(T retValue);
}
