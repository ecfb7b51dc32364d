/*
 * Turns OkHttp's Callback into a typed success/failure pair. onResponse runs on OkHttp's thread:
 * it reads the body, rejects non-2xx codes, decrypts if asked, parses with Gson using the
 * subclass's type argument, and then posts onSuccess to the main thread. Every error path goes
 * through fail, which posts onFailure there instead. The optional loading dialog is created and
 * dismissed through the same main-thread handler, so a dialog posted before the reply is shown
 * before it is hidden.
 */
package com.sp.sdk.http;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.utils.AESEncryptor;
import com.sp.sdk.view.MainLoadingDialog;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;

/**
 * 请求回调: 应答(加密时先以 ENCRYPT_KEY 解密 [密文, iv])按子类的泛型参数用 Gson 解析,
 * onSuccess/onFailure 在主线程回调; 有加载提示时请求期间显示 MainLoadingDialog
 */
public abstract class OKHttpCallback<T> implements Callback {
    /**
     * Main-looper handler shared by the dialog and the result callbacks, which keeps their
     * runnables in posting order.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private String mLoadingText;
    private Context mContext;
    /**
     * Off by default. setIsEncrypt(true) must be called before the reply arrives; otherwise the
     * [ciphertext, iv] array goes to Gson as it is.
     */
    private boolean isEncrypt = false;
    private MainLoadingDialog mLoadingDialog;

    public OKHttpCallback() {
    }

    /**
     * A non-null text enables the loading dialog; with the no-argument constructor it stays null
     * and no dialog is shown.
     */
    public OKHttpCallback(String loadingText) {
        mLoadingText = loadingText;
    }

    public abstract void onSuccess(String str, T data);

    public abstract void onFailure(Exception e);

    public void setContext(Context context) {
        mContext = context;
    }

    public void setIsEncrypt(boolean isEncrypt) {
        this.isEncrypt = isEncrypt;
    }

    public void startLodingView() {
        // Needs both loading text and an Activity context passed through setContext; otherwise
        // nothing is shown.
        if (mLoadingText == null || !(mContext instanceof Activity)) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mLoadingDialog = new MainLoadingDialog(mContext, mLoadingText);
                mLoadingDialog.show();
            }
        });
    }

    @Override
    public void onFailure(Call call, IOException e) {
        fail(e);
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            // string() reads and closes the body, so it is read once here, before the status
            // check, and reused below.
            String body = response.body().string();
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + response.message());
            }
            if (isEncrypt) {
                JSONArray array = new JSONArray(body);
                // Index 1 is the IV and index 0 is the ciphertext, the same layout ParamsGenerate
                // sends.
                body = AESEncryptor.decrypt(ParamsGenerate.ENCRYPT_KEY, array.getString(1), array.getString(0));
            }
            final String str = body;
            // The type argument can only be recovered when a subclass names it, as in new
            // OKHttpCallback<Response>() {}. A raw subclass or Object as the argument leaves data
            // null, so only str is useful.
            Type type = getClass().getGenericSuperclass();
            final T data;
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getActualTypeArguments()[0] != Object.class) {
                data = new Gson().fromJson(str, ((ParameterizedType) type).getActualTypeArguments()[0]);
            } else {
                data = null;
            }
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    onSuccess(str, data);
                }
            });
        } catch (Exception e) {
            // Catches HTTP status errors, JSON or decryption errors and Gson parse failures alike.
            fail(e);
        }
    }

    /**
     * Separate from Callback's onFailure(Call, IOException): it forwards any Exception to the
     * abstract onFailure(Exception) on the main thread.
     */
    private void fail(final Exception e) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                onFailure(e);
            }
        });
    }

    private void hideLoading() {
        // Set to null after dismissal, so a second call does nothing.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }
}
