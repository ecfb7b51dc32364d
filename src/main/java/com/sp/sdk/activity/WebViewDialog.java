/*
 * Shows a full-screen dialog that hosts a bridge-enabled web view and loads the Bundle's URL,
 * either as a plain GET or as a form-encoded POST built from the Bundle's JSON header. onCreate
 * registers a local broadcast receiver on mJSAction, and dismiss unregisters it. Page-side code
 * uses that receiver to close the dialog, go back, run JavaScript callbacks, sync cookies with the
 * HTTP client and deliver file-picker results. The web view client sends payment-related URLs to
 * external activities or reloads them with a Referer header, and stores page cookies after each
 * forward navigation. Subclasses supply the JavaScript bridge and see every broadcast after the
 * built-in handling.
 */
package com.sp.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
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
import com.sp.sdk.view.BaseDialog;
import com.ss.android.common.lib.EventUtils;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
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
 * Subclasses must implement setJSMethod and onBroadcastReceiver. onCreate uses the title views as
 * soon as super.onCreate returns, so they must already be bound by then.
 */
public abstract class WebViewDialog extends BaseDialog {
	public static final String HEADER = "header";
	public static final String TITLE_TEXT_TAG = "title_text";
	public static final String URL_TAG = "url";
	public static final String LOAD_CACHE = "load_cache";
	// 支付参照
	public static final String WX_REFERER = "WX_REFERER";
	/**
	 * Set just before a history step back so that onPageFinished skips cookie capture for that
	 * page. It is cleared after every finished page, so only one page is skipped.
	 */
	private boolean isGoBack = false;
	/**
	 * Static, so the most recent setWebViewListener call applies to every dialog instance. It
	 * receives onFinish from the id-verify broadcast and from back presses.
	 */
	protected static WebViewActivity.WebViewListener mWebViewListener;
	protected Context mContext;
	// webview界面
	protected DWebView mWebView;
	// 退出按钮
	private ImageView mTxtClose;
	public static final String JAVASCRIPT_INTERFACE_TAG = "Javascript_Interface";
	/**
	 * The only intent action the receiver is registered for. Senders put their command in the
	 * "type" extra.
	 */
	public static final String mJSAction = "action_js_callback_result";
	private String mTitle;
	private TextView mTitleText;
	protected Bundle mBundle;
	// 支付参照
	private String mWxReferer;
	// 进度条
	private ProgressBar bar;
	private RelativeLayout mTitleParent;

	public WebViewDialog(Context context, Bundle bundle) {
		super(context, true);
		this.mContext = context;
		this.mBundle = bundle;
	}

