/*
 * Holds the SDK's endpoint settings and backend method names as statics. The derived page
 * addresses are computed from BASE_URL and BASE_H5_URL in the static initializer. If either base
 * is reassigned, updataUrl must be called, or the derived fields keep the old prefixes.
 */
package com.sp.sdk.logic;

/**
 * 接口方法名与地址
 */
public class Constant {
    public static String TAG = "SPSDK";
    /** SP后台地址(plugin_config.properties 的 SDK_URL),以 / 结尾 */
    public static String BASE_URL = "http://i.playhub.example/";
    /** H5页面地址,不以 / 结尾 */
    public static String BASE_H5_URL = "https://h5.gamesdk.example";

    // 后台接口方法名(ParamsGenerate.getHttpParams / getPrefixURL)
    public static final String SDK_CONFIG = "sdk_config";
    public static final String DEVICE_ACTIVE = "device_active";
    public static final String LOGIN = "login";
    public static final String REGISTER = "register";
    public static final String PHONE_LOGIN = "phone_login";
    public static final String GET_PASSWORD = "get_password";
    public static final String CHANGE_PASSWORD = "change_password";
    public static final String BINDING_PHONE = "binding_phone";
    public static final String REAL_NAME_AUTHENTICATION = "real_name";
    public static final String ENTER_GAME = "enter_game";
    public static final String SDK_PAY_SWITCH = "pay_switch";
    public static final String COMBINE_SDK_PAY = "combine_pay";
    public static final String COMBINE_SDK_LOGIN = "combine_login";
    public static final String PAY_SUBMIT = "pay_submit";
    public static final String PAY_STATUS_QUERY = "pay_status";
    public static final String SDK_FILTER_SWITCH = "filter_switch";

    // 后台直接请求的地址
    public static String SCROLL_TEXT_URL;
    /**
     * Derived values that are rebuilt only by updataUrl.
     */
    public static String IMG_CODE_URL;
    public static String LOGIN_H5;
    // H5页面
    public static String USER_CENTER;
    public static String CUSTOMER_SERVICE;
    public static String CUSTOMER_AGREEMENT;
    public static String GAME_GIFT;
    public static String TASK_CENTER_URL;

    static {
        // Runs once when the class loads, so the derived fields start filled from the default
        // bases.
        updataUrl();
    }

    /**
     * 按 BASE_URL / BASE_H5_URL 重建地址
     */
    public static void updataUrl() {
        // BASE_URL already ends with /, so paths are appended without one; for example, LOGIN_H5
        // becomes BASE_URL + h5/login.
        SCROLL_TEXT_URL = BASE_URL + "notice";
        IMG_CODE_URL = BASE_URL + "captcha.png";
        LOGIN_H5 = BASE_URL + "h5/" + LOGIN;
        // BASE_H5_URL has no trailing /, so every path here starts with one.
        USER_CENTER = BASE_H5_URL + "/user/center";
        CUSTOMER_SERVICE = BASE_H5_URL + "/service";
        CUSTOMER_AGREEMENT = BASE_H5_URL + "/agreement";
        // Unlike the other page addresses, this one keeps a trailing /.
        GAME_GIFT = BASE_H5_URL + "/gift/";
        TASK_CENTER_URL = BASE_H5_URL + "/task";
    }
}
