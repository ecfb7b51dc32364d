package com.sp.sdk.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;
import org.greenrobot.greendao.annotation.Unique;

/**
 * 保存账号信息的返回类
 */

@Entity
public class Account {
    public static final String JQ_LOGIN = "jq_login";
    public static final String QQ_LOGIN = "qq_login";
    public static final String PHONE_LOGIN = "phone_login";


    @Id
    private Long id; //id

    @Property(nameInDb = "ICON_PATH")
    private String iconPath; //用户头像路径

    @Unique
    @Property(nameInDb = "USER_NAME")
    private String userName; //用户名

    @Property(nameInDb = "PASSWORD")
    private String password; //密码

    @Property(nameInDb = "PHONE")
    private String phone; //电话

    @Property(nameInDb = "GAME_NAME")
    private String gameName; //游戏名字

    @Property(nameInDb = "LOGIN_TIME")
    private String loginTime; //登录时间

    @Property(nameInDb = "TYPE")
    private String type; //登录类型


    @Property(nameInDb = "STATUS")
    private Integer status = 0; //登录状态

    @Property(nameInDb = "TIMES_TAMP")
    private Long timesTamp = 0L; //时间戳


    @Generated(hash = 1037356156)
    public Account(Long id, String iconPath, String userName, String password,
            String phone, String gameName, String loginTime, String type,
            Integer status, Long timesTamp) {
        this.id = id;
        this.iconPath = iconPath;
        this.userName = userName;
        this.password = password;
        this.phone = phone;
        this.gameName = gameName;
        this.loginTime = loginTime;
        this.type = type;
        this.status = status;
        this.timesTamp = timesTamp;
    }

    @Generated(hash = 882262875)
    public Account() {
    }


    public Account(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public Account(String iconPath, String userName, String password, String gameName, String loginTime) {
        this.iconPath = iconPath;
        this.userName = userName;
        this.password = password;
        this.gameName = gameName;
        this.loginTime = loginTime;
        this.type = JQ_LOGIN;
    }

    public String getGameName() {
        return gameName;
    }

    public String getIconPath() {
        return iconPath;
    }

    public Long getId() {
        return id;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public String getPassword() {
        return password;
    }

    public String getPhone() {
        return phone;
    }

    public Integer getStatus() {
        return status;
    }

    public Long getTimesTamp() {
        return timesTamp;
    }

    public String getType() {
        return type;
    }

    public String getUserName() {
        return userName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setTimesTamp(Long timesTamp) {
        this.timesTamp = timesTamp;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
