/*
 * Runs the SDK in channel mode, with Channel, a recording IChannelAPI, handed to startGame as the
 * game's channel SDK. Before every test, channelGame sets backend login system 0 and turns the pay
 * switch off. It then starts the game with SDK_CHANNEL=1 and no splash, and checks that MasterAPI
 * reports login system 0. Tests call SPGameController or MasterAPI and compare channel.calls, the
 * ordered record of what reached the channel, with what was asked. verify performs the backend's
 * check of a channel login. channelOrder requests an order, and the order tests call verify and
 * set role data first, because reqPayOrder toasts an error without them.
 */
package com.sp.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.SPGameController;
import com.sp.sdk.core.callback.ExitListener;
import com.sp.sdk.core.callback.InitCallback;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.LogoutCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.entity.CPParams;
import com.sp.sdk.entity.ConfigParams;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.PayOrder;
import com.sp.sdk.master.IChannelAPI;
import com.ss.android.common.lib.EventUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Channel mode (SDK_CHANNEL=1, login system 0): the channel SDK the game hands in, MasterAPI's channel calls, lifecycle. */
public class ChannelTest extends SdkTestBase {
    /**
     * JUnit makes a new test instance for each test, so every test gets a fresh channel with an
     * empty record.
     */
    private final Channel channel = new Channel();

    /** A channel SDK: records what reaches it; its login answers `answer`, its exit 1, its pay an order CH1. */
    static class Channel implements IChannelAPI {
        /**
         * Order matters: tests compare the whole list with List.of.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Login hands this straight to the callback, so a test must set it before logging in.
         */
        LoginResult answer;

        /**
         * Init answers success synchronously and is not recorded, so calls holds only what the
         * tests trigger after startup.
         */
        public void onCreate(Activity a, Bundle b, ConfigParams p, InitCallback callback) { callback.onResult(1, "渠道初始化成功"); }
        public void login(LoginCallback callback) { calls.add("login"); callback.onResult(answer); }
        public void exit(ExitListener listener) { calls.add("exit"); listener.onExit(1, "渠道退出"); }
        public void logout() { calls.add("logout"); }
        /**
         * Records the product id and amount, then answers an order CH1 with status 1 without
         * touching the backend.
         */
        public void pay(String productId, String amount, String extendInfo, String vipLevel, PayCallback callback) {
            calls.add("pay " + productId + " " + amount);
            PayOrder order = new PayOrder();
            order.setOrderid("CH1");
            order.setStatus(1);
            callback.onResult(order);
        }
        public void setGameData(GameData data) { calls.add("setGameData " + data.getDataType()); }
        public void setLogoutListener(LogoutCallback callback) { calls.add("setLogoutListener"); }
        public void onActivityResult(Activity a, int requestCode, int resultCode, Intent data) { calls.add("onActivityResult " + requestCode); }
        public void onBackPressed(Activity a) { calls.add("onBackPressed"); }
        public void onDestroy(Activity a) { calls.add("onDestroy"); }
        public void onNewIntent(Activity a, Intent intent) { calls.add("onNewIntent"); }
        public void onPause(Activity a) { calls.add("onPause"); }
        public void onRequestPermissionsResult(Activity a, int requestCode, String[] p, int[] g) { calls.add("onRequestPermissionsResult"); }
        public void onRestart(Activity a) { calls.add("onRestart"); }
        public void onResume(Activity a) { calls.add("onResume"); }
        public void onStart(Activity a) { calls.add("onStart"); }
        public void onStop(Activity a) { calls.add("onStop"); }
    }

    @Before
    public void channelGame() {
        // setConfig returns the backend, so the pay switch call chains on it. With the switch off,
        // reqPayOrder returns channel orders; the order test turns it on later to get the SP pay
        // page.
        backend.setConfig("login_swift", "0").setPaySwitch(false);
        startGame(channel, "SDK_CHANNEL=1", "SDK_SPLASH=0");
        // Login system 0 is what routes the controller's login to the channel.
        assertEquals(0, MasterAPI.getInstance().getLoginSys());
    }

