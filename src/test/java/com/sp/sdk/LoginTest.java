/*
 * Exercises the native login dialog. Each test starts the game, opens the dialog through
 * SPGameController.login, types into fields by resource id and taps buttons, then waits for the
 * game's LoginResult or for a toast. openLogin resets result and keeps the dialog from MasterAPI
 * in the login field. refusedLogin and the tap and text calls on login all act on that field, so
 * openLogin has to run first. Before each test the backend's adult_verify is set to 0, and the
 * real-name tests set it to 1 again before starting the game.
 */
package com.sp.sdk;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sp.h5_game.SPChannelAPI;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.SPGameController;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.AccSecurityDialog;
import com.sp.sdk.view.FloatManager;
import com.sp.sdk.view.SPRegister;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SPLogin dialog against the backend stand-in. */
public class LoginTest extends SdkTestBase {
    /**
     * The game's login answer; null means the callback has not run yet.
     */
    private LoginResult result;
    /**
     * The dialog from the last openLogin; after registering, this same instance is shown again.
     */
    private Dialog login;

    @Before
    public void noRealName() {
        // Turns off the real-name step so that logins finish without an AccSecurityDialog; it runs
        // before any test calls startGame.
        backend.setConfig("adult_verify", "0");
    }

    private Dialog openLogin() {
        // Clears the answer of an earlier login so that waits below see only this one.
        result = null;
        SPGameController.getInstance().login(r -> result = r);
        // login does not return the dialog, so it is read from MasterAPI.
        login = MasterAPI.getInstance().getLoginDialog();
        return login;
    }

    private void tap(Dialog d, String id) {
        view(d, id).performClick();
    }

    private String text(Dialog d, String id) {
        return ((TextView) view(d, id)).getText().toString();
    }

