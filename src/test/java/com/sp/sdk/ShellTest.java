/*
 * Starts the H5 shell activity `MainActivity` against a second `SPBackend` on `Phone.PORT`, the
 * address the shell uses. The tests check the init log, the splash start, the page loaded into the
 * WebView and a role report sent from the page's JavaScript bridge to the server. The second test
 * denies the phone-state permission and checks that a toast appears and no page is loaded.
 */
package com.sp.sdk;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sp.backend.SPBackend;
import com.sp.device.Phone;
import com.sp.h5_game.MainActivity;
import com.sp.sdk.activity.SplashActivity;
import com.sp.sdk.core.MasterAPI;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The H5 game shell's start, on the backend stand-in at the address its assets name. */
public class ShellTest extends SdkTestBase {

    @Test
    public void theShellStartsTheSdkAndThePageReachesIt() throws Exception {
        // This server is separate from the shared `backend` because the shell contacts a fixed
        // port. It is stopped in the `finally` block so the port is free for the next run.
        SPBackend shellBackend = SPBackend.start(Phone.PORT, Phone.encryptKey(app));
        try {
            MainActivity shell = Robolectric.buildActivity(MainActivity.class).setup().get();
            settle(() -> !MasterAPI.getInstance().gameurl.isEmpty());
            // 600 ms more (30 steps) lets the splash start and the page load after the game URL is
            // known.
            settle(600);

            // Only the first log line of the shell's tag is checked, and only its prefix.
            assertTrue(ShadowLog.getLogsForTag(MainActivity.TAG).get(0).msg.startsWith("初始化结果: 1"));
            Intent splash = shadowOf(app).getNextStartedActivity();
            assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
            assertEquals("sp_splash_img", splash.getStringExtra(SplashActivity.IMG_NAME_TAG));
            assertEquals(MasterAPI.getInstance().gameurl, shadowOf(Phone.webView(shell.getWindow().getDecorView())).getLastLoadedUrl());

            // `Phone.js` calls a method of the page's JavaScript bridge with a JSON argument and
            // returns its result.
            assertEquals("1001", Phone.js("getGameID", "{}"));
            Phone.js("setGameData", "{\"dataType\":\"2\",\"serviceId\":\"s9\",\"serverName\":\"九区\",\"roleId\":\"r1\",\"roleName\":\"剑客\",\"roleLevel\":\"12\"}");
            assertEquals("九区", MasterAPI.getInstance().getGameData().getServerName());
            // `enter_game` is sent asynchronously after `setGameData`, so the test waits for the
            // request to reach the server.
            settle(() -> !shellBackend.received("enter_game").isEmpty());
            JSONObject role = new JSONObject(shellBackend.received("enter_game").get(0));
            // The page's `serviceId`, `roleName` and `roleLevel` arrive as `_sid`, `role` and
            // `role_level`.
            assertEquals("s9", role.getString("_sid"));
            assertEquals("剑客", role.getString("role"));
            assertEquals("12", role.getString("role_level"));
        } finally {
            shellBackend.stop();
        }
    }

    @Test
    public void aDeniedPhonePermissionIsShownAndNoGameLoaded() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity shell = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Request code 107 is passed as the shell uses it, together with a denied result.
        shell.onRequestPermissionsResult(107, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        MasterAPI.getInstance().gameurl = "http://127.0.0.1/h5game/index.html"; // the page a poll would load
        settle(600);
        assertEquals("无法初始化SDK,请在设置里启用读取手机权限", ShadowToast.getTextOfLatestToast());
        // A null last-loaded URL means the WebView never loaded a page.
        assertNull(shadowOf(Phone.webView(shell.getWindow().getDecorView())).getLastLoadedUrl());
    }
}