	/**
	 * Reads the title, header, URL and interface flag from mBundle, configures the web view and
	 * its clients, and starts the first load last.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 标题
		mTitle = mBundle.getString(TITLE_TEXT_TAG);
		// With no title the title bar is hidden. The text can still be filled later by
		// onReceivedTitle.
		if (TextUtils.isEmpty(mTitle)) {
			mTitleParent.setVisibility(View.GONE);
		} else {
			mTitleParent.setVisibility(View.VISIBLE);
		}
		// 获取referer
		mWxReferer = (String) MainSDK.getSdkBaseConfig().get(WX_REFERER);
		// Turns a JSON object into a form body. For example, {"a":"1 2","b":"x"} becomes
		// "a=1+2&b=x", because URLEncoder writes a space as '+'. Pairs follow the JSONObject's key
		// order, and a null or malformed header is caught below and leaves mPostQuest empty.
		String headerJson = mBundle.getString(HEADER);
		String key = null;
		try {
			JSONObject json = new JSONObject(headerJson);
			Iterator<String> iterator = json.keys();
			while (iterator.hasNext()) {
				key = iterator.next();
				String value = URLEncoder.encode(json.getString(key), "UTF-8");
				// mPostQuest starts as "", so the first pair has no leading '&'.
				if (TextUtils.isEmpty(mPostQuest)) {
					mPostQuest = key + "=" + value;
				} else {
					mPostQuest = mPostQuest + "&" + key + "=" + value;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mTitleText.setText(mTitle);
		String url = mBundle.getString(URL_TAG);
		String javascriptInterface = mBundle.getString(JAVASCRIPT_INTERFACE_TAG);
		// 注册用户实名认证回调结果
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent != null) {
					String type = intent.getStringExtra("type");
					if ("idcard_verify".equals(type)) {
						// A missing status is reported as 1. The dialog closes after the listener
						// is told.
						int status = intent.getIntExtra("status", 1);
						String msg = intent.getStringExtra("msg");
						if (mWebViewListener != null) {
							mWebViewListener.onFinish(status, msg);
						}
						dismiss();
					} else if ("close_page".equals(type)) {
						dismiss();
					} else if ("tea_agent".equals(type)) {
					} else if ("tea_agent_register".equals(type)) {
						EventUtils.setRegister(intent.getStringExtra("regist_type"), 
								intent.getBooleanExtra("is_success", false));
					} else if ("back_page".equals(type)) {
						// Mirrors the back-key handling: step back in history when possible,
						// otherwise behave like a back press, which also notifies the listener.
						if (mWebView.canGoBack()) {
							isGoBack = true;
							mWebView.goBack();
						} else {
							onBackPressed();
						}
					} else if ("h5_result".equals(type)) {
						final String methodName = intent.getStringExtra("methodName");
						final String resultStr = intent.getStringExtra("resultStr");
						// Posted so that loadUrl runs on the web view's thread. JSONObject.quote
						// escapes the result: methodName "cb" with result a"b yields
						// javascript:cb("a\"b"), and a null result is sent as the string "null".
						mWebView.post(new Runnable() {
							@Override
							public void run() {
								final String call = "javascript:" + methodName + "(" + JSONObject.quote(String.valueOf(resultStr)) + ")";
								mWebView.loadUrl(call);
							}
						});
					} else if ("wx_referer".equals(type)) {
						mWxReferer = intent.getStringExtra("referer");
					} else if ("syncCookies".equals(type)) {
						// inputType 0 first replaces the HTTP client's cookies with the web view's
						// cookies for the current host. Every value then pushes the client's
						// cookies back into the web view, so the default of 1 syncs in that
						// direction only.
						int inputType = intent.getIntExtra("inputType", 1);
						String host = CommonUtil.getHost(mWebView.getUrl());
						if (inputType == 0) {
							String cookieString = CookieManager.getInstance().getCookie(host);
							// An empty cookie string gives an empty array rather than one blank
							// entry.
							String[] cookieArray = TextUtils.isEmpty(cookieString) ? new String[0] : cookieString.split(";");
							for (int j = 0; j < cookieArray.length; j++) {
								cookieArray[j] = cookieArray[j].trim();
							}
							OkHttp.setCookie(cookieArray);
						}
						String[] cookieStr = OkHttp.getCookie();
						OkHttp.synchronousWebCookies(mContext, host, cookieStr, true);
					} else if ("file_select".equals(type)) {
						int resultCode = intent.getIntExtra("resultCode", 0);
						if (resultCode == Activity.RESULT_OK) {
							Intent results = intent.getParcelableExtra("data");
							if (results != null) {
								// A pending single-Uri callback takes precedence over the
								// multi-Uri one. Each callback is nulled after use, so it fires at
								// most once.
								if (mFileUploadCallbackFirst != null) {
									mFileUploadCallbackFirst.onReceiveValue(results.getData());
									mFileUploadCallbackFirst = null;
								} else if (mFileUploadCallbackSecond != null) {
									Uri[] dataUris = null;
									try {
										// A single picked file arrives as the data string. A
										// multi-selection arrives as clip data, read item by item.
										// If neither is present, or reading throws, the callback
										// receives null.
										if (results.getDataString() != null) {
											dataUris = new Uri[] { Uri.parse(results.getDataString()) };
										} else {
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
												if (results.getClipData() != null) {
													final int numSelectedFiles = results.getClipData().getItemCount();
													dataUris = new Uri[numSelectedFiles];
													for (int i = 0; i < numSelectedFiles; i++) {
														dataUris[i] = results.getClipData().getItemAt(i).getUri();
													}
												}
											}
										}
									} catch (Exception e) {
									}
									mFileUploadCallbackSecond.onReceiveValue(dataUris);
									mFileUploadCallbackSecond = null;
								}
							}
						} else {
							// On a cancelled or failed pick, the pending callback is answered with
							// null so the page is not left waiting.
							if (mFileUploadCallbackFirst != null) {
								mFileUploadCallbackFirst.onReceiveValue(null);
								mFileUploadCallbackFirst = null;
							} else if (mFileUploadCallbackSecond != null) {
								mFileUploadCallbackSecond.onReceiveValue(null);
								mFileUploadCallbackSecond = null;
							}
						}
					}
				}
				onBroadcastReceiver(intent);
			}
		};
		// Registered with the local broadcast manager, so only broadcasts sent inside this app
		// reach it.
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver, new IntentFilter(mJSAction));
		// 设置webview属性
		WebSettings webSetting = mWebView.getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setLoadWithOverviewMode(true);
		webSetting.setSupportZoom(true);
		// 支持Dom Storage
		webSetting.setDomStorageEnabled(true);
		// 允许访问文件
		webSetting.setAllowFileAccess(true);
		// 自适应屏幕
		webSetting.setUseWideViewPort(true);
		webSetting.setSupportMultipleWindows(true);
		webSetting.setBlockNetworkImage(false);
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		// 缓存
		webSetting.setAppCacheEnabled(true);
		webSetting.setDatabaseEnabled(true);
		// LOAD_CACHE true allows normal cache use. Otherwise every load goes to the network.
		if (mBundle.getBoolean(LOAD_CACHE, false)) {
			webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		}
		mWebView.setVerticalScrollBarEnabled(true);
		mWebView.setHorizontalScrollBarEnabled(true);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		if (!TextUtils.isEmpty(javascriptInterface)) {
			setJSMethod();
		}
		// 获取时间戳
		Long lastLogTime = (Long) XPreferenceUtil.getPreference(mContext, "logTime", 0L);
		long elapsed = System.currentTimeMillis() - lastLogTime;
		// 大于一天时间，删除缓存
		if (elapsed > 86400000L) {
			mWebView.clearCache(true);
			XPreferenceUtil.savePreference(mContext, "logTime", System.currentTimeMillis());
		}
		// Any download is handed to an external activity for the URL, and the dialog then closes.
		mWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setData(Uri.parse(url));
				mContext.startActivity(intent);
				dismiss();
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onLoadResource(WebView webView, String url) {
				super.onLoadResource(webView, url);
			}

			@Override
			public void onPageFinished(WebView webView, String url) {
				if (!isGoBack) {
					String cookie = CookieManager.getInstance().getCookie(url);
					if (!TextUtils.isEmpty(cookie)) {
						String[] cookies = cookie.split(";");
						PersistentCookieStore store = new PersistentCookieStore(mContext);
						for (int j = 0; j < cookies.length; j++) {
							cookies[j] = cookies[j].trim();
							String host = CommonUtil.getHost(url);
							store.add(host, OkHttp.cookieBuild(url, cookies[j]));
						}
					}
				}
				isGoBack = false;
				super.onPageFinished(webView, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any certificate error stops the load, with no prompt and no way to proceed.
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				final String launchMarker = Base64Util.decode("YWxpcGF5czovL3BsYXRmb3JtYXBp", "");
				String launchPrefix = Base64Util.decode("d2VpeGluOi8vd2FwL3BheT8=", "");
				String refererMarker = Base64Util.decode("d3gudGVucGF5LmNvbQ==", "");
				String unusedUrl = Base64Util.decode("aHR0cHM6Ly93eHoubXlhcHAuY29t", "");
				String closeMarkerA = Base64Util.decode("b3JkZXIvbm90aWZ5", "");
				String closeMarkerB = Base64Util.decode("b3JkZXIvY2FsbGJhY2s=", "");
				String closeMarkerC = Base64Util.decode("dG1hc3Q6Ly9hcHBkZXRhaWxz", "");
				// Marks a payment as in progress, opens the URL in an external activity, and
				// closes the dialog 3 seconds later. If no activity can open it, a prompt is shown
				// instead.
				if (url.startsWith(launchPrefix)) {
					MasterAPI.getInstance().setIsPay(true);
					try {
						final Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						mContext.startActivity(viewIntent);
						CountDownTimer timer = new CountDownTimer(3000, 3000) {
							@Override
							public void onTick(long millisUntilFinished) {
							}
							@Override
							public void onFinish() {
								dismiss();
							}
						};
						timer.start();
						return true;
					} catch (Exception e) {
						e.printStackTrace();
						final MainDialog dialog = new MainDialog(mContext);
						dialog.setCancelIsGone(true);
						dialog.setTipText(mContext.getString(XResourceUtil.getStringId(mContext, "please_install_wechat_sp")));
						dialog.setCancelText("取消支付");
						dialog.setOtherText("取消支付");
						dialog.setConfimText("联系客服");
						dialog.setConfimText(mContext.getString(XResourceUtil.getStringId(mContext, "sp_btn_assign")));
						// Both the cancel and the other button close the prompt and this dialog.
						dialog.setOnCancelListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								dismiss();
							}
						});
						dialog.setOnOhterListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								dismiss();
							}
						});
						// Confirm closes only the prompt and loads the decoded fallback page in
						// this web view.
						dialog.setOnConfirmListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								mWebView.post(new Runnable() {
									@Override
									public void run() {
										String fallbackUrl = Base64Util.decode("aHR0cHM6Ly9hLmFwcC5xcS5jb20vby9zaW1wbGUuanNwP3BrZ25hbWU9Y29tLnRlbmNlbnQubW0jb3BlbmVk", "");
										mWebView.loadUrl(fallbackUrl);
									}
								});
							}
						});
						dialog.setCancelable(true);
						dialog.show();
					}
				} else if (url.contains(refererMarker)) {
					Map<String, String> map = new HashMap<>();
					map.put("Referer", mWxReferer);
					webView.loadUrl(url, map);
					MasterAPI.getInstance().setIsPay(true);
					return true;
				} else if (url.contains(closeMarkerA) || url.contains(closeMarkerB) || url.contains(closeMarkerC)) {
					dismiss();
					return true;
				} else if (url.contains(launchMarker)) {
					MasterAPI.getInstance().setIsPay(true);
					try {
						final Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						mContext.startActivity(viewIntent);
						CountDownTimer timer = new CountDownTimer(7000, 7000) {
							@Override
							public void onTick(long millisUntilFinished) {
							}
							@Override
							public void onFinish() {
								dismiss();
							}
						};
						timer.start();
						return true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Pages whose title matches the pay or vouchers string resource also send the
					// Referer header. All other URLs load in place.
					if (mContext.getString(XResourceUtil.getStringId(mContext, "sp_title_vouchers")).equals(mTitle) || mContext.getString(XResourceUtil.getStringId(mContext, "pay")).equals(mTitle)) {
						Map<String, String> map = new HashMap<>();
						map.put("Referer", mWxReferer);
						webView.loadUrl(url, map);
						return true;
					} else {
						webView.loadUrl(url);
						return true;
					}
				}
				return super.shouldOverrideUrlLoading(webView, url);
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar is hidden once progress reaches 100 and shown with the current value
				// otherwise.
				if (newProgress == 100) {
					bar.setVisibility(View.GONE);
				} else {
					bar.setVisibility(View.VISIBLE);
					bar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// The page title is used only when the Bundle supplied none.
				if (TextUtils.isEmpty(mTitle)) {
					mTitleText.setText(title);
				}
			}

			// android 5.0以上通过
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					boolean allowMultiple = (fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE);
					openFileInput(null, filePathCallback, allowMultiple);
					return true;
				}
				return false;
			}

			// These overloads take a single-Uri callback, and all of them end in openFileInput.
			// acceptType and capture are not used, so the picker always filters on
			// mUploadableFileTypes.
			public void openFileChooser(ValueCallback<Uri> callback) {
				openFileChooser(callback, null);
			}

			public void openFileChooser(ValueCallback<Uri> callback, String acceptType) {
				openFileChooser(callback, acceptType, null);
			}

			public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
				openFileInput(callback, null, false);
			}
		});
		// A header in the Bundle switches the first load to a POST of the encoded pairs. Otherwise
		// the URL is loaded with GET.
		if (TextUtils.isEmpty(headerJson)) {
			mWebView.loadUrl(url);
		} else {
			try {
				mWebView.postUrl(url, mPostQuest.getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		String skipPrefix = Base64Util.decode("aHR0cHM6Ly9tY2xpZW50LmFsaXBheS5jb20v", "");
		String skipMarker = Base64Util.decode("aHR0cHM6Ly9hLmFwcC5xcS5jb20vby9zaW1wbGUuanNwP3BrZ25hbWU9Y29tLnRlbmNlbnQubW0jb3BlbmVk", "");
		String url = mWebView.getUrl();
		if (url != null && (url.startsWith(skipPrefix) || url.contains(skipMarker))) {
			return super.onKeyDown(keyCode, event);
		} else if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			isGoBack = true;
			mWebView.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void loadLayout() {
		setContentView("sp_webview_dialog");
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void findViewById() {
		mWebView = (DWebView) findViewById(XResourceUtil.getId(mContext, "game_server_webview"));
		mTxtClose = (ImageView) findViewById(XResourceUtil.getId(mContext, "back"));
		bar = (ProgressBar) findViewById(XResourceUtil.getId(mContext, "myProgressBar"));
		mTitleText = (TextView) findViewById(XResourceUtil.getId(mContext, "title_text"));
		mTitleParent = (RelativeLayout) findViewById(XResourceUtil.getId(mContext, "game_server_title"));
	}

	@Override
	protected void setListener() {
		// 退出事件监听
		mTxtClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (mWebViewListener != null) {
			mWebViewListener.onFinish(404, "必须行实名身份认证，才能正常登录游戏。");
		}
	}

	/**
	 * Must be called before the dialog needs to report. The listener is shared by all instances.
	 */
	public static void setWebViewListener(WebViewActivity.WebViewListener listener) {
		mWebViewListener = listener;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void processLogic() {
	}

	private BroadcastReceiver mBroadcastReceiver;

	@Override
	public void dismiss() {
		super.dismiss();
		if (mBroadcastReceiver != null) {
			try {
				LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);
			} catch (IllegalArgumentException e){
				e.printStackTrace();
			}
		}
	}

