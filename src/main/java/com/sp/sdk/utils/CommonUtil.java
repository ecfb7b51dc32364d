/*
 * Static helpers: assets properties, URL hosts and cookie domains, a greenDAO store of saved login
 * accounts, screen metrics and a name/password format check. Accounts are kept per game id, stored
 * in the GameName column. Rows are never removed: deletion sets status to STATUS_DELETED, and
 * every listing sorts newest first by save timestamp. DB_NAME must be set before initDaoSession,
 * and initDaoSession must run before any account method, because getAccountDao dereferences
 * mDaoSession.
 */
package com.sp.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.Account;
import com.sp.sdk.entity.AccountDao;
import com.sp.sdk.entity.DaoMaster;
import com.sp.sdk.entity.DaoSession;

import org.greenrobot.greendao.query.QueryBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * 公共工具: 配置文件、URL、账号数据库、屏幕尺寸、账号格式检查
 */
public class CommonUtil {
    /**
     * 账号数据库名,初始化时设为后台地址的host
     */
    public static String DB_NAME = "sp_sdk.db";
    /**
     * 账号状态: 有效 / 已删除(删除的账号留在表中,用于找回账号)
     */
    private static final int STATUS_EFFECTIVE = 0;
    /**
     * Deleted rows keep their data, so getDeletedAccount can still list them for a game.
     */
    private static final int STATUS_DELETED = 1;
    /**
     * Set only by initDaoSession; it is null until then.
     */
    private static DaoSession mDaoSession;
    /**
     * Last timestamp handed out, so two saves in the same millisecond still get distinct, ordered
     * times.
     */
    private static long sLastSaveTime;

    /**
     * 读取assets下的properties配置,文件不存在返回null
     */
    public static Map<String, String> getAssetPropConfig(Context context, String fileName) {
        // try-with-resources closes the asset stream on success or failure. A missing file raises
        // IOException and returns null, not an empty map.
        try (InputStream in = context.getAssets().open(fileName)) {
            Properties properties = new Properties();
            // Reading through a UTF-8 reader keeps non-ASCII values intact; Properties.load given
            // a raw InputStream would read ISO-8859-1.
            properties.load(new InputStreamReader(in, "UTF-8"));
            Map<String, String> config = new HashMap<String, String>();
            for (String key : properties.stringPropertyNames()) {
                config.put(key, properties.getProperty(key));
            }
            return config;
        } catch (IOException e) {
            return null;
        }
    }

    public static String getHost(String url) {
        // Returns null when the URL has no host, for example a relative path.
        return Uri.parse(url).getHost();
    }

    /**
     * Cookie的域: IP地址或两级域名原样返回,多级域名取主域名(a.b.com → b.com)
     */
    public static String getDomainForUrl(String url) {
        String host = getHost(url);
        // Numeric hosts such as IPv4 addresses, and hosts containing a colon such as IPv6, are
        // returned whole instead of being cut to two labels.
        if (host == null || host.matches("[0-9.]+") || host.contains(":")) {
            return host;
        }
        // Example: "a.b.com" splits into three labels and gives "b.com"; "b.com" and "localhost"
        // come back unchanged.
        String[] parts = host.split("\\.");
        if (parts.length <= 2) {
            return host;
        }
        return parts[parts.length - 2] + "." + parts[parts.length - 1];
    }

