/*
 * Serves as the native side of a JavaScript bridge for a WebView game page, exposing methods
 * marked @JavascriptInterface. The getters answer the page with stored preference values or SDK
 * values. The one-argument login starts the native login on the UI thread and copies a successful
 * result into mLoginJson. The two-argument login only hands that cached JSON back through the
 * CompletionHandler, so it returns "{}" until a one-argument login has succeeded. pay and
 * setGameData turn the page's JSON into SDK pay and role-data calls, and mJSCallback receives the
 * start, success and failure notices.
 */
package com.sp.h5_game.utils;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.SPGameController;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.core.callback.SPCallback;
import com.sp.sdk.dsbridge.CompletionHandler;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.PayOrder;
import com.sp.sdk.utils.XPreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DSBridgeApi {
    public static final String METHOD_NAME = "relogin";
    private String username = "";
    private String sessionId = "";
    /**
     * May be null; every use below checks it first, and setJSCallback can replace it at any time.
     */
    private SPCallback mJSCallback;
    private Activity mActivity;
    /**
     * Starts empty and is filled only by a status-1 login result; login(Object, CompletionHandler)
     * reads it as it stands.
     */
    private JSONObject mLoginJson;
    private String timestamp;
    private String token;

    public DSBridgeApi(Activity activity, SPCallback callback) {
        mActivity = activity;
        mJSCallback = callback;
        mLoginJson = new JSONObject();
    }

    /**
     * The msg argument is not read by this or any of the getters below.
     */
    @JavascriptInterface
    public String getBundleID(Object msg) {
        return mActivity.getPackageName();
    }

    @JavascriptInterface
    public String getGameID(Object msg) {
        return MasterAPI.getInstance().getGameParams().getGameId();
    }

    @JavascriptInterface
    public String getLoginInfo(Object msg) {
        // Returns "" when no "loginInfo" preference has been stored.
        return (String) XPreferenceUtil.getPreference(mActivity, "loginInfo", "");
    }

    @JavascriptInterface
    public String getSessionID(Object msg) {
        // The preference value also overwrites the sessionId field, including any value passed to
        // setSessionId.
        sessionId = (String) XPreferenceUtil.getPreference(mActivity, "sessionId", "");
        return sessionId;
    }

    @JavascriptInterface
    public String getTimestamp(Object msg) {
        timestamp = (String) XPreferenceUtil.getPreference(mActivity, "timestamp", "");
        return timestamp;
    }

    @JavascriptInterface
    public String getToken(Object msg) {
        token = (String) XPreferenceUtil.getPreference(mActivity, "token", "");
        return token;
    }

    @JavascriptInterface
    public String getUserName(Object msg) {
        return MasterAPI.getInstance().getUsername();
    }

    @JavascriptInterface
    public void login(final Object loginStr) {
        if (mJSCallback != null) {
            mJSCallback.onStartLogin(201, loginStr.toString());
        }
        // JavaScript interface methods are called off the UI thread, so the SDK login is posted to
        // the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SPGameController.getInstance().login(new LoginCallback() {
                    @Override
                    public void onResult(LoginResult result) {
                        // Only statuses 404 and 1 are handled; any other status reaches no
                        // callback at all.
                        switch (result.getStatus()) {
                            case 404:

                                if (mJSCallback != null) {
                                    mJSCallback.onFailure(404);
                                }
                                break;
                            case 1:

                                try {
                                    // put overwrites existing keys, so a later successful login
                                    // replaces the earlier user's values in the cached JSON.
                                    mLoginJson.put("username", result.getUsername());
                                    mLoginJson.put("session_id", result.getSession_id());
                                    mLoginJson.put("timestamp", result.getTimestamp());
                                    mLoginJson.put("token",result.getToken());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (mJSCallback != null) {
                                    mJSCallback.onSuccess(1, result);
                                }
                                break;
                        }
                    }
                });
            }
        });
    }

    @JavascriptInterface
    public void login(Object loginStr, CompletionHandler handler) {
        if (mJSCallback != null) {
            mJSCallback.onStartLogin(201, loginStr.toString());
        }
        if (handler != null) {
            handler.complete(mLoginJson.toString());
        }
    }

    @JavascriptInterface
    public void pay(final Object order) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // These defaults survive only when the order text is not valid JSON. optString
                // returns "" for a missing key, so an order of {"price":"6"} yields rmb "6" and
                // the other three fields "".
                String rmb = "0.1";
                String extra = "";
                String productId = "";
                String productName = "";
                try {
                    JSONObject orderJson = new JSONObject(order.toString());
                    rmb = orderJson.optString("price");
                    productName = orderJson.optString("productName");
                    productId = orderJson.optString("productId");
                    extra = orderJson.optString("extrainfo");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SPGameController.getInstance().pay(rmb, extra, productId, productName, new PayCallback() {
                    @Override
                    public void onResult(PayOrder payOrder) {

                    }
                });
            }
        });
    }

    @JavascriptInterface
    public void setGameData(Object data) {
        // Runs on the bridge thread. Gson fills JSGameData by field name, so the page must send
        // keys such as "serviceId", which is copied to setServerid.
        String json = data.toString();
        JSGameData jsGameData = new Gson().fromJson(json, JSGameData.class);
        GameData gameData = new GameData();
        gameData.setServerid(jsGameData.serviceId);
        gameData.setServerName(jsGameData.serverName);
        gameData.setRoleId(jsGameData.roleId);
        gameData.setRoleName(jsGameData.roleName);
        gameData.setLevel(jsGameData.roleLevel);
        gameData.setPartyName(jsGameData.partyName);
        gameData.setGameName(jsGameData.gameName);
        gameData.setRoleType(jsGameData.roleType);
        gameData.setVip(jsGameData.vip);
        gameData.setGamemoney(jsGameData.gamemoney);
        // Both times share one try block. If roleCTime parses but roleChangeTime is missing or
        // non-numeric, the parsed roleCTime is overwritten as well, and both fields become the
        // current time in milliseconds.
        try {
            gameData.setRoleCTime(Long.parseLong(jsGameData.roleCTime));
            gameData.setRolechangeTime(Long.parseLong(jsGameData.roleChangeTime));
        } catch (Exception e) {
            gameData.setRoleCTime(System.currentTimeMillis());
            gameData.setRolechangeTime(System.currentTimeMillis());
        }

        // dataType must be a decimal integer string. A missing or non-numeric value makes parseInt
        // throw, and nothing here catches it.
        SPGameController.getInstance().setGameData(gameData, Integer.parseInt(jsGameData.dataType));
    }

    public void setJSCallback(SPCallback jsCallback) {
        mJSCallback = jsCallback;
    }

    /**
     * getSessionID later replaces this value with the stored preference.
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Gson target for the page's role data. Every field is a String, even the numeric ones, and
     * setGameData converts them itself.
     */
    public class JSGameData {
        private String roleId;
        private String gameName;
        private String serviceId;
        private String roleName;
        private String roleLevel;
        private String roleCTime;
        private String roleChangeTime;
        private String partyName;
        private String vip;
        private String gamemoney;
        private String roleForce;
        private String roleType;
        private String serverName;
        private String dataType;

        public String getDataType() {
            return dataType;
        }

        public String getGameName() {
            return gameName;
        }

        public String getGamemoney() {
            return gamemoney;
        }

        public String getPartyName() {
            return partyName;
        }

        public String getRoleCTime() {
            return roleCTime;
        }

        public String getRoleChangeTime() {
            return roleChangeTime;
        }

        public String getRoleForce() {
            return roleForce;
        }

        public String getRoleId() {
            return roleId;
        }

        public String getRoleLevel() {
            return roleLevel;
        }

        public String getRoleName() {
            return roleName;
        }

        public String getRoleType() {
            return roleType;
        }

        public String getServerName() {
            return serverName;
        }

        public String getServiceId() {
            return serviceId;
        }

        public String getVip() {
            return vip;
        }

        public void setDataType(String dataType) {
            this.dataType = dataType;
        }

        public void setGameName(String gameName) {
            this.gameName = gameName;
        }

        public void setGamemoney(String gamemoney) {
            this.gamemoney = gamemoney;
        }

        public void setPartyName(String partyName) {
            this.partyName = partyName;
        }

        public void setRoleCTime(String roleCTime) {
            this.roleCTime = roleCTime;
        }

        public void setRoleChangeTime(String roleChangeTime) {
            this.roleChangeTime = roleChangeTime;
        }

        public void setRoleForce(String roleForce) {
            this.roleForce = roleForce;
        }

        public void setRoleId(String roleId) {
            this.roleId = roleId;
        }

        public void setRoleLevel(String roleLevel) {
            this.roleLevel = roleLevel;
        }

        public void setRoleName(String roleName) {
            this.roleName = roleName;
        }

        public void setRoleType(String roleType) {
            this.roleType = roleType;
        }

        public void setServerName(String serverName) {
            this.serverName = serverName;
        }

        public void setServiceId(String serviceId) {
            this.serviceId = serviceId;
        }

        public void setVip(String vip) {
            this.vip = vip;
        }
    }
}
