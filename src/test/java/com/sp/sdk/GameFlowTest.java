/*
 * Runs a pure SP game (SDK_CHANNEL=0) against the fake backend and checks role data reporting,
 * logout and the exit dialog. role builds GameData with a fixed role id and name and the given
 * server and level; ChannelTest uses it as well. floatBalls counts FloatLayout windows among
 * Phone.roots, so logout can be checked to remove the ball.
 */
package com.sp.sdk;

import android.app.Dialog;
import android.view.View;

import com.sp.device.Phone;
import com.sp.h5_game.SPChannelAPI;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.SPGameController;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.http.PersistentCookieStore;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.view.FloatLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Role data, logout and exit of a pure SP game (SDK_CHANNEL=0). */
public class GameFlowTest extends SdkTestBase {

    /**
     * Only the server and level vary, so backend records are told apart by server.
     */
    static GameData role(String serverId, String level) {
        GameData data = new GameData();
        data.setServerid(serverId);
        data.setRoleId("r1");
        data.setRoleName("剑客");
        data.setLevel(level);
        return data;
    }

    @Test
    public void roleDataOfTypes1And2ReachTheBackendAndType3DoesNot() {
        backend.addAccount("hero1", "pw1234", null);
        startGame(new SPChannelAPI(), "SDK_SPLASH=0");
        login("hero1", "pw1234");
        // Counted after login, so the comparison below covers only the setGameData calls.
        int sent = backend.received("enter_game").size();

        SPGameController.getInstance().setGameData(role("s1", "12"), 1);
        settle(() -> backend.role("hero1", "s1") != null);
        // Type 1 is stored with role_level "0" whatever level is passed; type 2 stores the given
        // level.
        assertEquals("{\"role\":\"剑客\",\"role_level\":\"0\"}", backend.role("hero1", "s1"));
        SPGameController.getInstance().setGameData(role("s2", "13"), 2);
        settle(() -> backend.role("hero1", "s2") != null);
        assertEquals("{\"role\":\"剑客\",\"role_level\":\"13\"}", backend.role("hero1", "s2"));

        SPGameController.getInstance().setGameData(role("s3", "14"), 3);
        // Type 3 sends nothing: 300 ms later the count has grown only by the two earlier calls.
        settle(300);
        assertEquals(sent + 2, backend.received("enter_game").size());
        // The game's server stays the last type-2 server; type 3's s3 does not replace it.
        assertEquals("s2", MasterAPI.getInstance().getGameParams().get_server());
    }

    @Test
    public void logoutTellsTheGameClearsCookiesAndRemovesTheFloatBall() {
        backend.addAccount("hero2", "pw1234", null);
        startGame(new SPChannelAPI(), "SDK_SPLASH=0");
        boolean[] told = {false};
        SPGameController.getInstance().setLogoutListener(() -> told[0] = true);
        login("hero2", "pw1234");
        assertEquals(1, floatBalls());
        // Login leaves a session cookie named sp_session.
        assertTrue(String.join(";", OkHttp.getCookie()).startsWith("sp_session="));

        SPGameController.getInstance().logout();
        assertTrue(told[0]);
        settle(() -> floatBalls() == 0); // the window goes with the main thread's next turn
        // Logout clears both the in-memory cookies and the persisted cookie store for the base
        // URL.
        assertEquals("", String.join(";", OkHttp.getCookie()));
        assertTrue(new PersistentCookieStore(app).get(HttpUrl.get(Constant.BASE_URL)).isEmpty());
        assertEquals("", MasterAPI.getInstance().getUsername());
    }

    @Test
    public void exitAsksAndAnswersTheGame() {
        startGame(new SPChannelAPI(), "SDK_SPLASH=0");
        List<String> exits = new ArrayList<>();
        SPGameController.getInstance().exit((status, msg) -> exits.add(status + " " + msg));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The exit dialog hides cancel; "other" continues the game and closes the dialog.
        assertEquals(View.GONE, view(dialog, "cancel").getVisibility());
        view(dialog, "other").performClick();
        assertFalse(dialog.isShowing());

        SPGameController.getInstance().exit((status, msg) -> exits.add(status + " " + msg));
        // "sure" confirms the exit. The list shows both answers in order: 404 for continuing and 1
        // for exiting.
        view(ShadowDialog.getLatestDialog(), "sure").performClick();
        assertEquals(List.of("404 继续游戏", "1 游戏正在退出"), exits);
    }

    private static int floatBalls() {
        // Counts every FloatLayout root, so a second ball would show up as 2.
        int n = 0;
        for (View root : Phone.roots()) {
            n += root instanceof FloatLayout ? 1 : 0;
        }
        return n;
    }
}
