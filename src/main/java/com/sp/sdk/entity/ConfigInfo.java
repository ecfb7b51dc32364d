/*
 * Holds configuration values read from a JSON response and filled through Gson. The values are
 * mostly strings, with a few int, boolean and untyped fields. With Gson's default naming, each
 * field matches a JSON key spelled exactly like it unless annotated. Every member is a plain
 * getter or setter with no logic, so nothing is validated or converted, and a key absent from the
 * input leaves the Java default of null, 0 or false.
 */
package com.sp.sdk.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 返回配置信息类
 */

public class ConfigInfo {

    /**
     * String-typed flags such as examining and buoy are kept as raw text; no getter converts them,
     * so callers interpret the text themselves.
     */
    private String examining;
    private String buoy;
    /**
     * update_switch and channel_offline are ints, so to a caller a missing key looks the same as
     * an explicit 0.
     */
    private int update_switch;
    private int channel_offline;
    private String update_url;
    private String download_url;
    private String enter_url;
    private String update_content;
    private String update_imei;
    private String gm_url;
    private String gm_qq;
    private String gm_qq_group;
    private String gm_qq_group_key;
    private String gm_phone;
    /**
     * Declared as Object so any JSON shape is accepted. Gson fills it with its generic form
     * (String, Double, Boolean, List or map), and callers must check the runtime type before using
     * it.
     */
    private Object wechat_mp;
    private Object wechat_mp_img;
    private String notice;
    private String user_action_set_id;
    private String secret_key;
    private String jrtt_appid;
    private String jrtt_channel;
    private String jrtt_app_name;
    /**
     * native is a Java keyword and cannot be a field name, so the field is called nativeX and this
     * annotation binds it to the JSON key "native".
     */
    @SerializedName("native")
    private String nativeX;
    private String adult_verify;
    private String bind_cellphone;
    /**
     * Another int switch; absent means 0, and any meaning of other values is decided by callers.
     */
    private int login_swift;
    private String sdk_url;
    private String register_method;

    /**
     * The accessors for site come before its declaration in the field list below; declaration
     * order has no effect on Java fields.
     */
    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    private String backup_app_url;
    /**
     * version_code is an int, so Gson accepts a JSON number or numeric string here but fails
     * parsing on non-numeric text rather than giving 0.
     */
    private int version_code;
    private String site;
    private String mobile_site;
    private String login_expression;
    /**
     * Primitive boolean, so false when the key is absent.
     */
    private boolean channel_callback;



    public String getExamining() {
        return examining;
    }

    /**
     * Setters overwrite without checks, and because the object is shared by reference, a change is
     * seen by every holder of this instance.
     */
    public void setExamining(String examining) {
        this.examining = examining;
    }

    public String getBuoy() {
        return buoy;
    }

    public void setBuoy(String buoy) {
        this.buoy = buoy;
    }

    public int getUpdate_switch() {
        return update_switch;
    }

    public void setUpdate_switch(int update_switch) {
        this.update_switch = update_switch;
    }

    public int getChannel_offline() {
        return channel_offline;
    }

    public void setChannel_offline(int channel_offline) {
        this.channel_offline = channel_offline;
    }

    public String getUpdate_url() {
        return update_url;
    }

