/*
 * Collects caller fields through put. getHttpParams then builds the encrypted form value and
 * records the method and type, which getPrefixURL later turns into the request path. The two calls
 * must run in that order on the same instance; calling getPrefixURL first yields a path that ends
 * in game/null. ENCRYPT_KEY is static and is shared with OKHttpCallback's decryption, so it must
 * be set before either side runs.
 */
package com.sp.sdk.entity;

import android.content.Context;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.utils.AESEncryptor;
import com.sp.sdk.utils.XDeviceManager;

import java.security.SecureRandom;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后台请求参数生成器.
 * 表单字段 data = JSON数组文本 [密文, iv]: 密文为 {"method":方法名, 公共参数..., 调用方参数...} 的JSON
 * 以 ENCRYPT_KEY 和每次新生成的16位 iv 做 AES/CBC 加密(与后台应答同格式).
 * type: 0 = 游戏级请求(配置、开关、支付页,与玩家无关),地址为 BASE_URL + "game/" + 方法名;
 *       1 = 玩家/设备请求(账号、角色、订单,后台凭会话Cookie识别玩家),地址为 BASE_URL + "user/" + 方法名.
 * withDevice(构造参数,默认 true): 是否自动加入设备参数 device_imei、sdk_version;
 *       第三方支付传 false,由调用方自己放 device_info、sdk、plf.
 */
public class ParamsGenerate {
    /**
     * Public and mutable; getEncryptKey returns this same value, and OKHttpCallback reads the
     * field directly to decrypt replies.
     */
    public static String ENCRYPT_KEY = "";
    /**
     * Holds 62 symbols; each IV character is drawn from them, which gives 62^16 possible IVs.
     */
    private static final String IV_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private Context mContext;
    private boolean mWithDevice;
    /**
     * Holds only caller-supplied fields. getHttpParams works on a copy, so common fields are never
     * written back here and repeated calls start from the same set.
     */
    private JSONObject mParams = new JSONObject();
    private String mMethod;
    private int mType;

    public ParamsGenerate(Context context) {
        this(context, true);
    }

    public ParamsGenerate(Context context, boolean withDevice) {
        mContext = context;
        mWithDevice = withDevice;
    }

    public static String getEncryptKey() {
        return ENCRYPT_KEY;
    }

    /**
     * org.json rejects a null key or a non-finite number; the error is printed and the field is
     * not added.
     */
    public void put(String key, Object value) {
        try {
            mParams.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getHttpParams(String method, int type) {
        mMethod = method;
        mType = type;
        try {
            // Copies through JSON text. Caller keys named method, game_id, referer, timestamp,
            // device_imei or sdk_version are replaced by the common values put after this.
            JSONObject data = new JSONObject(mParams.toString());
            data.put("method", method);
            GameParams gameParams = MasterAPI.getInstance().getGameParams();
            data.put("game_id", gameParams.getGameId());
            data.put("referer", gameParams.getReferer());
            // Seconds, not milliseconds; for example, 5500 ms becomes 5.
            data.put("timestamp", System.currentTimeMillis() / 1000);
            if (mWithDevice) {
                data.put("device_imei", XDeviceManager.getInstance().getImei(mContext));
                data.put("sdk_version", MasterAPI.SDK_VERSION);
            }
            // A fresh IV is made on every call, so identical parameters encrypt differently each
            // time.
            SecureRandom random = new SecureRandom();
            StringBuilder iv = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                iv.append(IV_CHARS.charAt(random.nextInt(IV_CHARS.length())));
            }
            JSONArray array = new JSONArray();
            // Order matters: index 0 is the ciphertext and index 1 is the IV, which is also the
            // layout OKHttpCallback reads from replies.
            array.put(AESEncryptor.encrypt(ENCRYPT_KEY, iv.toString(), data.toString()));
            array.put(iv.toString());
            return array.toString();
        } catch (JSONException e) {
            // Turns JSONException into an unchecked exception, so callers handle no checked
            // exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Uses the method and type from the last getHttpParams call; type 0 gives game/ and any other
     * value gives user/. For example, type 1 with method login gives baseUrl + user/login.
     */
    public String getPrefixURL(String baseUrl) {
        return baseUrl + (mType == 0 ? "game/" : "user/") + mMethod;
    }
}
