/*
 * Drives the login dialog's "can't log in" popup against the fake backend and checks the three
 * dialogs its items open. openFromLogin starts a controller login so the login dialog exists,
 * opens the popup, taps one item and returns the latest dialog. tapForToast and text then read
 * what a tap or a label shows. Each test calls startGame, after seeding any backend accounts or
 * config, before openFromLogin. Backend state, such as the captcha answer and the codes it issued,
 * is read back to fill in the dialogs.
 */
package com.sp.sdk;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sp.h5_game.SPChannelAPI;
import com.sp.sdk.activity.SPWebViewDialog;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.SPGameController;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.CustomerDialog;
import com.sp.sdk.view.ForgetAccountDialog;
import com.sp.sdk.view.ForgetPasswordDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "Can't log in" from the login dialog: forgot password, forgot account, customer service. */
public class CanNotLoginTest extends SdkTestBase {

    /** The login dialog's "can't log in" popup, then one of its items; answers the dialog it opens. */
    private Dialog openFromLogin(String item) {
        // The callback does nothing: only the login dialog this call leaves on screen matters
        // here.
        SPGameController.getInstance().login(r -> { });
        view(MasterAPI.getInstance().getLoginDialog(), "login_tv_can_not_login").performClick();
        // The "can't log in" link shows a PopupWindow rather than a dialog, so it is taken from
        // the application shadow's latest popup.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue("measured to be placed above the link", popup.getContentView().getMeasuredHeight() > 0);
        // Items are looked up by resource name in the popup's own content view, because the popup
        // is not part of the login dialog's view tree.
        popup.getContentView().findViewById(XResourceUtil.getId(app, item)).performClick();
        // Tapping any item must dismiss the popup before the dialog it opens is used.
        assertFalse(popup.isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Taps a view and waits until a toast appears, then returns its text. The toast record is
     * reset first, so a toast left by an earlier tap cannot end the wait; each answer therefore
     * belongs to this tap.
     */
    private String tapForToast(Dialog d, String id) {
        ShadowToast.reset();
        view(d, id).performClick();
        settle(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private String text(Dialog d, String id) {
        return ((TextView) view(d, id)).getText().toString();
    }

    @Test
    public void forgotPasswordResetsItWithCaptchaAndSmsCode() {
        // The phone number is what lets the backend issue a reset code for this account.
        backend.addAccount("forgot01", "oldpass1", "13700137000");
        startGame(new SPChannelAPI());
        Dialog d = openFromLogin("tv_forget_password");
        assertTrue(d instanceof ForgetPasswordDialog);
        // The captcha image loads asynchronously. Waiting for both the visible image and the
        // backend's stored answer keeps the answer typed later in step with the image on screen.
        settle(() -> view(d, "img_answer").getVisibility() == View.VISIBLE && backend.captchaAnswer() != null);
        assertEquals(View.GONE, view(d, "tv_answer").getVisibility());

        // Send-code checks run in order: account, then answer present, then answer correct. Each
        // refusal below is reached by filling only the fields before it.
        assertEquals("请输入您的账号", tapForToast(d, "btn_code"));
        type(d, "et_account", "forgot01");
        assertEquals("您还没输入图片中的答案", tapForToast(d, "btn_code"));
        type(d, "et_answer", "wrong");
        assertEquals("图片验证码错误", tapForToast(d, "btn_code"));
        // A wrong answer makes the dialog fetch a fresh image, so the image request count goes
        // from 1 to 2 and the old answer no longer counts. The next wait picks up the new one.
        settle(() -> backend.received("/captcha.png").size() == 2); // a new image
        settle(() -> backend.captchaAnswer() != null);

        type(d, "et_answer", backend.captchaAnswer());
        assertEquals("验证码发送成功，请注意查收", tapForToast(d, "btn_code"));
        // The backend records the SMS code it issued, and the test types it back as the player
        // would.
        String code = backend.lastCode("forgot01");
        assertNotNull(code);

        type(d, "et_password", "newpass1");
        type(d, "et_password_again", "newpass2");
        assertEquals("您还没输入验证码", tapForToast(d, "btn_forget_password"));
        type(d, "et_code", code);
        assertEquals("两次密码不一致", tapForToast(d, "btn_forget_password"));
        // The passwords still differ here, yet the account message is shown: the account is
        // checked before the password match.
        type(d, "et_account", "");
        assertEquals("请输入您的账号", tapForToast(d, "btn_forget_password"));
        assertEquals(3, backend.received("get_password").size()); // the refusals sent nothing

        type(d, "et_account", "forgot01");
        type(d, "et_password_again", "newpass1");
        // Only now do all fields agree; success also closes the dialog.
        assertEquals("密码已重置,请使用新密码登录", tapForToast(d, "btn_forget_password"));
        assertFalse(d.isShowing());

        Dialog login = MasterAPI.getInstance().getLoginDialog();
        type(login, "login_et_account", "forgot01");
        type(login, "login_et_password", "oldpass1");
        // The old password fails with backend error code 3 and the new one logs in with status 1,
        // so the reset reached the account.
        assertEquals("密码错误[错误码: 3]", tapForToast(login, "login_btn_login"));
        assertEquals(1, login("forgot01", "newpass1").getStatus());
    }

    @Test
    public void forgotAccountListsTheAccountsDeletedHere() {
        startGame(new SPChannelAPI());
        // No account has ever logged in on this device yet, so the list is hidden and the tip is
        // shown instead.
        Dialog none = openFromLogin("tv_forget_account");
        assertTrue(none instanceof ForgetAccountDialog);
        assertEquals(View.GONE, view(none, "ll_account_content").getVisibility());
        assertEquals("您还没有在本机登录过账号", text(none, "tv_history_tip"));
        none.dismiss();

        // No phone number is needed: this account only has to log in once and then be deleted.
        backend.addAccount("lost0001", "pass0001", null);
        login("lost0001", "pass0001");
        // After one login and one delete, the dialog's history list holds exactly that account.
        CommonUtil.deleteLoginAccount("lost0001");
        Dialog d = openFromLogin("tv_forget_account");
        ListView list = (ListView) view(d, "lv_history_account");
        assertEquals(1, list.getAdapter().getCount());
        // The row is built straight from the adapter, so its views can be read and clicked without
        // the list laying out.
        View item = list.getAdapter().getView(0, null, list);
        assertEquals("lost0001", ((TextView) item.findViewById(XResourceUtil.getId(app, "account_history_name"))).getText().toString());
        // The copy button puts the name on the system clipboard and confirms it with a toast.
        item.findViewById(XResourceUtil.getId(app, "account_history_copy")).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("lost0001", clipboard.getText().toString());
        assertEquals("账号已复制在剪切板中", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customerServiceShowsTheConfigAndStartsItsIntents() {
        // The empty group setting must be in place while startGame fetches the config. The finally
        // block restores the usual value even if startup throws.
        backend.setConfig("gm_qq_group", "");
        try {
            startGame(new SPChannelAPI());
        } finally {
            backend.setConfig("gm_qq_group", "600000000");
        }
        Dialog d = openFromLogin("tv_contact_us");
        assertTrue(d instanceof CustomerDialog);
        assertEquals("客服电话 :400-800-0000", text(d, "txt_callPhone"));
        assertEquals("客服QQ :800000000", text(d, "txt_customer_service_qq"));
        // An empty group setting shows the placeholder label and disables the group row.
        assertEquals("客服QQ群 :暂无", text(d, "txt_customer_service_qq_group"));
        assertFalse(view(d, "rlayout_qq_group").isEnabled());

        view(d, "txt_callPhone").performClick(); // no CALL_PHONE yet: asked for, nothing dialled
        // Without the permission, the dialog starts the system permission request, recognised by
        // its action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).getNextStartedActivity().getAction());
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // After the grant, the same tap dials: ACTION_CALL with a tel: URI built from the
        // configured number.
        view(d, "txt_callPhone").performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-800-0000", call.getDataString());

        view(d, "rlayout_qq").performClick();
        // The chat row builds its URI with the configured service number as uin.
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800000000", shadowOf(app).getNextStartedActivity().getDataString());
        view(d, "rlayout_qq_group").performClick();
        // The group link ends with the group key, URL-encoded (%26 is "&" and %3D is "=").
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().endsWith("%26k%3Dspgroupkey"));
        view(d, "txt_web_url").performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());

        view(d, "btn_contact").performClick(); // the appeal page
        Dialog web = ShadowDialog.getLatestDialog();
        // The appeal page opens in an in-app web view dialog, not an activity.
        assertTrue(web instanceof SPWebViewDialog);
        assertEquals("账号申诉", text(web, "title_text"));
    }
}
