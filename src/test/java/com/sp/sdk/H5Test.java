/*
 * Drives the SDK's H5 login page under Robolectric. openLoginPage makes the device report an
 * installed WebView package and sets the backend's native flag to 0, so that the game's login
 * opens an SPWebViewDialog. The tests then act as the page's script by calling Phone.js with a
 * method name and JSON. They read the bridge's reply from the last javascript: URL that the shadow
 * WebView loaded, and argument turns the quoted string back into text. The calls counter and the
 * page and result fields are shared by every helper within one test. The tests cover login,
 * account actions, cancelling, cookie sharing between OkHttp's store and CookieManager, quoting,
 * the real-name result and the same bridge inside SPWebviewActivity.
 */
package com.sp.sdk;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.sp.device.Phone;
import com.sp.h5_game.SPChannelAPI;
import com.sp.sdk.activity.SPWebViewDialog;
import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.activity.WebViewDialog;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.SPGameController;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.http.PersistentCookieStore;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.logic.JSMethod;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.FileManagerUtils;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.tencent.smtt.sdk.CookieManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import okhttp3.HttpUrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class H5Test extends SdkTestBase {
    /**
     * The answer handed to the game's login callback; it is null until that callback runs, and a
     * test sets it back to null before reopening the page when it must see a fresh answer.
     */
    private LoginResult result;
    /**
     * The dialog opened by the latest openLoginPage; web() looks up the WebView inside it.
     */
    private Dialog page;
    /**
     * Only grows within a test, so each ask gets its own callback name (cb1, cb2, ...) and waits
     * for its own reply instead of an earlier one.
     */
    private int calls;

    /** A phone whose WebView supports H5, with the backend's config native=0; the game's login opens the H5 login page. */
    private void openLoginPage() {
        // Only the first call in a test sets up the device and starts the game; later calls, after
        // a cancel or a dismiss, just log in again because activity is already set.
        if (activity == null) {
            // Registers a WebView package with the shadow package manager so that the phone counts
            // as having one.
            PackageInfo webview = new PackageInfo();
            webview.packageName = "com.google.android.webview";
            shadowOf(app.getPackageManager()).installPackage(webview);
            // The backend's native=0 has to be set before startGame so that init reads it; the
            // assert below checks that MasterAPI took it up.
            backend.setConfig("native", "0");
            startGame(new SPChannelAPI());
            assertEquals(0, MasterAPI.getInstance().getNativeStatus());
        }
        // Each login stores its answer in result; the page it opens is the newest dialog that
        // Robolectric recorded.
        SPGameController.getInstance().login(r -> result = r);
        page = ShadowDialog.getLatestDialog();
        assertTrue(page instanceof SPWebViewDialog);
    }

    private WebView web() {
        // The layout holds the com.tencent.smtt WebView wrapper; getView gives the
        // android.webkit.WebView underneath, which is the view shadowOf can inspect for loaded
        // URLs and JS interfaces.
        return (WebView) ((com.tencent.smtt.sdk.WebView) view(page, "game_server_webview")).getView();
    }

    /** What the page's script does: spsdk.<method>(json) with a callback name; returns the answer it gets. */
    private String ask(String method, String json) throws Exception {
        // For example, the third ask in a test uses callback cb3.
        String callback = "cb" + (++calls);
        // method_name tells the bridge which JS function to call back, and it is added to whatever
        // JSON the caller passes.
        Phone.js(method, new JSONObject(json).put("method_name", callback).toString());
        // Waits until the last load is a call to this callback with a string argument, such as
        // javascript:cb3("..."); String.valueOf keeps a null URL from failing before anything has
        // loaded.
        settle(() -> String.valueOf(shadowOf(web()).getLastLoadedUrl()).startsWith("javascript:" + callback + "(\""));
        return argument(shadowOf(web()).getLastLoadedUrl());
    }

    /** The string the page's callback is called with (a JS string literal in the javascript: call). */
    private static String argument(String call) throws Exception {
        // Takes the text between the first '(' and the final character, which is the closing ')',
        // and parses it as a one-element JSON array, so JSON string escapes are undone; for
        // example, javascript:cb1("a\"b") gives a"b.
        return new JSONArray("[" + call.substring(call.indexOf('(') + 1, call.length() - 1) + "]").getString(0);
    }

    private void loginOnPage(String name) throws Exception {
        // The account must exist on the backend before the page's login asks for it.
        backend.addAccount(name, "pass123", null);
        ask("login", "{\"username\":\"" + name + "\",\"password\":\"pass123\"}");
        // The page's answer arrives before the game's callback, so the helper waits for result as
        // well.
        settle(() -> result != null);
    }

    private static int status(String answer) throws Exception {
        // In these tests status 0 comes with success and 1 with a refusal such as a repeated
        // registration.
        return new JSONObject(answer).getInt("status");
    }

    @Test
    public void anH5LoginCompletesTheGameLogin() throws Exception {
        openLoginPage();
        // Opening the page loads the H5 login URL and exposes the JSMethod bridge to scripts as
        // spsdk.
        assertEquals(Constant.LOGIN_H5, shadowOf(web()).getLastLoadedUrl());
        assertTrue(shadowOf(web()).getJavascriptInterface("spsdk") instanceof JSMethod);
        backend.addAccount("h5player", "pass123", null);

        // A wrong password comes back to the page with the backend's message but leaves the game's
        // result unset.
        assertEquals("密码错误", new JSONObject(ask("login", "{\"username\":\"h5player\",\"password\":\"bad\"}")).getString("msg"));
        assertEquals(null, result);
        String answer = ask("login", "{\"username\":\"h5player\",\"password\":\"pass123\"}");
        assertEquals("h5player", new JSONObject(answer).getJSONObject("user").getString("username"));
        settle(() -> result != null);
        assertEquals(1, result.getStatus());
        assertEquals("h5player", result.getUsername());
        // The H5 login also saves the account and its password in the local account store.
        assertEquals("pass123", CommonUtil.getLoginAccount("h5player").getPassword());
    }

    @Test
    public void thePageActionsReachTheStandInOrTheAccountStore() throws Exception {
        openLoginPage();
        // A successful registration shows a toast and saves a screenshot whose file name starts
        // with sp_<username>_ under IMG_FILE_PATH.
        assertEquals(0, status(ask("register", "{\"username\":\"h5new\",\"password\":\"pw1234\"}")));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("注册成功！帐号信息截图已保存到相册中"));
        assertTrue(new File(FileManagerUtils.IMG_FILE_PATH).list()[0].startsWith("sp_h5new_"));
        // Registering the same name a second time is refused with status 1.
        assertEquals(1, status(ask("register", "{\"username\":\"h5new\",\"password\":\"pw1234\"}")));
        // quickRegister answers with a generated username, which getAccount then lists among the
        // saved accounts.
        String quick = new JSONObject(ask("quickRegister", "{}")).getString("username");
        assertTrue(ask("getAccount", "{}").contains(quick));

        assertEquals(0, status(ask("getCode", "{\"phone\":\"13900000001\"}")));
        // The backend records the code it sent to each phone, so the test can use it as the
        // captcha.
        ask("phoneLogin", "{\"username\":\"13900000001\",\"captcha\":\"" + backend.lastCode("13900000001") + "\"}");
        settle(() -> result != null);
        assertEquals(1, result.getStatus());
        // These account actions need a logged-in player, which the phone login above provides.
        assertEquals(0, status(ask("bindingPhone", "{\"binding_phone\":\"13900000002\",\"step\":\"1\"}")));
        assertEquals(0, status(ask("bdIDCard", "{\"bd_name\":\"张三\",\"bd_idcard\":\"11010519491231002X\"}")));
        // Wrong inputs come back with the backend's error text in msg.
        assertEquals("原密码错误", new JSONObject(ask("modifyPassword", "{\"old_password\":\"x\",\"password\":\"y\"}")).getString("msg"));
        assertEquals("图片验证码错误", new JSONObject(ask("getCode2", "{\"step\":\"0\",\"username\":\"h5new\",\"captcha\":\"0\"}")).getString("msg"));
        assertEquals(1, status(ask("getPassword", "{\"step\":\"2\",\"username\":\"h5new\",\"code\":\"1\",\"password\":\"n\"}")));
        // deleteAccount answers with the accounts that remain: the quick account stays and h5new
        // is gone.
        String left = ask("deleteAccount", "{\"username\":\"h5new\"}");
        assertTrue(left.contains(quick) && !left.contains("h5new"));
        // Logout leaves MasterAPI's username as the empty string.
        assertEquals("登出成功", new JSONObject(ask("logout", "{}")).getString("msg"));
        assertEquals("", MasterAPI.getInstance().getUsername());
    }

    @Test
    public void leavingTheLoginPageCancelsTheLogin() throws Exception {
        openLoginPage();
        Phone.js("close", "{}"); // the page's own close: no answer to the game
        // close only dismisses the page, so result is still null afterwards.
        settle(() -> !page.isShowing());
        assertEquals(null, result);

        // This call skips setup because activity is already set, and only calls login again.
        openLoginPage();
        // cancel both closes the page and answers the game with status 404.
        Phone.js("cancel", "{}");
        settle(() -> result != null && !page.isShowing());
        assertEquals(404, result.getStatus());
        assertEquals("用户取消登陆", result.getMsg());

        // Reset so that the wait below sees the answer to this third login and not the earlier
        // cancel.
        result = null;
        openLoginPage();
        // The back key on the dialog gives the same cancel answer as the page's cancel.
        page.onBackPressed();
        settle(() -> result != null);
        assertEquals("用户取消登陆", result.getMsg());
        assertFalse(page.isShowing());
    }

    @Test
    public void theSessionCookieIsSharedWithTheWebView() throws Exception {
        openLoginPage();
        // After the page's login, the session cookie for the backend's address is in both OkHttp's
        // persistent store and the WebView's CookieManager.
        loginOnPage("cookieman");
        String url = "http://127.0.0.1:" + backend.port() + "/";
        String session = CookieManager.getInstance().getCookie(url);
        assertTrue(session.startsWith("sp_session="));
        // The stored cookie's string carries attributes after ';', so only its name=value part is
        // compared with what CookieManager returns.
        assertEquals(session, new PersistentCookieStore(app).get(HttpUrl.get(url)).get(0).toString().split(";")[0]);
        assertEquals(0, status(ask("bdIDCard", "{\"bd_name\":\"张三\",\"bd_idcard\":\"11010519491231002X\"}"))); // sent back

        // The page is dismissed and opened again, so the cookie sync below runs against a newly
        // loaded page.
        page.dismiss();
        openLoginPage(); // a page showing a web address (under Robolectric getUrl() gives the last javascript: call too)
        CookieManager.getInstance().setCookie("127.0.0.1", "h5_flag=YWI="); // the page's own cookie (its value ends in '=')
        Phone.js("syncCookies", "{\"inputType\":0}"); // the page's cookies to OkHttp and back
        // The wait expects h5_flag in OkHttp's cookies with the exact value, including the
        // trailing '='.
        settle(() -> Arrays.asList(OkHttp.getCookie()).contains("h5_flag=YWI="));
        // The sync leaves the session cookie in CookieManager.
        assertTrue(CookieManager.getInstance().getCookie(url).contains(session));
        // Runs the page-loaded client callbacks so that the WebViewClient sees a finished load.
        shadowOf(web()).performSuccessfulPageLoadClientCallbacks();
        shadowOf(web()).setCanGoBack(true);
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // back a page
        web().loadUrl(Constant.LOGIN_H5); // the earlier page shows again
        shadowOf(web()).setCanGoBack(false);
        web().loadUrl(Constant.LOGIN_H5); // the next page finishes loading: its cookies go with OkHttp's next request
        settle(() -> OkHttp.getInstance(app).getClient().cookieJar().loadForRequest(HttpUrl.get(url)).toString().contains("h5_flag=YWI="));

        // Logging out clears the session from CookieManager (null for the URL) and from the
        // persistent store, and later account actions are refused with 请先登录.
        ask("logout", "{}");
        assertEquals(null, CookieManager.getInstance().getCookie(url));
        assertTrue(new PersistentCookieStore(app).get(HttpUrl.get(url)).isEmpty());
        assertEquals("请先登录", new JSONObject(ask("bdIDCard", "{\"bd_name\":\"张三\",\"bd_idcard\":\"11010519491231002X\"}")).getString("msg"));
        Phone.js("syncCookies", "{\"inputType\":0}"); // the page's host has no cookie now
        // The test only checks that the sync for a host with no cookie does not fail.
        settle(100);
    }

    @Test
    public void anAnswerWithAQuoteReachesThePageWhole() throws Exception {
        openLoginPage();
        // The msg contains an apostrophe, which has to survive being written into the javascript:
        // call.
        String answer = "{\"status\":-1,\"msg\":\"can't connect\"}";
        // Sends the broadcast that carries page answers, naming the callback onLogin directly
        // instead of going through ask.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("action_js_callback_result").putExtra("type", "h5_result")
                .putExtra("methodName", "onLogin").putExtra("resultStr", answer)); // as LoginModel answers the page
        settle(() -> String.valueOf(shadowOf(web()).getLastLoadedUrl()).startsWith("javascript:onLogin("));
        // An exact match after argument parses the literal back shows that the quote arrived
        // whole.
        assertEquals(answer, argument(shadowOf(web()).getLastLoadedUrl()));
    }

    @Test
    public void thePagesRealNameAnswerClosesItAndReachesTheListener() throws Exception {
        // A one-slot array lets the lambda store what the listener receives.
        final String[] finished = new String[1];
        // The listener is set on WebViewDialog itself rather than on one page, so the test clears
        // it at the end to keep it out of later tests.
        WebViewDialog.setWebViewListener((code, msg) -> finished[0] = code + " " + msg);
        openLoginPage();
        // The page's idcardVerify result closes the page and reaches the listener as code and msg.
        Phone.js("idcardVerify", "{\"status\":0,\"msg\":\"ok\"}");
        settle(() -> !page.isShowing());
        assertEquals("0 ok", finished[0]);
        WebViewDialog.setWebViewListener(null);
    }

    @Test
    public void aWebPageActivityHasTheBridgeToo() throws Exception {
        openLoginPage();
        // openLoginPage is used here only to start the game; its dialog is dismissed straight
        // away.
        page.dismiss();
        // Clears the activities started so far, so that the next one read is the web page
        // activity.
        shadowOf(app).clearNextStartedActivities();
        XCommUtil.startWebViewActivity(activity, "", Constant.USER_CENTER, "spsdk", SPWebviewActivity.class); // the float menu's account page
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Robolectric records started activities without launching them, so the intent is built
        // into an activity by hand.
        SPWebviewActivity centre = Robolectric.buildActivity(SPWebviewActivity.class, intent).setup().get();
        WebView web = (WebView) ((com.tencent.smtt.sdk.WebView) centre.findViewById(XResourceUtil.getId(app, "game_server_webview"))).getView();
        assertEquals(Constant.USER_CENTER, shadowOf(web).getLastLoadedUrl());
        Phone.js("syncCookies", "{\"inputType\":0}"); // no cookie for the page's host yet
        settle(100);

        // No one is logged in, so bdIDCard is refused and the callback named in method_name
        // receives 请先登录.
        Phone.js("bdIDCard", "{\"bd_name\":\"张三\",\"bd_idcard\":\"1\",\"method_name\":\"onIdCard\"}");
        settle(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:onIdCard(\""));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("请先登录"));
        // In the activity, close finishes it just as it dismisses the dialog.
        Phone.js("close", "{}");
        settle(centre::isFinishing);
    }
}
