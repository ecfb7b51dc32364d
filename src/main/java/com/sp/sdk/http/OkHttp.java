/*
 * Wraps one shared OkHttpClient for asynchronous GET, form POST and ranged download calls, and
 * keeps cookies in three places: an in-memory name-to-value map, a PersistentCookieStore that
 * supplies cookies for each request, and the WebView CookieManager. getInstance must run before
 * the other members, since it sets the static context, the cookie map and the client that the
 * request methods and cookie helpers read. Cookies from each response go from saveFromResponse
 * into the map and the store, and then the whole map is copied into the WebView for that host. The
 * request methods send nothing while the client is null.
 */
package com.sp.sdk.http;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.XCommUtil;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Okhttp网络请求单利控制类
 *
 */
public class OkHttp {
    private static OkHttp okHttp;
    private static OkHttpClient mOkHttpClient;
    private static Context mContext;
    private final static long CONNECT_TIME_OUT = 30000;//请求超时时间(毫秒)
    /**
     * Cookie name mapped to its latest value, shared by the cookie jar, setCookie and getCookie; a
     * later cookie with the same name overwrites the earlier one whatever its host.
     */
    private static ConcurrentHashMap<String, String> mCookie;

    /**
     * 单例模式
     *
     * @param context
     * @return
     */
    public static OkHttp getInstance(Context context) {
        // Replaced on every call, so the cookie jar and the static helpers use the context from
        // the most recent call.
        mContext = context;
        // Each piece is created only if missing, so a null client alone is rebuilt while the
        // existing instance and cookie map are kept.
        if (okHttp == null || mOkHttpClient == null) {
            if (okHttp == null)
                okHttp = new OkHttp();

            if (mCookie == null) {
                mCookie = new ConcurrentHashMap<>();
            }

            if (mOkHttpClient == null) {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                // All three timeouts are 30000 ms, that is 30 seconds.
                builder.connectTimeout(CONNECT_TIME_OUT, TimeUnit.MILLISECONDS);//连接超时时间
                builder.readTimeout(CONNECT_TIME_OUT, TimeUnit.MILLISECONDS);//读取超时时间
                builder.writeTimeout(CONNECT_TIME_OUT, TimeUnit.MILLISECONDS);//写入超时时间
                builder.cookieJar(new CookieJar() {

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        // Reads from a new PersistentCookieStore on every request; the in-memory
                        // map is not consulted when attaching cookies.
                        return new PersistentCookieStore(mContext).get(url);
                    }

                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                        if (cookies != null) {
                            if (mCookie == null) {
                                mCookie = new ConcurrentHashMap<String, String>();
                            }

                            // A value of "deleted" marks a removed cookie, so it is skipped here
                            // rather than removing an earlier map entry of that name.
                            for (Cookie cookie : cookies) {
                                if (!"deleted".equals(cookie.value()))
                                    mCookie.put(cookie.name(), cookie.value());
                            }

                        }
                        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(mContext);
                        // The same "deleted" marker removes the cookie from the persistent store
                        // and clears all WebView cookies; any other cookie is added under the
                        // response host.
                        if (!(cookies == null || cookies.size() <= 0)) {
                            for (Cookie item : cookies) {
                                if ("deleted".equals(item.value())) {
                                    persistentCookieStore.remove(url, item);
                                    cleanWebviewCookie();
                                } else {
                                    persistentCookieStore.add(url.host(), item);
                                }
                            }
                        }

                        // Runs even when cookies is null or empty; getCookie returns a String[],
                        // so the array overload adds the whole map to the WebView for this host
                        // without clearing it first.
                        synchronousWebCookies(mContext, url.host(), getCookie());
                    }
                });
                // Built once; later getInstance calls reuse this client and its cookie jar.
                mOkHttpClient = builder.build();
            }
        }
        return okHttp;
    }

    // 清除Cookie(同时清除WebView的Cookie)
    public static void cleanCookie() {
        // Clears the persistent store, every WebView cookie and the in-memory map; before Lollipop
        // the CookieSyncManager must exist before CookieManager is used.
        new PersistentCookieStore(mContext).removeAll();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(mContext);
        }
        CookieManager webCookieManager = CookieManager.getInstance();
        webCookieManager.setAcceptCookie(true);
        webCookieManager.removeSessionCookie();
        webCookieManager.removeAllCookie();
        if (mCookie != null)
            mCookie.clear();

    }

    // 同步一个cookie到WebView中
    public static void synchronousWebCookies(Context context, String url, String value) {
        // Returns at once on an empty url or value.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(value))
            return;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context);
        }
        CookieManager webCookieManager = CookieManager.getInstance();
        webCookieManager.setAcceptCookie(true);
        //先移除Cookies完成后在加入Cookies
        webCookieManager.removeSessionCookie();
        webCookieManager.removeAllCookie();

        // After the removal above, this single cookie string is the only WebView cookie.
        webCookieManager.setCookie(url, value);
        // Before Lollipop CookieSyncManager.sync writes cookies out; newer versions use
        // CookieManager.flush.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        } else {
            webCookieManager.flush();
        }

    }

    // 清除WebView的Cookie
    public static void cleanWebviewCookie() {
        // Same WebView removal as cleanCookie but leaves the persistent store and the map
        // untouched, and no sync or flush follows.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(mContext);
        }
        CookieManager webCookieManager = CookieManager.getInstance();
        webCookieManager.setAcceptCookie(true);
        webCookieManager.removeSessionCookie();
        webCookieManager.removeAllCookie();

    }

    // 同步多个cookie到WebView中
    public static void synchronousWebCookies(Context context, String url, String[] values) {
        // Adds the values without clearing existing WebView cookies.
        synchronousWebCookies(context, url, values, false);
    }

    // 同步多个cookie到WebView中
    public static void synchronousWebCookies(Context context, String url, String[] values, boolean isClean) {
        // Returns at once on an empty url or a null or empty array.
        if (TextUtils.isEmpty(url) || null == values || values.length <= 0)
            return;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context);
        }
        CookieManager webCookieManager = CookieManager.getInstance();
        webCookieManager.setAcceptCookie(true);

        // With isClean false the values are set on top of whatever cookies the WebView already
        // holds.
        if (isClean) {
            webCookieManager.removeSessionCookie();
            webCookieManager.removeAllCookie();
        }

        // Each value is set separately against the same url.
        for (String value : values) {
            webCookieManager.setCookie(url, value);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        } else {
            webCookieManager.flush();
        }

    }

    public void get(String url, Callback callback) {
        if (mOkHttpClient != null) {
            // Plain request with no extra headers; cookies are attached by the client's cookie
            // jar.
            Request request = new Request.Builder().url(url).build();
            Call call = mOkHttpClient.newCall(request);
            call.enqueue(callback);
        }
    }

    /**
     * 自定义Get请求
     *
     * @param url
     * @param httpParams
     * @param callback
     */
    public void get(String url, OkHttpParams httpParams, OKHttpCallback callback) {
        // The callback gets the context and starts its loading view before the client check, so
        // this happens even when no request is sent.
        callback.setContext(mContext);
        callback.startLodingView();
        if (mOkHttpClient != null) {
            // The parameters are appended to the URL by XCommUtil.getUrlWithParams.
            Request request = new Request.Builder().url(XCommUtil.getUrlWithParams(url, httpParams)).build();
            Call call = mOkHttpClient.newCall(request);
            call.enqueue(callback);
        }
    }


    public OkHttpClient getClient() {
        return mOkHttpClient;
    }

    /**
     * 根据传进来的Cookieurl,和Cookie进行构建
     *
     * @param url
     * @param cookieStr
     * @return
     */
    public static Cookie cookieBuild(String url, String cookieStr) {
        // Splits at the first '=' only, so "token=a=b" gives name "token" and value "a=b"; a
        // string without '=' returns null. The domain comes from CommonUtil.getDomainForUrl and
        // the path is always "/".
        String[] cookieData = cookieStr.split("=", 2);
        if (cookieData.length >= 2) {
            Cookie.Builder builder = new Cookie.Builder();
            builder.domain(CommonUtil.getDomainForUrl(url));
            builder.name(cookieData[0]);
            builder.value(cookieData[1]);
            builder.path("/");
            return builder.build();
        }
        return null;
    }

    /**
     * 设置Cookie
     *
     * @param cookies
     */
    public static void setCookie(String[] cookies) {
        // Writes each name=value pair into the in-memory map only, not into the persistent store
        // or the WebView; entries without '=' are skipped, and the split keeps later '=' signs in
        // the value.
        for (String cookie : cookies) {
            String[] cookieData = cookie.split("=", 2);
            if (cookieData.length >= 2) {
                mCookie.put(cookieData[0], cookieData[1]);
            }
        }
    }

    /**
     * 获取Cookie
     *
     * @return
     */
    public static String[] getCookie() {
        // Joins non-empty pairs as "a=1;b=2;" and splits on ';', giving ["a=1", "b=2"] because
        // String.split drops the trailing empty piece; an empty map gives a single empty string.
        StringBuffer stringBuffer = new StringBuffer();
        for (Map.Entry<String, String> entry : mCookie.entrySet()) {
            if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                stringBuffer.append(entry.getKey() + "=");
                stringBuffer.append(entry.getValue() + ";");
            }
        }
        return stringBuffer.toString().split(";");
    }

    /**
     * Post请求提交表单
     *
     * @param url
     * @param params
     * @param callback
     */
    public void post(String url, OkHttpParams params, Callback callback) {
        // Sends the parameters as a url-encoded form; null params gives an empty form body.
        if (mOkHttpClient != null) {
            FormBody.Builder formBodyBuilder = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> param : params.getParams().entrySet()) {
                    formBodyBuilder.add(param.getKey(), param.getValue());
                }
            }
            FormBody formBody = formBodyBuilder.build();
            final Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();
            mOkHttpClient.newCall(request).enqueue(callback);
        }
    }

    /**
     * Post请求提交表单
     *
     * @param url
     * @param params
     * @param callback
     */
    public void post(String url, OkHttpParams params, OKHttpCallback callback) {
        // Same as the plain post, except that the callback gets the context and starts its loading
        // view first, even when the client is null.
        callback.setContext(mContext);
        callback.startLodingView();


        if (mOkHttpClient != null) {
            FormBody.Builder formBodyBuilder = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> param : params.getParams().entrySet()) {
                    formBodyBuilder.add(param.getKey(), param.getValue());
                }
            }
            FormBody formBody = formBodyBuilder.build();
            final Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();
            mOkHttpClient.newCall(request).enqueue(callback);
        }

    }

    /**
     * Sets the callback's encryption flag and then delegates to the OKHttpCallback post overload,
     * which overload resolution picks because callback has that type.
     */
    public void post(String url, OkHttpParams params, boolean isEncrypt, OKHttpCallback callback) {
        callback.setIsEncrypt(isEncrypt);
        post(url, params, callback);
    }

    /**
     * 文件下载，断点续传
     *
     * @param url
     * @param listener      下载监听
     * @param beginsPoint   开始下载的位置
     * @param responseCallback
     * @return
     */
    public Call download(String url, final DownloadListener listener, final long beginsPoint, Callback responseCallback) {

        //断点续传需要添加Heard
        final Request request = new Request.Builder()
                .url(url)
                .header("RANGE", "bytes=" + beginsPoint + "-")
                .build();

        //DownloadResponseBody 为自定义的Okhttp RefponseBody
        final Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // Replaces the network response body with a DownloadResponseBody given the start
                // offset and listener; the request asks for bytes from beginsPoint onward, e.g.
                // 1024 sends "bytes=1024-".
                Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder()
                        .body(new DownloadResponseBody(originalResponse, beginsPoint, listener))
                        .build();
            }
        };

        // A separate client with default timeouts and no cookie jar, so the shared client's 30
        // second timeouts and cookies do not apply to downloads.
        OkHttpClient client = new OkHttpClient.Builder()
                .addNetworkInterceptor(interceptor)
                .build();

        Call call = client.newCall(request);
        call.enqueue(responseCallback);
        // The Call is returned so the caller can cancel the download.
        return call;
    }


}