    /** Taps login and waits for the toast the answer gives (no login result). */
    private String refusedLogin(String name, String password) {
        // Reset so that a toast left over from an earlier attempt cannot end the wait early.
        ShadowToast.reset();
        type(login, "login_et_account", name);
        type(login, "login_et_password", password);
        tap(login, "login_btn_login");
        settle(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private String last(String method) {
        java.util.List<String> sent = backend.received(method);
        // The body of the most recent request the backend received for this method.
        return sent.get(sent.size() - 1);
    }

    @Test
    public void registerThenLogIn() {
        startGame(new SPChannelAPI());
        openLogin();
        tap(login, "login_tv_register");
        // Tapping register opens SPRegister as the newest dialog.
        Dialog register = ShadowDialog.getLatestDialog();
        assertTrue(register instanceof SPRegister);
        type(register, "et_register_username", "player01");
        type(register, "et_register_password", "secret88");
        tap(register, "btn_register_register");
        // the "register" broadcast fills the new account into the login dialog shown again
        settle(() -> login.isShowing() && text(login, "login_et_account").equals("player01"));
        assertEquals("secret88", text(login, "login_et_password"));

        // The login uses the name and password that registration filled in.
        tap(login, "login_btn_login");
        settle(() -> result != null);
        assertEquals(1, result.getStatus());
        assertEquals("player01", result.getUsername());
        assertTrue(result.getSession_id().length() > 0 && result.getToken().length() > 0);
        assertFalse(login.isShowing());
        // A successful login also displays the float menu, checked through its private isDisplay
        // flag.
        assertTrue((Boolean) ReflectionHelpers.getField(FloatManager.getInstance(activity), "isDisplay"));
        assertEquals("secret88", CommonUtil.getLoginAccount("player01").getPassword());
    }

    @Test
    public void wrongPasswordAndEmptyFieldsAreRefused() {
        // Before startGame the SDK is not initialised, so login answers 404 at once, with no
        // dialog and no wait.
        SPGameController.getInstance().login(r -> result = r);
        assertEquals(404, result.getStatus()); // not initialised

        backend.addAccount("refused01", "right123", null);
        startGame(new SPChannelAPI());
        openLogin();
        // Backend refusals are shown as toasts with the error code appended as [错误码: n].
        assertEquals("密码错误[错误码: 3]", refusedLogin("refused01", "wrong123"));
        assertEquals("账号不存在[错误码: 2]", refusedLogin("nobody01", "wrong123"));
        assertNull(result);
        assertEquals("", MasterAPI.getInstance().getUsername());
        assertTrue(login.isShowing());

        // Empty fields must be refused inside the app: the request count taken here is unchanged
        // at the end.
        int requests = backend.methods().size();
        assertEquals("请输入账号", refusedLogin("", "x"));
        assertEquals("请输入密码", refusedLogin("refused01", ""));
        // The phone tab checks its phone and code fields the same way, and these toasts are read
        // without waiting.
        tap(login, "login_tv_tab_phone");
        tap(login, "login_btn_get_code");
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        tap(login, "login_btn_phone_login");
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(login, "login_et_phone", "13800138000");
        tap(login, "login_btn_phone_login");
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        assertEquals(requests, backend.methods().size());

        login.onBackPressed(); // the player gives up
        // Backing out of the dialog answers the game with 404.
        assertEquals(404, result.getStatus());
        assertEquals("用户取消登陆", result.getMsg());
    }

    @Test
    public void quickRegisterLogsInWithTheGeneratedAccount() throws Exception {
        startGame(new SPChannelAPI());
        openLogin();
        tap(login, "login_tv_quick_register");
        // Quick register first registers a generated account, then logs in with it.
        settle(() -> result != null);
        JSONObject sent = new JSONObject(last("register"));
        assertEquals(1, result.getStatus());
        assertEquals(sent.getString("username"), result.getUsername());
        // The generated password is used for the login request and is saved as the last account's
        // password.
        assertEquals(sent.getString("password"), new JSONObject(last("login")).getString("password"));
        assertEquals(sent.getString("password"), CommonUtil.getLastLoginAccount().getPassword());
    }

    @Test
    public void phoneCodeLogin() {
        startGame(new SPChannelAPI());
        openLogin();
        tap(login, "login_tv_tab_phone");
        type(login, "login_et_phone", "13800138000");
        tap(login, "login_btn_get_code");
        settle(() -> !view(login, "login_btn_get_code").isEnabled()); // counting down
        // While counting down, the button text shows the seconds left and ends in s.
        assertTrue(text(login, "login_btn_get_code").endsWith("s"));

        type(login, "login_et_code", "000000"); // codes are 100000-999999
        tap(login, "login_btn_phone_login");
        // A wrong code gives error 4 and no login result.
        settle(() -> "验证码错误[错误码: 4]".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(result);

        type(login, "login_et_code", backend.lastCode("13800138000"));
        tap(login, "login_btn_phone_login");
        settle(() -> result != null);
        assertEquals(1, result.getStatus());
        assertEquals("13800138000", result.getUsername());
        assertFalse(login.isShowing());

        // the device password saved for the phone account logs in again from this phone
        String saved = CommonUtil.getLoginAccount("13800138000").getPassword();
        // The password saved for the phone account is accepted by a normal login with status 1.
        assertEquals(1, login("13800138000", saved).getStatus());
    }

    @Test
    public void savedAccountsArePickedAndDeleted() {
        backend.addAccount("saved01", "pass0001", null);
        backend.addAccount("saved02", "pass0002", null);
        startGame(new SPChannelAPI());
        // Two logins leave two saved accounts, saved02 being the most recent.
        login("saved01", "pass0001");
        login("saved02", "pass0002");
        openLogin();
        assertEquals("saved02", text(login, "login_et_account")); // the last account filled in on open

        // The arrow next to the account field opens the saved-accounts popup.
        tap(login, "login_iv_more_account");
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(XResourceUtil.getId(app, "cs_lv_miltiaccount"));
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is saved01, because saved02, the last login, comes first; picking it fills
        // both name and password.
        list.performItemClick(null, 1, 1);
        assertEquals("saved01", text(login, "login_et_account"));
        assertEquals("pass0001", text(login, "login_et_password"));

        tap(login, "login_iv_more_account");
        popup = shadowOf(app).getLatestPopupWindow();
        list = (ListView) popup.getContentView().findViewById(XResourceUtil.getId(app, "cs_lv_miltiaccount"));
        // Taps the delete button inside the row view for position 0, which is saved02.
        list.getAdapter().getView(0, null, list).findViewById(XResourceUtil.getId(app, "account_item_delete")).performClick();
        // Deleting only marks the account: getNotDeleteAccounts leaves it out, while
        // getDeletedAccount still lists it for game 1001.
        assertEquals(1, CommonUtil.getNotDeleteAccounts().size());
        assertEquals("saved02", CommonUtil.getDeletedAccount(1001).get(0).getUserName()); // kept, marked deleted
        assertEquals("saved01", text(login, "login_et_account")); // the remaining account filled in
        assertFalse(popup.isShowing());
    }

    @Test
    public void newAccountsAreAskedForTheirRealName() {
        // Overrides the @Before value, and has to come before startGame.
        backend.setConfig("adult_verify", "1");
        startGame(new SPChannelAPI());
        openLogin();
        tap(login, "login_tv_register");
        Dialog register = ShadowDialog.getLatestDialog();
        type(register, "et_register_username", "newadult01");
        type(register, "et_register_password", "secret88");
        tap(register, "btn_register_register");
        settle(() -> login.isShowing() && text(login, "login_et_account").equals("newadult01"));
        tap(login, "login_btn_login");
        // With real names required, a new account's login stops at the security dialog.
        settle(() -> ShadowDialog.getLatestDialog() instanceof AccSecurityDialog);
        ShadowDialog.getLatestDialog().dismiss();

        tap(login, "login_tv_quick_register"); // registered and logged in at once
        settle(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog() instanceof AccSecurityDialog);
        // No result reaches the game while the real-name dialog is open.
        assertNull(result);
    }

    @Test
    public void realNameIsAskedAfterLoginAndVerified() {
        backend.setConfig("adult_verify", "1");
        backend.addAccount("adult01", "pass0001", null);
        startGame(new SPChannelAPI());
        openLogin();
        type(login, "login_et_account", "adult01");
        type(login, "login_et_password", "pass0001");
        tap(login, "login_btn_login");
        settle(() -> ShadowDialog.getLatestDialog() instanceof AccSecurityDialog);
        Dialog realName = ShadowDialog.getLatestDialog();
        // The toast says why the dialog appeared.
        assertEquals("必须实名认证，才能正常登录游戏", ShadowToast.getTextOfLatestToast());

        // Empty fields are refused at once with a toast; the malformed number is refused only
        // after a wait.
        tap(realName, "btn_identity_verification");
        assertEquals("请输入您的姓名", ShadowToast.getTextOfLatestToast());
        type(realName, "et_name", "张三");
        tap(realName, "btn_identity_verification");
        assertEquals("您还没输入身份证号码", ShadowToast.getTextOfLatestToast());
        type(realName, "et_id_card", "12345");
        tap(realName, "btn_identity_verification");
        settle(() -> "请输入正确的姓名和身份证号码".equals(ShadowToast.getTextOfLatestToast()));
        // A well-formed number is accepted: the dialog closes, and only then does the game get
        // status 1.
        type(realName, "et_id_card", "11010119900307123X");
        tap(realName, "btn_identity_verification");
        settle(() -> "实名认证成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(realName.isShowing());
        settle(() -> result != null);
        assertEquals(1, result.getStatus());
        assertEquals("adult01", result.getUsername());
        // The login dialog closes after the real-name dialog does.
        settle(() -> !login.isShowing());
    }
}