    @Test
    public void loginPayRoleDataExitAndLogoutGoToTheChannel() {
        LoginResult[] login = new LoginResult[1];
        PayOrder[] order = new PayOrder[1];
        List<String> told = new ArrayList<>();
        SPGameController game = SPGameController.getInstance();
        // The controller passes a listener on to the channel, which is why setLogoutListener heads
        // the recorded calls.
        game.setLogoutListener(() -> told.add("logout"));
        channel.answer = new LoginResult();
        channel.answer.setStatus(1);
        channel.answer.setUsername("qq_u1");
        game.login(r -> login[0] = r);
        // settle waits in case the result is delivered on a later loop.
        settle(() -> login[0] != null);
        assertEquals("1 qq_u1", login[0].getStatus() + " " + login[0].getUsername());
        game.pay("p1", "6", "ext", "1", o -> order[0] = o);
        settle(() -> order[0] != null);
        assertEquals("1 CH1", order[0].getStatus() + " " + order[0].getOrderid());
        // Role data of type 2 reaches the channel as "setGameData 2".
        game.setGameData(GameFlowTest.role("s1", "2"), 2);
        game.exit((status, msg) -> told.add(status + " " + msg));
        game.logout();
        // Each controller call is forwarded once, in the order it was made.
        assertEquals(List.of("setLogoutListener", "login", "pay p1 6", "setGameData 2", "exit", "logout"), channel.calls);
        // The exit answer is the channel listener's (1, "渠道退出"); logout also tells the game's
        // listener.
        assertEquals(List.of("1 渠道退出", "logout"), told);
        // Logout clears the SP username even in channel mode.
        assertEquals("", MasterAPI.getInstance().getUsername());
    }

    @Test
    public void channelLoginStatus8SwitchesToTheSPLogin() {
        backend.addAccount("sp8", "pw1234", null);
        channel.answer = new LoginResult();
        // A channel answer with status 8 makes the SDK show its own login dialog. The game's
        // callback then receives the SP login result instead.
        channel.answer.setStatus(8);
        LoginResult[] login = new LoginResult[1];
        SPGameController.getInstance().login(r -> login[0] = r);
        // The SP dialog appears asynchronously, so the test waits before typing into it.
        settle(() -> MasterAPI.getInstance().getLoginDialog() != null);
        Dialog dialog = MasterAPI.getInstance().getLoginDialog();
        type(dialog, "login_et_account", "sp8");
        type(dialog, "login_et_password", "pw1234");
        view(dialog, "login_btn_login").performClick();
        settle(() -> login[0] != null);
        assertEquals("1 sp8", login[0].getStatus() + " " + login[0].getUsername());
    }

    @Test
    public void verificationLoginChecksTheChannelDataWithTheBackend() {
        // With a uid, the backend answers status 1 and a username made of the channel name, an
        // underscore and the uid.
        assertEquals("1 qq_u7", verify("u7"));
        CPParams noUid = new CPParams("qq");
        noUid.put("token", "t1");
        LoginResult[] r = new LoginResult[1];
        MasterAPI.getInstance().verificationLogin(noUid, x -> r[0] = x);
        settle(() -> r[0] != null);
        // Without a uid, the request is refused: status 404, with the backend's error code 7 in
        // the message.
        assertEquals("404 渠道登录信息缺少uid[错误码: 7]", r[0].getStatus() + " " + r[0].getMsg());
    }

