/*
 * Base class for the SDK tests. Before each test it resets the SDK's singletons to a fresh-process
 * state and starts the shared `SPBackend` if none runs yet. Tests call `startGame` first; it
 * initialises the SDK, points `SDK_URL` at the local backend and waits for init. `settle` drives
 * the main looper together with real time so HTTP answers can arrive. The `login` helper and the
 * dialog helpers need `startGame` to have run, because they use `activity` and the SDK's dialogs.
 */
package com.sp.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;

import com.sp.backend.SPBackend;
import com.sp.device.Phone;
import com.sp.sdk.core.MainController;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.SPGameController;
import com.sp.sdk.entity.ConfigInfo;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.logic.MainModel;
import com.sp.sdk.master.IChannelAPI;
import com.sp.sdk.utils.FileManagerUtils;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.FloatManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A game Activity with the SDK initialised against the backend stand-in (on a free port), as a game does it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public abstract class SdkTestBase {
    protected static SPBackend backend;
    protected Application app;
    protected Activity activity;
    /**
     * -1 means the init callback has not run yet; `startGame` waits for it to change.
     */
    protected int initStatus = -1;
    protected String initMsg;
    /**
     * Identity marker: `startGame` waits until the SDK has replaced this object with the
     * configuration it loaded.
     */
    private ConfigInfo mNoConfig;

    @Before
    public void resetPhone() {
        app = Phone.prepare();
        if (backend == null) {
            // Port 0 lets the system pick a free port, read back later through `backend.port()`.
            // The key must be the one the SDK encrypts with, or `SPBackend` cannot decode
            // requests.
            backend = SPBackend.start(0, Phone.encryptKey(app));
        }
        // the SDK's singletons outlive a test: back to a fresh process
        ReflectionHelpers.setField(MainController.getInstance(), "isRunSplash", false);
        ReflectionHelpers.setField(MainController.getInstance(), "isInit", false);
        MasterAPI api = MasterAPI.getInstance();
        ReflectionHelpers.setField(api, "mMainModel", new MainModel());
        ReflectionHelpers.setField(api, "mGameData", null);
        ReflectionHelpers.setField(api, "mLoginListener", null);
        api.setCpParams(null);
        api.setUsername("");
        mNoConfig = new ConfigInfo();
        api.setConfigInfo(mNoConfig);
        api.setIsPay(false);
        api.nativeStatus = 1;
        api.mLoginSys = 0;
        api.obtainedStatus = 0;
        api.gameurl = "";
        ReflectionHelpers.setStaticField(FloatManager.class, "instance", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null); // the SDK's in-app broadcasts: a new app
        MasterAPI.payStatus = 0;
        new File(FileManagerUtils.BASE_FILE_PATH, "sp_1001_login_sys.json").delete(); // a fresh install: login system from the config
    }

    @AfterClass
    public static void stopBackend() {
        if (backend != null) {
            backend.stop();
            backend = null;
        }
    }

    /** MainSDK.init + SPGameController.onCreate on a game Activity, the game's settings changed by name=value pairs. */
    protected Activity startGame(IChannelAPI channel, String... settings) {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MainSDK.init(activity, channel, false);
        // Set after `MainSDK.init`, so this value replaces whatever address the init put there.
        MainSDK.getSdkBaseConfig().put("SDK_URL", "http://127.0.0.1:" + backend.port() + "/");
        for (String s : settings) {
            // The limit of 2 keeps any further '=' inside the value. A setting without '=' throws
            // `ArrayIndexOutOfBoundsException`. Keys the game config already holds are changed
            // there; any other key goes into the SDK base config.
            String[] kv = s.split("=", 2);
            (MainSDK.getGameConfig().containsKey(kv[0]) ? MainSDK.getGameConfig() : MainSDK.getSdkBaseConfig()).put(kv[0], kv[1]);
        }
        SPGameController.getInstance().onCreate(activity, null, 0, (status, msg) -> {
            initStatus = status;
            initMsg = msg;
        });
        // Waiting for both the init callback and a new `ConfigInfo` makes sure the `sdk_config`
        // answer has been applied before a test continues.
        settle(() -> initStatus != -1 && MasterAPI.getInstance().getConfigInfo() != mNoConfig);
        return activity;
    }

    /** Runs the main thread (with the clock) until the condition holds, while the stand-in answers; fails after 5 s. */
    protected static void settle(BooleanSupplier done) {
        // The condition is checked before each step, for at most 250 steps of 20 ms, about 5 s of
        // sleeping. The final assert fails with "timed out" if it still does not hold.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            step();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    protected static void settle(long ms) {
        // Runs ceil(ms / 20) steps; for example, 600 gives 30 steps and 3200 gives 160.
        for (long t = 0; t < ms; t += 20) {
            step();
        }
    }

    private static void step() {
        try {
            // The real sleep gives the HTTP server and client threads time to answer. `idleFor`
            // then advances the main looper's clock by the same 20 ms and runs what has become
            // due.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    protected View view(android.app.Dialog dialog, String id) {
        // The id is looked up by resource name through `XResourceUtil`, so the name must match the
        // SDK's layout.
        return dialog.findViewById(XResourceUtil.getId(app, id));
    }

    protected void type(android.app.Dialog dialog, String id, String text) {
        ((EditText) view(dialog, id)).setText(text);
    }

    /** The game's login: the SPLogin dialog filled in and its login button tapped. */
    protected LoginResult login(String name, String password) {
        final LoginResult[] result = new LoginResult[1];
        // The login dialog is read right after this call, so the call must have created it by the
        // time it returns.
        SPGameController.getInstance().login(r -> result[0] = r);
        android.app.Dialog login = MasterAPI.getInstance().getLoginDialog();
        type(login, "login_et_account", name);
        type(login, "login_et_password", password);
        view(login, "login_btn_login").performClick();
        settle(() -> result[0] != null);
        return result[0];
    }
}
