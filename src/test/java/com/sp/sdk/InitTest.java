/*
 * Checks SDK start-up. It covers the backend's sdk_config values reaching MasterAPI and a saved
 * login-system file, denied permissions being reported through the init callback with their
 * messages, and a missing plugin config making onCreate throw. Tests that need a different start
 * build the activity and call MainSDK.init and onCreate themselves instead of using startGame.
 */
package com.sp.sdk;

import android.Manifest;
import android.content.pm.PackageManager;

import com.sp.h5_game.SPChannelAPI;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.SPGameController;
import com.sp.sdk.utils.FileManagerUtils;
import com.sp.sdk.utils.XPreferenceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class InitTest extends SdkTestBase {

    @Test
    public void initAppliesTheBackendConfig() throws Exception {
        // setConfig returns the backend, so calls chain; channel_offline is given as a number and
        // the other values as strings.
        backend.setConfig("login_swift", "2").setConfig("buoy", "0").setConfig("channel_offline", 1).setConfig("adult_verify", "1");
        startGame(new SPChannelAPI());

        assertEquals(1, initStatus);
        MasterAPI api = MasterAPI.getInstance();
        assertEquals(0, api.buoy);
        assertEquals(1, api.getObtainedStatus());
        assertEquals(1, api.mIsIdcardVerify);
        // data_active is written while the test is already running, so the test waits for it.
        settle(() -> (Boolean) XPreferenceUtil.getPreference(activity, "data_active", false));
        // The login system is saved to a file whose name contains game id 1001, and its status
        // matches login_swift.
        String loginSys = FileManagerUtils.readFile(FileManagerUtils.BASE_FILE_PATH + "/sp_1001_login_sys.json");
        assertEquals(2, new JSONObject(loginSys).getInt("status"));
        assertEquals(2, api.mLoginSys);
        assertEquals("1001", new JSONObject(backend.received("sdk_config").get(0)).getString("game_id"));
    }

    @Test
    public void deniedPermissionsGiveTheirMessages() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        startGameWithoutWaiting();
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // Request code 107 with phone-state access denied fails init with 404.
        SPGameController.getInstance().onRequestPermissionsResult(activity, 107, new String[]{Manifest.permission.READ_PHONE_STATE}, denied);
        assertEquals(404, initStatus);
        assertEquals("无法初始化SDK,请在设置里启用读取手机权限", initMsg);

        // Code 102 for storage only changes the message; the init status is not checked again
        // here.
        SPGameController.getInstance().onRequestPermissionsResult(activity, 102, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, denied);
        assertEquals("无法自动登陆,若要自动登陆请在设置中开启读写权限", initMsg);
    }

    @Test
    public void aMissingConfigFileIsNamed() {
        activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // Clearing the cached base config makes onCreate load it again, and the expected failure
        // names plugin_config.properties.
        ReflectionHelpers.setStaticField(MainSDK.class, "mSdkBaseConfig", null);
        try {
            SPGameController.getInstance().onCreate(activity, null, 0, null);
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().contains("plugin_config.properties"));
        }
    }

    /**
     * Starts the game without waiting for init, so that permission results can be fed in by hand;
     * the callback stores status and message in the base class's fields.
     */
    private void startGameWithoutWaiting() {
        activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        MainSDK.init(activity, new SPChannelAPI(), false);
        SPGameController.getInstance().onCreate(activity, null, 0, (status, msg) -> {
            initStatus = status;
            initMsg = msg;
        });
    }
}