    public void setUpdate_url(String update_url) {
        this.update_url = update_url;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public String getUpdate_content() {
        return update_content;
    }

    public void setUpdate_content(String update_content) {
        this.update_content = update_content;
    }

    public String getUpdate_imei() {
        return update_imei;
    }

    public void setUpdate_imei(String update_imei) {
        this.update_imei = update_imei;
    }

    public String getGm_url() {
        return gm_url;
    }

    public void setGm_url(String gm_url) {
        this.gm_url = gm_url;
    }

    public String getGm_qq() {
        return gm_qq;
    }

    public void setGm_qq(String gm_qq) {
        this.gm_qq = gm_qq;
    }

    public String getGm_qq_group() {
        return gm_qq_group;
    }

    public void setGm_qq_group(String gm_qq_group) {
        this.gm_qq_group = gm_qq_group;
    }

    public String getGm_qq_group_key() {
        return gm_qq_group_key;
    }

    public void setGm_qq_group_key(String gm_qq_group_key) {
        this.gm_qq_group_key = gm_qq_group_key;
    }

    public String getGm_phone() {
        return gm_phone;
    }

    public void setGm_phone(String gm_phone) {
        this.gm_phone = gm_phone;
    }

    public Object getWechat_mp() {
        return wechat_mp;
    }

    public void setWechat_mp(Object wechat_mp) {
        this.wechat_mp = wechat_mp;
    }

    public Object getWechat_mp_img() {
        return wechat_mp_img;
    }

    public void setWechat_mp_img(Object wechat_mp_img) {
        this.wechat_mp_img = wechat_mp_img;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getUser_action_set_id() {
        return user_action_set_id;
    }

    public void setUser_action_set_id(String user_action_set_id) {
        this.user_action_set_id = user_action_set_id;
    }

    public String getSecret_key() {
        return secret_key;
    }

    public void setSecret_key(String secret_key) {
        this.secret_key = secret_key;
    }

    public String getJrtt_appid() {
        return jrtt_appid;
    }

    public void setJrtt_appid(String jrtt_appid) {
        this.jrtt_appid = jrtt_appid;
    }

    public String getJrtt_channel() {
        return jrtt_channel;
    }

    public void setJrtt_channel(String jrtt_channel) {
        this.jrtt_channel = jrtt_channel;
    }

    public String getJrtt_app_name() {
        return jrtt_app_name;
    }

    public void setJrtt_app_name(String jrtt_app_name) {
        this.jrtt_app_name = jrtt_app_name;
    }

    public String getNativeX() {
        return nativeX;
    }

    public void setNativeX(String nativeX) {
        this.nativeX = nativeX;
    }

    public String getAdult_verify() {
        return adult_verify;
    }

    public void setAdult_verify(String adult_verify) {
        this.adult_verify = adult_verify;
    }

    public String getBind_cellphone() {
        return bind_cellphone;
    }

    public void setBind_cellphone(String bind_cellphone) {
        this.bind_cellphone = bind_cellphone;
    }

    public int getLogin_swift() {
        return login_swift;
    }

    public void setLogin_swift(int login_swift) {
        this.login_swift = login_swift;
    }

    public String getBackup_app_url() {
        return backup_app_url;
    }

    public void setBackup_app_url(String backup_app_url) {
        this.backup_app_url = backup_app_url;
    }

    public int getVersion_code() {
        return version_code;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }

    public String getMobile_site() {
        return mobile_site;
    }

    public void setMobile_site(String mobile_site) {
        this.mobile_site = mobile_site;
    }

    public String getRegister_method() {
        return register_method;
    }

    public void setRegister_method(String register_method) {
        this.register_method = register_method;
    }

    public String getLogin_expression() {
        return login_expression;
    }

    public void setLogin_expression(String login_expression) {
        this.login_expression = login_expression;
    }

    public boolean isChannel_callback() {
        return channel_callback;
    }

    public void setChannel_callback(boolean channel_callback) {
        this.channel_callback = channel_callback;
    }


    public String getEnter_url() {
        return enter_url;
    }

    public void setEnter_url(String enter_url) {
        this.enter_url = enter_url;
    }

    public String getSdk_url() {
        return sdk_url;
    }

    public void setSdk_url(String sdk_url) {
        this.sdk_url = sdk_url;
    }

    /**
     * Lists all 34 fields in a fixed order that differs from declaration order. Strings are
     * wrapped in single quotes, so a null string prints as 'null', while ints, the boolean and the
     * two Object fields print bare through their own toString. The native value appears under its
     * Java name, nativeX.
     */
    @Override
    public String toString() {
        return "ConfigInfo{" +
                "examining='" + examining + '\'' +
                ", buoy='" + buoy + '\'' +
                ", update_switch=" + update_switch +
                ", channel_offline=" + channel_offline +
                ", sdk_url='"+sdk_url + '\'' +
                ", register_method='" + register_method + '\'' +
                ", login_expression='" + login_expression + '\'' +
                ", enter_url='" + enter_url + '\'' +
                ", download_url='" + download_url + '\'' +
                ", update_url='" + update_url + '\'' +
                ", update_content='" + update_content + '\'' +
                ", update_imei='" + update_imei + '\'' +
                ", gm_url='" + gm_url + '\'' +
                ", gm_qq='" + gm_qq + '\'' +
                ", gm_qq_group='" + gm_qq_group + '\'' +
                ", gm_qq_group_key='" + gm_qq_group_key + '\'' +
                ", gm_phone='" + gm_phone + '\'' +
                ", wechat_mp=" + wechat_mp +
                ", wechat_mp_img=" + wechat_mp_img +
                ", notice='" + notice + '\'' +
                ", user_action_set_id='" + user_action_set_id + '\'' +
                ", secret_key='" + secret_key + '\'' +
                ", jrtt_appid='" + jrtt_appid + '\'' +
                ", jrtt_channel='" + jrtt_channel + '\'' +
                ", jrtt_app_name='" + jrtt_app_name + '\'' +
                ", nativeX='" + nativeX + '\'' +
                ", adult_verify='" + adult_verify + '\'' +
                ", bind_cellphone='" + bind_cellphone + '\'' +
                ", login_swift=" + login_swift +
                ", backup_app_url='" + backup_app_url + '\'' +
                ", version_code=" + version_code +
                ", site='" + site + '\'' +
                ", mobile_site='" + mobile_site + '\'' +
                ", channel_callback=" + channel_callback+
                '}';
    }
}
