/*
 * Hosts a web page inside a DWebView with a title bar and progress bar, and routes certain page
 * links to outside apps. processLogic reads the intent extras (title, URL, header JSON,
 * JS-interface flag, cache flag), configures the view, and loads the URL by GET or by a
 * form-encoded POST built from the header JSON. It also registers a local broadcast receiver on
 * mJSAction whose "type" extra drives closing, back navigation, JavaScript callbacks, referer
 * updates and cookie syncing. Subclasses supply onBroadcastReceiver and setJSMethod, and the
 * static mWebViewListener receives result codes. The isGoBack flag links back navigation to
 * onPageFinished, so cookies are copied only on forward loads.
 */
package com.sp.sdk.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.dsbridge.DWebView;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.http.PersistentCookieStore;
import com.sp.sdk.utils.Base64Util;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.ss.android.common.lib.EventUtils;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Abstract base screen: processLogic relies on the views found in findViewById and on the close
 * button wired in setListener.
 */
public abstract class WebViewActivity extends BaseActivity {
	public static final String TITLE_TEXT_TAG = "title_text";
	public static final String URL_TAG = "url";
	public static final String HEADER = "header";
	public static final String LOAD_CACHE = "load_cache";
	public static final String JAVASCRIPT_INTERFACE_TAG = "Javascript_Interface";
	public static final String WX_REFERER = "WX_REFERER";
	protected DWebView mWebView;
	private ImageView mTxtClose;
	private ProgressBar bar;
	private TextView mTitleText;
	private RelativeLayout mTitleParent;
	private String mTitle;

	/**
	 * Form body built from the header extra as key=value pairs joined by "&"; an empty value means
	 * no pair has been added yet.
	 */
	private String mPostQuest = "";
	/**
	 * Set to true just before any goBack call; onPageFinished reads it and then resets it on every
	 * finished page.
	 */
	private boolean isGoBack = false;
	/**
	 * Action string that every broadcast must carry to reach this screen's receiver.
	 */
	public static final String mJSAction = "action_js_callback_result";
	/**
	 * Created in processLogic and unregistered in onDestroy; it stays null if processLogic never
	 * ran.
	 */
	BroadcastReceiver mBroadcastReceiver;
	private String mWxReferer;
	/**
	 * Static, so it is shared by all instances and outlives any one activity; it holds whatever
	 * listener was set last.
	 */
	protected static WebViewListener mWebViewListener;

	public interface WebViewListener {
		void onFinish(int code, String msg);
	}

	/**
	 * Replaces any earlier listener; passing null stops all result callbacks.
	 */
	public static void setWebViewListener(WebViewListener listener) {
		mWebViewListener = listener;
	}

	@Override
	protected void findViewById() {
		mWebView = (DWebView) this
				.findViewById(XResourceUtil.getId(this, "game_server_webview"));
		mTxtClose = (ImageView) this.findViewById(XResourceUtil.getId(this,
				"back"));
		bar = (ProgressBar) findViewById(XResourceUtil.getId(this,
				"myProgressBar"));
		mTitleText = (TextView) findViewById(XResourceUtil.getId(this,
				"title_text"));
		mTitleParent = (RelativeLayout) findViewById(XResourceUtil.getId(this,
				"game_server_title"));
	}

	@Override
	protected void getExtraParams() {

	}

	@Override
	protected void loadViewLayout() {
		setContentView(XResourceUtil.getLayoutId(this, "sp_webview_common"));
	}

	@Override
	public void onBackPressed() {
		// The default back handling closes the screen before the listener hears code 404 with a
		// fixed message. The close icon and a "back_page" broadcast with no history both lead here
		// too.
		super.onBackPressed();
		if (mWebViewListener != null) {
			mWebViewListener.onFinish(404,"必须行实名身份认证，才能正常登录游戏。");
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null check covers a destroy that happens before processLogic created the receiver.
		if (null != mBroadcastReceiver) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
		}
	}
	/**
	 * Called for every broadcast on mJSAction, after the built-in handling. That includes a null
	 * intent and broadcasts that have already called finish().
	 */
	public abstract void onBroadcastReceiver(Intent intent);
	/**
	 * Called only when the JavaScript-interface extra is non-empty, after the settings are applied
	 * and before the first URL load.
	 */
	public abstract void setJSMethod();