    @Test
    public void reqPayOrderGivesTheChannelOrderOrTheSPPayPage() {
        MasterAPI api = MasterAPI.getInstance();
        api.reqPayOrder("6", "ext", "p1", "宝石", o -> { });
        // Before any verified channel login, the order request is refused with a toast carrying
        // code 1004.
        assertEquals("[错误码: 1004]无法获取渠道信息,请确认是否登陆", ShadowToast.getTextOfLatestToast());
        verify("u8");
        api.reqPayOrder("6", "ext", "p1", "宝石", o -> { });
        // After verify, it is refused with 1001 until role data of type 2 supplies a server.
        assertEquals("[错误码: 1001]无法获取服务器信息,请重新登陆游戏", ShadowToast.getTextOfLatestToast());

        SPGameController.getInstance().setGameData(GameFlowTest.role("s8", "5"), 2);
        PayOrder order = channelOrder();
        // With the pay switch off, the order comes back with status 7 and the id the backend
        // stored for that user. Money is parsed to a float, so "6" reads 6.0.
        assertEquals(7, order.getStatus());
        assertEquals(backend.lastOrder("qq_u8"), order.getOrderid());
        assertEquals("6.0 p1", order.getMoney() + " " + order.getProductid());

        backend.setPaySwitch(true);
        // With the switch on, the same request opens SPWebviewActivity on the pay submit URL
        // instead.
        api.reqPayOrder("6", "ext", "p1", "宝石", o -> { });
        // peek waits without consuming the intent, so the following get returns it.
        settle(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(SPWebviewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").endsWith("game/pay_submit"));
    }

    @Test
    public void lifecycleReachesTheChannelAndFileSelectIsBroadcast() {
        SPGameController game = SPGameController.getInstance();
        game.onStart(activity);
        game.onRestart(activity);
        game.onResume(activity);
        game.onPause(activity);
        game.onStop(activity);
        game.onNewIntent(activity, new Intent());
        game.onBackPressed(activity);
        game.onRequestPermissionsResult(activity, 5, new String[0], new int[0]);
        List<Intent> sent = new ArrayList<>();
        // Registered after the earlier lifecycle calls, so only the onActivityResult calls below
        // can produce what is caught.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        }, new IntentFilter("action_js_callback_result"));
        // Request code 7 reaches the channel but produces no broadcast; the single broadcast
        // asserted below comes from 51426.
        game.onActivityResult(activity, 7, Activity.RESULT_OK, null);
        game.onActivityResult(activity, 51426, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/a.png")));
        game.onDestroy(activity);
        assertEquals(List.of("onStart", "onRestart", "onResume", "onPause", "onStop", "onNewIntent", "onBackPressed",
                "onRequestPermissionsResult", "onActivityResult 7", "onActivityResult 51426", "onDestroy"), channel.calls);
        settle(() -> !sent.isEmpty());
        assertEquals(1, sent.size());
        assertEquals("file_select " + Activity.RESULT_OK, sent.get(0).getStringExtra("type") + " " + sent.get(0).getIntExtra("resultCode", 0));
        // The original result intent travels as a parcelable extra named data, so its URI arrives
        // intact.
        assertEquals("file:///sdcard/a.png", ((Intent) sent.get(0).getParcelableExtra("data")).getDataString());
    }

    @Test
    public void jrttGameQueriesThePayStatusOnResumeAfterAPay() {
        // jrttStatus is a static field on MainSDK, so it is set by reflection. The finally block
        // resets it to 0 so later tests in the same JVM start without it.
        ReflectionHelpers.setStaticField(MainSDK.class, "jrttStatus", 1);
        try {
            verify("u9");
            SPGameController.getInstance().setGameData(GameFlowTest.role("s9", "5"), 2);
            String orderId = channelOrder().getOrderid();
            // No pay page has been marked, so this onResume queries nothing: the count is
            // unchanged 200 ms later.
            int queries = backend.received("pay_status").size();
            SPGameController.getInstance().onResume(activity);
            settle(200);
            assertEquals(queries, backend.received("pay_status").size());

            // An unpaid order reports a purchase event with success=false, empty fields and the
            // order's amount 6.
            assertEquals("purchase type= name= id= number=0 channel= currency= success=false amount=6", resumeAfterPay());
            // Once the backend marks the order paid, the next resume after a pay reports
            // success=true.
            backend.markPaid(orderId);
            assertTrue(resumeAfterPay().endsWith("success=true amount=6"));
        } finally {
            ReflectionHelpers.setStaticField(MainSDK.class, "jrttStatus", 0);
        }
    }

    /** The game back in front after the pay page sent the player to a pay app: the purchase event reported. */
    private String resumeAfterPay() {
        // The event count before the call is the index of the event this resume adds.
        int events = EventUtils.getEvents().size();
        // Marks that a pay page was opened; without this mark, onResume does not query the pay
        // status.
        MasterAPI.getInstance().setIsPay(true);
        SPGameController.getInstance().onResume(activity);
        settle(() -> EventUtils.getEvents().size() > events);
        return EventUtils.getEvents().get(events);
    }

    /** The game's server-side check of a channel login with uid: status and name. */
    private String verify(String uid) {
        // The channel name "qq" is what the backend prefixes to the uid in the answered username.
        CPParams cp = new CPParams("qq");
        cp.put("uid", uid);
        LoginResult[] r = new LoginResult[1];
        MasterAPI.getInstance().verificationLogin(cp, x -> r[0] = x);
        settle(() -> r[0] != null);
        return r[0].getStatus() + " " + r[0].getUsername();
    }

    /**
     * Requests a 6 order for product p1 and waits for its callback. Callers must have verified a
     * channel login and set type-2 role data first.
     */
    private PayOrder channelOrder() {
        PayOrder[] order = new PayOrder[1];
        MasterAPI.getInstance().reqPayOrder("6", "ext", "p1", "宝石", o -> order[0] = o);
        settle(() -> order[0] != null);
        return order[0];
    }
}
