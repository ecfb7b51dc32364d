/*
 * Shows the "msg" string extra of each received broadcast as a short toast;
 * XCommUtil.sendBroadcast sends action com.sp.msg with that extra.
 */
package com.sp.sdk.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sp.sdk.utils.ToastUtils;

/**
 * 接收 com.sp.msg 广播并提示其消息
 */
public class MsgBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ToastUtils.toastShort(context, intent.getStringExtra("msg"));
    }
}