    public static void initDaoSession(Context context) {
        // The helper opens or creates the database named DB_NAME on the application context, so
        // the session does not hold on to an activity.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context.getApplicationContext(), DB_NAME);
        mDaoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    public static DaoSession getDaoSession() {
        return mDaoSession;
    }

    private static AccountDao getAccountDao() {
        return mDaoSession.getAccountDao();
    }

    /**
     * 保存账号(账号属于gameId对应的游戏)
     */
    public static void saveLoginAccount(Context context, String name, String password, int gameId) {
        // The int id is stored as its decimal text, the same form that the game-id queries compare
        // against.
        saveAccount(name, password, String.valueOf(gameId));
    }

    /**
     * 保存账号(属于当前游戏)
     *
     * @param from 来源: cslogin 登陆, csregister 注册
     */
    public static void saveLoginAccount(Context context, String name, String password, String from) {
        LogUtil.i("SPSDK", from + " 保存账号: " + name);
        // currentGameId is null when no game params are loaded; the account then keeps whatever
        // game it already had.
        saveAccount(name, password, currentGameId());
    }

    public static void saveLoginAccount(Account account) {
        saveAccount(account, currentGameId());
    }

    /**
     * @param from 来源: cslogin 登陆, csregister 注册
     */
    public static void saveLoginAccount(Account account, String from) {
        LogUtil.i("SPSDK", from + " 保存账号: " + account.getUserName());
        saveAccount(account, currentGameId());
    }

    private static String currentGameId() {
        return MasterAPI.getInstance().getGameParams() == null ? null
                : MasterAPI.getInstance().getGameParams().getGameId();
    }

    private static void saveAccount(String name, String password, String gameId) {
        // The lookup includes deleted rows, so saving a deleted name brings it back as effective
        // with the new password.
        Account account = getLoginAccount(name);
        if (account == null) {
            // A new Account is built only for an unknown name; a known name is updated in place,
            // keeping one row per user name.
            account = new Account(null, name, password, gameId, null);
        } else {
            account.setPassword(password);
        }
        saveAccount(account, gameId);
    }

    /**
     * 保存为有效账号,记下游戏id和保存时间
     */
    private static void saveAccount(Account account, String gameId) {
        // If the last save was stamped 1000 and the clock still reads 1000, this save gets 1001,
        // which keeps the newestFirst order strict.
        long now = Math.max(System.currentTimeMillis(), sLastSaveTime + 1);
        sLastSaveTime = now;
        // A null game id leaves the account's stored game unchanged.
        if (gameId != null) {
            account.setGameName(gameId);
        }
        account.setStatus(STATUS_EFFECTIVE);
        account.setTimesTamp(now);
        // The readable login time is formatted from the same instant as TimesTamp, so the two
        // values always agree.
        account.setLoginTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(now)));
        // insertOrReplace writes by primary key: it updates an existing row or inserts a new one.
        getAccountDao().insertOrReplace(account);
    }

    /**
     * 按账号名查找(含已删除的),没有返回null
     */
    public static Account getLoginAccount(String name) {
        // unique() expects at most one row per user name, and saveAccount keeps to that by
        // updating any row it finds.
        return getAccountDao().queryBuilder().where(AccountDao.Properties.UserName.eq(name)).unique();
    }

    /**
     * 把账号标为已删除,返回该账号(没有返回null)
     */
    public static Account deleteLoginAccount(String name) {
        Account account = getLoginAccount(name);
        if (account != null) {
            account.setStatus(STATUS_DELETED);
            // Only the status changes; the row and its password stay in the table.
            getAccountDao().update(account);
        }
        return account;
    }

    private static QueryBuilder<Account> newestFirst() {
        // Shared base for every listing, so all results come newest first by save time.
        return getAccountDao().queryBuilder().orderDesc(AccountDao.Properties.TimesTamp);
    }

    /**
     * 最近保存的未删除账号,没有返回null
     */
    public static Account getLastLoginAccount() {
        List<Account> accounts = getNotDeleteAccounts();
        // The list covers all games; index 0 is the most recently saved effective account.
        return accounts.isEmpty() ? null : accounts.get(0);
    }

    /**
     * 当前游戏最近保存的未删除账号,没有返回null
     */
    public static Account getLastEffectiveAccount() {
        String gameId = currentGameId();
        // With no current game, falls back to the newest effective account of any game.
        if (gameId == null) {
            return getLastLoginAccount();
        }
        // The current game id must be decimal text, or parseInt throws NumberFormatException.
        List<Account> accounts = getEffectiveAccount(Integer.parseInt(gameId));
        return accounts.isEmpty() ? null : accounts.get(0);
    }

    /**
     * 所有游戏的未删除账号,最近的在前
     */
    public static List<Account> getNotDeleteAccounts() {
        return newestFirst().where(AccountDao.Properties.Status.eq(STATUS_EFFECTIVE)).list();
    }

    /**
     * 该游戏的未删除账号,最近的在前
     */
    public static List<Account> getEffectiveAccount(int gameId) {
        return newestFirst().where(AccountDao.Properties.Status.eq(STATUS_EFFECTIVE),
                AccountDao.Properties.GameName.eq(String.valueOf(gameId))).list();
    }

    /**
     * 该游戏已删除的账号,最近的在前
     */
    public static List<Account> getDeletedAccount(int gameId) {
        return newestFirst().where(AccountDao.Properties.Status.eq(STATUS_DELETED),
                AccountDao.Properties.GameName.eq(String.valueOf(gameId))).list();
    }

    /**
     * 该游戏的全部账号(含已删除的)
     */
    public static List<Account> getGameAllAccount(int gameId) {
        return newestFirst().where(AccountDao.Properties.GameName.eq(String.valueOf(gameId))).list();
    }

    private static DisplayMetrics getMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getWidthMetrics(Context context) {
        return getMetrics(context).widthPixels;
    }

    public static int getHeightMetrics(Context context) {
        return getMetrics(context).heightPixels;
    }

    /**
     * 屏幕宽度(像素,默认显示器)
     */
    public static int getScreenWidth(Context context) {
        // Reads the default display through WindowManager, not the resources' DisplayMetrics that
        // getWidthMetrics uses.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    /**
     * 屏幕高度(像素,默认显示器)
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getHeight();
    }

    /**
     * @return Configuration.ORIENTATION_PORTRAIT 或 ORIENTATION_LANDSCAPE
     */
    public static int getScreenDirection(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // and 4.5 + 0.5 gives 5.
        return (int) (dpValue * getMetrics(context).density + 0.5f);
    }

    /**
     * Same as dip2px, for an int input.
     */
    public static int getDip(Context context, int dpValue) {
        return dip2px(context, dpValue);
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return context.getPackageManager().getApplicationLabel(info).toString();
    }

    /**
     * 检查账号密码格式,不合格时提示原因并返回false
     */
    public static boolean checkFormat(Context context, String name, String password) {
        // Rules are checked in order and only the first failure is shown. Name "abc" with any
        // password gets the length tip; "abc!def" passes the length rule and fails the character
        // rule.
        String tip = null;
        if (TextUtils.isEmpty(name)) {
            tip = "请输入账号";
        } else if (TextUtils.isEmpty(password)) {
            tip = "请输入密码";
        } else if (name.length() < 6 || name.length() > 20) {
            tip = "账号长度须为6-20位";
        } else if (!name.matches("[A-Za-z0-9_]+")) {
            // The whole name must consist of ASCII letters, digits and underscores. The password
            // is checked for length only.
            tip = "账号只能由字母、数字和下划线组成";
        } else if (password.length() < 6 || password.length() > 20) {
            tip = "密码长度须为6-20位";
        }
        if (tip != null) {
            ToastUtils.toastShort(context, tip);
            return false;
        }
        return true;
    }
}