	@Override
	protected void setListener() {
		mTxtClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	public void toggleHideyBar() {
		int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
		// OR-ing a flag leaves the value unchanged only when that bit is already set, so this is
		// true exactly when sticky immersive mode is on.
		boolean isImmersiveModeEnabled = ((uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == uiOptions);
		if (isImmersiveModeEnabled) {
			Log.e("TAG", "Turning immersive mode mode off. ");
		} else {
			Log.e("TAG", "Turning immersive mode mode on.");
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// XOR flips each flag on its own, and only on API levels that define it, so calling
			// twice restores the starting state.
			uiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			uiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			uiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}
		getWindow().getDecorView().setSystemUiVisibility(uiOptions);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On these two decoded URL patterns, every key goes to the default handling, so Back
		// leaves the screen instead of stepping back through web history.
		String sKeepPrefix = Base64Util.decode("aHR0cHM6Ly9tY2xpZW50LmFsaXBheS5jb20v", "");
		String sKeepPart = Base64Util.decode("aHR0cHM6Ly9hLmFwcC5xcS5jb20vby9zaW1wbGUuanNwP3BrZ25hbWU9Y29tLnRlbmNlbnQubW0jb3BlbmVk", "");
		String url = mWebView.getUrl();
		// 这些页面上返回键不在网页内后退
		if (url != null && (url.startsWith(sKeepPrefix) || url.contains(sKeepPart))) {
			return super.onKeyDown(keyCode, event);
		}
		// Only Back with history is consumed; isGoBack keeps the page reached this way from
		// re-saving cookies.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			isGoBack = true;
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Returns true if url contains "platformapi/startapp". On API levels above M, both words
	 * anywhere in url are enough, so "platformapi?x=startapp" matches only there. url must not be
	 * null.
	 */
	public boolean parseScheme(String url) {
		if(url.contains("platformapi/startapp")){
			return true;
		} else if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M && (url.contains("platformapi") && url.contains("startapp"))) {
			return true;
		}
		return false;
	}
	@SuppressLint("JavascriptInterface")
	@Override
	protected void processLogic() {
		mTitle = getIntent().getStringExtra(TITLE_TEXT_TAG);
		if (TextUtils.isEmpty(mTitle)) {
			mTitleParent.setVisibility(View.GONE);
		} else {
			mTitleParent.setVisibility(View.VISIBLE);
		}
		// Starting Referer value from the SDK config; a "wx_referer" broadcast can replace it
		// later.
		mWxReferer = (String) MainSDK.getSdkBaseConfig().get(WX_REFERER);
		String headerJson = getIntent().getStringExtra(HEADER);
		try {
			// A null or malformed header extra throws here and is caught, leaving mPostQuest empty
			// or partly built.
			JSONObject jHeader = new JSONObject(headerJson);
			Iterator iterator = jHeader.keys();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				String value = jHeader.getString(key);
				// Only values are URL-encoded, keys are not. For example, {"a":"x y","b":"1"}
				// gives "a=x+y&b=1", in the order the keys are iterated.
				value = URLEncoder.encode(value, "UTF-8");
				if (TextUtils.isEmpty(mPostQuest)) {
					mPostQuest = key + "=" + value;
				} else {
					mPostQuest += "&" + key + "=" + value;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mTitleText.setText(mTitle);
		String url = getIntent().getStringExtra(URL_TAG);
		String javascript_interface = getIntent().getStringExtra(
				JAVASCRIPT_INTERFACE_TAG);
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent != null) {
					String type = intent.getStringExtra("type");
					if ("idcard_verify".equals(type)) {
						// Status defaults to 1 when the sender omits it; the listener gets the
						// code before the screen closes.
						int code = intent.getIntExtra("status", 1);
						String msg = intent.getStringExtra("msg");
						if (mWebViewListener != null) {
							mWebViewListener.onFinish(code, msg);
						}
						finish();
					} else if ("close_page".equals(type)) {
						finish();
					} else if ("tea_agent".equals(type)) {
						// 不处理
					} else if ("tea_agent_register".equals(type)) {
						String eventName = intent.getStringExtra("regist_type");
						boolean is_success = intent.getBooleanExtra(
								"is_success", false);
						EventUtils.setRegister(eventName, is_success);
					} else if ("back_page".equals(type)) {
						// Same rule as the hardware Back key: step back in web history if
						// possible, otherwise close through onBackPressed.
						if (mWebView.canGoBack()) {
							isGoBack = true;
							mWebView.goBack();
						} else {
							onBackPressed();
						}
					} else if ("h5_result".equals(type)) {
						final String methodName = intent
								.getStringExtra("methodName");
						final String resultStr = intent
								.getStringExtra("resultStr");
						// The call is queued on the view's thread. JSONObject.quote turns the
						// result into a JavaScript string literal, so methodName "cb" with result
						// a"b runs javascript:cb("a\"b"). A null result becomes the text "null".
						mWebView.post(new Runnable() {
							@Override
							public void run() {
								String webclickCmd = "javascript:" + methodName
										+ "(" + JSONObject.quote(String.valueOf(resultStr)) + ")";
								mWebView.loadUrl(webclickCmd);
							}
						});
					} else if ("wx_referer".equals(type)) {
						mWxReferer = intent.getStringExtra("referer");
					} else if ("syncCookies".equals(type)){
						// With inputType 0, the web cookies for the current host are first copied
						// into OkHttp. In every case, OkHttp's cookies are then written back to
						// the web store for that host. The default value 1 skips the first step.
						int inputType = intent.getIntExtra("inputType", 1);
						String url = mWebView.getUrl();
						String host = CommonUtil.getHost(url);
						if(inputType == 0) {
							CookieManager cookieManager = CookieManager.getInstance();
							String cookie = cookieManager.getCookie(host);
							String[] cookies = TextUtils.isEmpty(cookie) ? new String[0] : cookie.split(";");
							for(int i = 0, len = cookies.length; i < len; i++){
								cookies[i] = cookies[i].trim();
							}
							OkHttp.setCookie(cookies);
						}
						String[] cookie = OkHttp.getCookie();
						OkHttp.synchronousWebCookies(mContext, host, cookie, true);
					}

				}
				// Runs after the branches above even when the intent is null or finish() was
				// already requested.
				onBroadcastReceiver(intent);
			}
		};
		// Registered only after the receiver exists; onDestroy removes it.
		LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, new IntentFilter(mJSAction));
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true); // 支持js
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportZoom(true); // 支持缩放
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(true); // 设置可以访问文件
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportMultipleWindows(true);
		webSettings.setBlockNetworkImage(false);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setDatabaseEnabled(true);
		boolean isLoadCache = getIntent().getBooleanExtra(LOAD_CACHE, false);

