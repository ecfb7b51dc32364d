/*
 * Checks the SDK's pay flow. Pay is refused with toasts until role data is set and a player is
 * logged in; otherwise it starts SPWebviewActivity on the pay_submit page. Other tests build that
 * activity through payPage and hand weixin:, tenpay and order-result URLs to its WebViewClient's
 * shouldOverrideUrlLoading, checking which are launched, which are loaded with a Referer and which
 * finish the page. post sends the activity's mPostQuest form with a plain HttpURLConnection.
 */
package com.sp.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sp.h5_game.SPChannelAPI;
import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.activity.WebViewActivity;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.SPGameController;
import com.sp.sdk.dsbridge.DWebView;
import com.sp.sdk.entity.PayOrder;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.utils.XResourceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pay of a pure SP game (SDK_CHANNEL=0): the SP pay page and its URL handling. */
public class PayTest extends SdkTestBase {
    /**
     * The order handed to the pay callback; pay sets it to null before each call.
     */
    private PayOrder result;

    /** The game's pay as the H5 shell calls it: money, extra, product id, product name. */
    private void pay() {
        result = null;
        SPGameController.getInstance().pay("6", "ext-1", "p1", "宝石", order -> result = order);
    }

    @Test
    public void payRefusesWithoutRoleDataOrLogin() {
        startGame(new SPChannelAPI(), "SDK_SPLASH=0");
        pay();
        // With no role data, pay is refused with error 1001 before login is checked.
        settle(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("无法获取游戏信息请确认已经进入游戏[错误码: 1001]", ShadowToast.getTextOfLatestToast());

        // GameFlowTest.role gives role data for server s1; with it set but nobody logged in, the
        // refusal is 1003 and no page is started.
        SPGameController.getInstance().setGameData(GameFlowTest.role("s1", "3"), 2);
        pay();
        settle(() -> ShadowToast.getTextOfLatestToast().startsWith("您还没登陆"));
        assertEquals("您还没登陆,请登陆之后再支付[错误码: 1003]", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void payPostsThePayDataOnTheSPPayPage() throws Exception {
        backend.addAccount("payer", "pw1234", null);
        startGame(new SPChannelAPI(), "SDK_SPLASH=0");
        login("payer", "pw1234");
        SPGameController.getInstance().setGameData(GameFlowTest.role("s7", "3"), 2);
        pay();
        // The callback answers at once with status 7 when the pay page is opened.
        assertEquals(7, result.getStatus());

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SPWebviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("支付", intent.getStringExtra(WebViewActivity.TITLE_TEXT_TAG));
        String url = intent.getStringExtra(WebViewActivity.URL_TAG);
        assertEquals(Constant.BASE_URL + "game/pay_submit", url);
        // the page's WebView posts this form (Robolectric's WebView sends nothing): the stand-in answers with the order
        String form = ReflectionHelpers.getField(Robolectric.buildActivity(SPWebviewActivity.class, intent).setup().get(), "mPostQuest");
        String page = post(url, form);
        // The backend's reply page has to hold the order it made for payer and the amount written
        // as 6.00 元; the page itself is the failure message.
        assertTrue(page, page.contains(backend.lastOrder("payer")) && page.contains("6.00 元"));
        // The posted form carries the username, the role's server as _sid, the product name and
        // extra.
        JSONObject sent = new JSONObject(backend.received("pay_submit").get(0));
        assertEquals("payer s7 宝石 ext-1", sent.getString("username") + " " + sent.getString("_sid") + " "
                + sent.getString("product") + " " + sent.getString("extra"));
    }

    @Test
    public void payPageOpensWeixinOrOffersTheInstall() {
        startGame(new SPChannelAPI(), "SDK_SPLASH=0");
        String weixin = "weixin://wap/pay?prepayid=wx1";
        Activity page = payPage();
        // With checkActivities on, starting an intent that no activity resolves fails, as weixin:
        // does while no app handles it.
        shadowOf(app).checkActivities(true);
        client(page).shouldOverrideUrlLoading(web(page), weixin);
        // The failed launch shows a MainDialog asking the player to install the app.
        MainDialog install = (MainDialog) ShadowDialog.getLatestDialog();
        assertEquals("您还没有安装微信，请安装后再支付", ((TextView) view(install, "tip_text")).getText().toString());
        // Drains any recorded intents so that the check below reads the launch from the second
        // page.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the refused intent, if recorded
        }

        ComponentName wechat = new ComponentName("com.tencent.mm", "com.tencent.mm.WXPayEntry");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("weixin");
        // Registers an activity for VIEW on the weixin scheme, so that the same URL can now be
        // launched.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(wechat);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(wechat, filter);
        page = payPage();
        // This time the URL is handled: it is started as an intent and MasterAPI's isPay flag is
        // set.
        assertTrue(client(page).shouldOverrideUrlLoading(web(page), weixin));
        assertEquals(weixin, shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(true, ReflectionHelpers.getField(MasterAPI.getInstance(), "isPay"));
        // After 3 seconds of main-looper time the page has finished itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(page.isFinishing());
    }

    @Test
    public void payPageSendsTheRefererToTenpayAndClosesOnTheOrderResult() {
        startGame(new SPChannelAPI(), "SDK_SPLASH=0");
        Activity page = payPage();
        String tenpay = "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=wx1";
        assertTrue(client(page).shouldOverrideUrlLoading(web(page), tenpay));
        assertEquals(tenpay, shadowOf(web(page)).getLastLoadedUrl());
        // The tenpay URL loads in the same WebView with the backend's root as Referer, and the
        // page stays open.
        assertEquals("http://127.0.0.1:18765/", shadowOf(web(page)).getLastAdditionalHttpHeaders().get("Referer"));
        assertFalse(page.isFinishing());

        // Both order-result URLs under BASE_URL finish the page, so each one gets a fresh page.
        for (String result : new String[]{"order/notify", "order/callback"}) {
            page = payPage();
            assertTrue(client(page).shouldOverrideUrlLoading(web(page), Constant.BASE_URL + result + "?order_id=1"));
            assertTrue(page.isFinishing());
        }
    }

    private Activity payPage() {
        Intent intent = new Intent(app, SPWebviewActivity.class).putExtra(WebViewActivity.TITLE_TEXT_TAG, "支付")
                .putExtra(WebViewActivity.URL_TAG, Constant.BASE_URL + "game/pay_submit");
        // Builds the pay page straight from an intent, with no login or pay call before it.
        return Robolectric.buildActivity(SPWebviewActivity.class, intent).setup().get();
    }

    private WebView web(Activity page) {
        // DWebView wraps the platform WebView; getView gives the view the shadow can inspect.
        return (WebView) ((DWebView) page.findViewById(XResourceUtil.getId(app, "game_server_webview"))).getView();
    }

    private WebViewClient client(Activity page) {
        return shadowOf(web(page)).getWebViewClient();
    }

    private static String post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Reads the whole response body as UTF-8 text.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