	public abstract void setJSMethod();

	public abstract void onBroadcastReceiver(Intent intent);

	/**
	 * Pending single-Uri upload callback, answered by the receiver's file_select branch.
	 */
	protected ValueCallback<Uri> mFileUploadCallbackFirst;
	// 以上5.0
	protected ValueCallback<Uri[]> mFileUploadCallbackSecond;
	/**
	 * MIME filter passed to the picker intent. A subclass can change it before a chooser opens.
	 */
	protected String mUploadableFileTypes = "image/*";
	/**
	 * Request code for the picker. Its result is expected back as a file_select broadcast carrying
	 * resultCode and data extras.
	 */
	public static final int REQUEST_CODE_FILE_PICKER = 51426;
	/**
	 * Form body built in onCreate and sent only when a header was given.
	 */
	private String mPostQuest = "";

	@SuppressLint("NewApi")
	protected void openFileInput(ValueCallback<Uri> fileUploadCallbackFirst,
								 ValueCallback<Uri[]> fileUploadCallbackSecond, boolean allowMultiple) {
		if (mFileUploadCallbackFirst != null) {
			mFileUploadCallbackFirst.onReceiveValue(null);
		}
		mFileUploadCallbackFirst = fileUploadCallbackFirst;
		if (mFileUploadCallbackSecond != null) {
			mFileUploadCallbackSecond.onReceiveValue(null);
		}
		mFileUploadCallbackSecond = fileUploadCallbackSecond;
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		if (allowMultiple) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
			}
		}
		i.setType(mUploadableFileTypes);
		((Activity) mContext).startActivityForResult(Intent.createChooser(i, "选择文件"), REQUEST_CODE_FILE_PICKER);
	}

}