		// The default cache mode is used only when the extra asks for it; otherwise every load
		// skips the cache.
		if(isLoadCache){
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		}else{
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 关闭webview中缓存
		}

		mWebView.setVerticalScrollBarEnabled(true);
		mWebView.setHorizontalScrollBarEnabled(true);
		mWebView.setBackgroundColor(Color.TRANSPARENT);

		if (!TextUtils.isEmpty(javascript_interface)) {
			setJSMethod();
		}
		// 超过一天清理一次缓存
		long lastLogTime = (Long) XPreferenceUtil.getPreference(this, "logTime", 0L);
		long currentTime = System.currentTimeMillis();
		if (currentTime - lastLogTime > 24 * 60 * 60 * 1000) {
			mWebView.clearCache(true);
			XPreferenceUtil.savePreference(this, "logTime",
					System.currentTimeMillis());
		}
		// With no header extra the page is fetched by GET; otherwise mPostQuest is sent as the
		// POST body, even if parsing left it empty.
		if (TextUtils.isEmpty(headerJson)) {
			mWebView.loadUrl(url);
		} else {
			try {
				mWebView.postUrl(url, mPostQuest.getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		mWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
					String mimeType, long contentLength) {
				// Any download is handed to an external viewer for its URL, and this screen then
				// closes.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				Uri contentUrl = Uri.parse(url);
				intent.setData(contentUrl);
				startActivity(intent);
				finish();
			}
		});

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Each cookie pair from the finished page is trimmed and stored under that page's
				// host, but not when the page was reached by going back.
				if (!isGoBack) {
					CookieManager cookieManager = CookieManager.getInstance();
					String cookieSting = cookieManager.getCookie(url);
					if (!TextUtils.isEmpty(cookieSting)) {
						String[] cookies = cookieSting.split(";");
						PersistentCookieStore persistentCookieStore = new PersistentCookieStore(
								mContext);
						for (int i = 0, len = cookies.length; i < len; i++) {
							cookies[i] = cookies[i].trim();
							persistentCookieStore.add(
									CommonUtil.getHost(url), OkHttp.cookieBuild(url,
									cookies[i]));
						}
					}
				}
				isGoBack = false;
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler sslErrorHandler,
					SslError sslError) {
				// Cancelling aborts the load of the page that raised the SSL error.
				sslErrorHandler.cancel();
				super.onReceivedSslError(view, sslErrorHandler, sslError);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// These patterns are decoded again on every navigation and then matched in order:
				// app prefix, referer part, close parts, and second app part.
				String sAppPrefix = "d2VpeGluOi8vd2FwL3BheT8=";
				sAppPrefix = Base64Util.decode(sAppPrefix, "");
				String sRefererPart = "d3gudGVucGF5LmNvbQ==";
				sRefererPart = Base64Util.decode(sRefererPart, "");
				String sAppPart = "YWxpcGF5czovL3BsYXRmb3JtYXBp";
				sAppPart = Base64Util.decode(sAppPart, "");
				String sClosePart1 = "b3JkZXIvbm90aWZ5";
				sClosePart1 = Base64Util.decode(sClosePart1, "");
				String sClosePart2 = "b3JkZXIvY2FsbGJhY2s=";
				sClosePart2 = Base64Util.decode(sClosePart2, "");
				Base64Util.decode("aHR0cHM6Ly93eHoubXlhcHAuY29t", "");
				String sClosePart3 = "dG1hc3Q6Ly9hcHBkZXRhaWxz";
				sClosePart3 = Base64Util.decode(sClosePart3, "");
				// Marks a payment as started and opens the link in an outside app, then closes
				// this screen after 3 s unless it is already finishing.
				if (url.startsWith(sAppPrefix)) {
					MasterAPI.getInstance().setIsPay(true);
					try {
						Intent weChatIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						startActivity(weChatIntent);
						new CountDownTimer(3000, 3000) {

							@Override
							public void onTick(long millisUntilFinished) {

							}

							@Override
							public void onFinish() {
								if (!isFinishing()) {
									WebViewActivity.this.finish();
								}
							}
						}.start();
						return true;
					} catch (Exception e) {
						e.printStackTrace();
						final MainDialog dialog = new MainDialog(WebViewActivity.this);
						dialog.setCancelIsGone(true);// 取消按钮是否显示
						dialog.setTipText(getString(XResourceUtil.getStringId(WebViewActivity.this,"please_install_wechat_sp")));
						dialog.setCancelText("取消支付");
						dialog.setOtherText("取消支付");
						dialog.setConfimText("联系客服");

						dialog.setConfimText(getString(XResourceUtil
								.getStringId(WebViewActivity.this, "sp_btn_assign")));
						dialog.setOnCancelListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								WebViewActivity.this.finish();
							}
						});
						dialog.setOnOhterListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								WebViewActivity.this.finish();
							}
						});
						dialog.setOnConfirmListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								mWebView.post(new Runnable() {
									@Override
									public void run() {
										String fallbackUrl = "aHR0cHM6Ly9hLmFwcC5xcS5jb20vby9zaW1wbGUuanNwP3BrZ25hbWU9Y29tLnRlbmNlbnQubW0jb3BlbmVk";
										fallbackUrl = Base64Util.decode(fallbackUrl,
												"");
										mWebView.loadUrl(fallbackUrl);
									}
								});
							}
						});
						dialog.setCancelable(true);
						dialog.show();
					}
				}else if (url.contains(sRefererPart)) {
					// The page is reloaded with the current Referer header and marked as a
					// payment.
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("Referer", mWxReferer);
					view.loadUrl(url, headers);
					MasterAPI.getInstance().setIsPay(true);
					return true;
				} else if (url.contains(sClosePart1)
						|| url.contains(sClosePart2)
						|| url.contains(sClosePart3)) {
					// URLs containing any of the three decoded close patterns end the screen
					// instead of loading.
					WebViewActivity.this.finish();
					return true;
				} else if (url.contains(sAppPart)) {
					MasterAPI.getInstance().setIsPay(true);
					try {
						Intent weChatIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						startActivity(weChatIntent);
						// Same handoff as the first app branch, but the screen waits 7 s before
						// closing; a failed launch falls through to the default handling below.
						new CountDownTimer(7000, 7000) {

							@Override
							public void onTick(long millisUntilFinished) {

							}

							@Override
							public void onFinish() {
								if (!isFinishing()) {
									WebViewActivity.this.finish();
								}
							}
						}.start();
						return true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else{
					// When the title extra matches either of these string resources, links are
					// loaded with the Referer header. Every other link loads in this same view,
					// and navigation is always consumed.
					if(mContext.getString(
							XResourceUtil.getStringId(mContext,
									"sp_title_vouchers")).equals(mTitle)
							|| mContext.getString(
							XResourceUtil.getStringId(mContext,
							"pay")).equals(mTitle)){
						Map<String, String> headers = new HashMap<String, String>();
						headers.put("Referer", mWxReferer);
						view.loadUrl(url, headers);
						return true;
					}
					view.loadUrl(url);
					return true;
				}
				// Reached only when one of the two outside-app launches threw an exception.
				return super.shouldOverrideUrlLoading(view, url);
			}
		});

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// The bar is hidden only at exactly 100; any lower value shows it and updates its
				// progress.
				if (progress == 100) {
					bar.setVisibility(View.GONE);
				} else {
					bar.setVisibility(View.VISIBLE);
					bar.setProgress(progress);
				}
				super.onProgressChanged(view, progress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// The page's own title fills the bar only when no title extra was given.
				if(TextUtils.isEmpty(mTitle)) {
					mTitleText.setText(title);
				}
			}
		});
	}
}
