package com.sp.sdk.http;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * 持久化的Cookie(SharedPreferences, 以 SerializableOkHttpCookies 序列化),键为 host|name@domain
 */
public class PersistentCookieStore {
    private static final String COOKIE_PREFS = "sp_cookies_prefs";
    private final SharedPreferences mPrefs;

    public PersistentCookieStore(Context context) {
        mPrefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * host is part of the key, so the same cookie received from two hosts is stored twice.
     */
    private static String key(String host, Cookie cookie) {
        return host + "|" + cookie.name() + "@" + cookie.domain();
    }

    public void add(String host, Cookie cookie) {
        // 已过期的Cookie不保存(也不覆盖同名的有效Cookie)
        if (cookie == null || cookie.expiresAt() <= System.currentTimeMillis()) {
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(new SerializableOkHttpCookies(cookie));
            out.close();
            // commit writes synchronously on the calling thread.
            mPrefs.edit().putString(key(host, cookie), Base64.getEncoder().encodeToString(bytes.toByteArray())).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<Cookie> get(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        long now = System.currentTimeMillis();
        // Every stored entry is deserialized on each call; expired entries are skipped but not
        // deleted.
        for (Map.Entry<String, ?> entry : mPrefs.getAll().entrySet()) {
            try {
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode((String) entry.getValue())));
                Cookie cookie = ((SerializableOkHttpCookies) in.readObject()).getCookies();
                if (cookie.expiresAt() > now && cookie.matches(url)) {
                    cookies.add(cookie);
                }
            } catch (Exception e) {
                // An unreadable entry is skipped, so the remaining cookies are still returned.
                e.printStackTrace();
            }
        }
        return cookies;
    }

    public void remove(HttpUrl url, Cookie cookie) {
        // The key only matches when url.host() equals the host that was passed to add.
        mPrefs.edit().remove(key(url.host(), cookie)).commit();
    }

    public void removeAll() {
        mPrefs.edit().clear().commit();
    }
}
