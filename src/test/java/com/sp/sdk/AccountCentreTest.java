/*
 * Robolectric tests that drive the account centre end to end against the test backend from
 * SdkTestBase. Each test logs in a fresh account, opens the centre from the float-ball menu, and
 * steps through one child dialog. The steps are local input checks (asserting no request reached
 * the backend), then a server refusal, then success and its visible effects. Helpers find views by
 * resource name; tap clicks a button, waits through settle until a toast appears, and returns its
 * text.
 */
package com.sp.sdk;

import android.app.Dialog;
import android.widget.TextView;

import com.sp.h5_game.SPChannelAPI;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.SPGameController;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.view.UserCenterDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AccountCentreTest extends SdkTestBase {
    /**
     * The centre under test, set by openCentre before each scenario.
     */
    private UserCenterDialog centre;

    /** A player logged in, the account centre opened from the float ball's menu. */
    private void openCentre(String name) {
        startGame(new SPChannelAPI());
        backend.addAccount(name, "abc123", null);
        // Status 1 is the successful login result these tests require before opening the centre.
        assertEquals(1, login(name, "abc123").getStatus());
        FloatBallTest.menu("ll_float_account");
        // The menu click shows the centre, so it is the latest dialog at this point.
        centre = (UserCenterDialog) ShadowDialog.getLatestDialog();
        assertEquals(name, text(centre, "uc_tv_username"));
    }

    private Dialog open(String item) {
        view(centre, item).performClick();
        // The latest dialog is only the new one if the tapped item actually opened a dialog.
        return ShadowDialog.getLatestDialog();
    }

    private String text(Dialog dialog, String id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    /** Taps the button and returns the toast it gives (after the stand-in's answer, if it asks the backend). */
    private String tap(Dialog dialog, String button) {
        // Clearing first makes settle wait for this tap's toast rather than one left from an
        // earlier step.
        ShadowToast.reset();
        view(dialog, button).performClick();
        // Waits out asynchronous backend answers; toasts raised during the click itself satisfy
        // the condition at once.
        settle(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void modifyPasswordRefusesBadInputAndOnSuccessLogsOut() {
        openCentre("centre1");
        boolean[] loggedOut = {false};
        // Records the logout that a successful password change should trigger.
        SPGameController.getInstance().setLogoutListener(() -> loggedOut[0] = true);
        Dialog modify = open("uc_tv_modify_password");
        assertEquals("请输入旧密码", tap(modify, "btn_modify_password"));
        type(modify, "et_old_password", "abc123");
        assertEquals("请输入新密码", tap(modify, "btn_modify_password"));
        type(modify, "et_password", "new111");
        type(modify, "et_password_again", "new222");
        assertEquals("两次密码不一致", tap(modify, "btn_modify_password"));
        // A new password equal to the old one is refused; this is checked after the mismatch case.
        type(modify, "et_password", "abc123");
        type(modify, "et_password_again", "abc123");
        assertEquals("新密码不能与旧密码相同", tap(modify, "btn_modify_password"));
        // None of the four refusals so far sent a change_password request.
        assertTrue(backend.received("change_password").isEmpty());

        type(modify, "et_old_password", "wrong1");
        type(modify, "et_password", "new111");
        type(modify, "et_password_again", "new111");
        // A wrong old password is refused, the dialog stays open and the session keeps its
        // username.
        assertEquals("原密码错误", tap(modify, "btn_modify_password"));
        assertTrue(modify.isShowing());
        assertEquals("centre1", MasterAPI.getInstance().getUsername());

        type(modify, "et_old_password", "abc123");
        assertEquals("密码修改成功,请重新登录", tap(modify, "btn_modify_password"));
        // The logout may land after the toast, so the test waits for it separately.
        settle(() -> loggedOut[0]);
        assertFalse(modify.isShowing());
        assertFalse(centre.isShowing());
        // Success clears the session username, removes the float ball and blanks the stored
        // password of the saved account.
        assertEquals("", MasterAPI.getInstance().getUsername());
        assertNull(FloatBallTest.ball());
        assertEquals("", CommonUtil.getLoginAccount("centre1").getPassword());
        // Logging in with the new password proves the backend accepted the change.
        assertEquals("the new password logs in", 1, login("centre1", "new111").getStatus());
    }

    @Test
    public void bindPhoneSendsACodeRefusesAWrongOneAndTheCentreShowsTheMaskedPhone() {
        // Another account already owns this number, so binding it to the test account must be
        // refused.
        backend.addAccount("owner2", "abc123", "13900002222");
        openCentre("centre2");
        assertEquals("未绑定", text(centre, "uc_tv_phone"));
        Dialog bind = open("uc_tv_bind_phone");
        assertEquals("请输入手机号", tap(bind, "btn_code"));
        assertEquals("请输入手机号", tap(bind, "btn_binding_phone"));
        type(bind, "et_phone", "13900002222");
        assertEquals("该手机号已绑定其他账号", tap(bind, "btn_code"));
        // After a refused code request the button stays enabled, with no countdown.
        assertTrue("the code can be asked again", view(bind, "btn_code").isEnabled());

        type(bind, "et_phone", "13800002222");
        assertEquals("验证码发送成功，请注意查收", tap(bind, "btn_code"));
        assertFalse("counting down", view(bind, "btn_code").isEnabled());
        assertEquals("请输入验证码", tap(bind, "btn_binding_phone"));
        String code = backend.lastCode("13800002222");
        // Picks a six-digit code guaranteed to differ from the one the backend sent.
        type(bind, "et_code", code.equals("111111") ? "222222" : "111111");
        assertEquals("验证码错误", tap(bind, "btn_binding_phone"));
        assertEquals("未绑定", text(centre, "uc_tv_phone"));

        type(bind, "et_code", code);
        assertEquals("手机绑定成功", tap(bind, "btn_binding_phone"));
        assertFalse(bind.isShowing());
        // The centre shows the bound phone masked, keeping the first three and last four digits.
        assertEquals("138****2222", text(centre, "uc_tv_phone"));

        // closed and opened again, the centre shows the saved phone
        view(centre, "uc_iv_back").performClick();
        assertFalse(centre.isShowing());
        FloatBallTest.menu("ll_float_account");
        // A freshly opened centre reads the phone from preferences and still shows it masked.
        assertEquals("138****2222", text(ShadowDialog.getLatestDialog(), "uc_tv_phone"));
    }

    @Test
    public void realNameRefusesEmptyFieldsAndOnSuccessShowsVerified() {
        openCentre("centre3");
        assertEquals("未认证", text(centre, "uc_tv_idcard"));
        Dialog real = open("uc_tv_real_name");
        assertEquals("请输入您的姓名", tap(real, "btn_identity_verification"));
        type(real, "et_name", "张三");
        assertEquals("您还没输入身份证号码", tap(real, "btn_identity_verification"));
        assertTrue(backend.received("real_name").isEmpty());
        // A malformed ID card number is refused, and the centre keeps showing unverified.
        type(real, "et_id_card", "123");
        assertEquals("请输入正确的姓名和身份证号码", tap(real, "btn_identity_verification"));
        assertEquals("未认证", text(centre, "uc_tv_idcard"));

        type(real, "et_id_card", "11010119900101123X");
        assertEquals("实名认证成功", tap(real, "btn_identity_verification"));
        assertFalse(real.isShowing());
        assertEquals("已认证", text(centre, "uc_tv_idcard"));
        // The verified number is saved under id_card, which the centre's processLogic reads the
        // next time it opens.
        assertEquals("11010119900101123X", XPreferenceUtil.getPreference(app, "id_card", ""));
    }
}
