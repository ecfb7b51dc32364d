/*
 * Drives the SDK's float ball, a FloatLayout window shown after login, through taps, drags and
 * shakes using the Phone helper. It checks where the ball sits, which side its menu opens on, and
 * what each menu item opens. ball, find and menu search the window roots that Phone.roots lists;
 * ball idles the main looper first, because a removed window only goes on the next loop. Position
 * is read from the ball's live WindowManager.LayoutParams and the side from PreferebceManager. The
 * shake tests add an accelerometer to the sensor manager before the game starts.
 */
package com.sp.sdk;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.sp.device.Phone;
import com.sp.h5_game.SPChannelAPI;
import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.activity.WebViewActivity;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.SPGameController;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.utils.PreferebceManager;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.CustomerDialog;
import com.sp.sdk.view.FloatLayout;
import com.sp.sdk.view.UserCenterDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FloatBallTest extends SdkTestBase {
    /** The float ball's window, or null when it is not on screen (a removed window goes on the next loop). */
    static FloatLayout ball() {
        shadowOf(Looper.getMainLooper()).idle();
        List<View> roots = Phone.roots();
        for (View root : roots) {
            if (root instanceof FloatLayout) {
                return (FloatLayout) root;
            }
        }
        return null;
    }

    /** The view with that id in the top-most window holding it, or null. */
    static View find(String id) {
        Context ctx = RuntimeEnvironment.getApplication();
        List<View> roots = Phone.roots();
        // Walks from the last root down, so the top-most window wins when several hold the id.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i).findViewById(XResourceUtil.getId(ctx, id));
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** A tap on the ball (a second later: it drops quick repeats), then on a menu item. */
    static void menu(String item) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Phone.tap(ball());
        Phone.tap(find(item));
    }

    private void loginWithAccelerometer(String name) {
        // The shadow sensor manager starts with no accelerometer; one is added before startGame so
        // the shake steps have a sensor to drive.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        startGame(new SPChannelAPI());
        backend.addAccount(name, "abc123", null);
        assertEquals(1, login(name, "abc123").getStatus());
    }

    /** Opens and closes the menu: true when the ball's own button is at its right end. */
    private boolean menuOnRight() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Phone.tap(ball());
        // The ball's own icon sits in a container whose parent also holds the menu items. That
        // container's index tells which end of the menu the ball is on.
        View main = (View) find("iv_float_icon").getParent();
        ViewGroup menu = (ViewGroup) main.getParent();
        // Tapping the ball's own button closes the menu.
        Phone.tap(main);
        assertNull("the menu closes", find("iv_float_icon"));
        // Last child means the ball is at the right end, so the menu opened on its left.
        return menu.indexOfChild(main) == menu.getChildCount() - 1;
    }

    @Test
    public void aTapOpensTheMenuOnTheBallsSideAndADragSticksItToTheNearerSide() {
        loginWithAccelerometer("ball1");
        // This is the live params object, so later checks see the window manager's updates without
        // fetching it again.
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) ball().getLayoutParams();
        int width = app.getResources().getDisplayMetrics().widthPixels;
        assertEquals(0, at.x);
        // The ball starts at the left edge, two thirds of the way down: on a screen 1200 px tall,
        // y is 800.
        assertEquals(2 * app.getResources().getDisplayMetrics().heightPixels / 3, at.y);
        assertFalse(menuOnRight());

        Phone.drag(ball(), width - 40, 200); // the finger holds the ball 1 px from its corner
        settle(() -> at.x >= width);         // past the right edge: the window manager keeps it at the edge
        // The finger's y of 200, less the 1 px hold offset, puts the window's top at 199.
        assertEquals(199, at.y);
        // The side is saved, so the next menu opens leftwards from the right edge.
        assertTrue(new PreferebceManager(app).isDisplayRight());
        assertTrue(menuOnRight());
        // 300 ms later, nothing has pulled it back or moved it vertically.
        settle(300);
        assertTrue(at.x >= width);
        assertEquals("it keeps its place", 199, at.y);

        // Dropped just left of the middle, it sticks to the left: x is 0, and y is 100 - 1 = 99.
        Phone.drag(ball(), width / 2 - 10, 100);
        settle(() -> at.x == 0);
        assertEquals(99, at.y);
        assertFalse(new PreferebceManager(app).isDisplayRight());
        assertFalse(menuOnRight());
    }

    @Test
    public void draggedToTheBottomMiddleItAsksToHideAndAShakeBringsItBack() {
        loginWithAccelerometer("ball2");
        int width = app.getResources().getDisplayMetrics().widthPixels;
        int bottom = app.getResources().getDisplayMetrics().heightPixels - 10;
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) ball().getLayoutParams();
        // Near the bottom but at the left edge, a drop asks nothing.
        Phone.drag(ball(), 20, bottom);
        settle(() -> at.x == 0);
        assertFalse("a corner is not the hiding place", ShadowDialog.getLatestDialog() instanceof MainDialog);

        // At the bottom middle, the ball still sticks to the left and also asks whether to hide.
        Phone.drag(ball(), width / 2, bottom);
        settle(() -> at.x == 0);
        MainDialog ask = (MainDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否隐藏悬浮窗(摇晃手机可再次打开)", ((TextView) view(ask, "tip_text")).getText().toString());
        // "other" declines: the dialog closes and the ball stays.
        view(ask, "other").performClick();
        assertFalse(ask.isShowing());
        assertNotNull(ball());

        Phone.drag(ball(), width / 2, bottom);
        settle(() -> at.x == 0);
        ask = (MainDialog) ShadowDialog.getLatestDialog();
        assertEquals("隐藏", ((TextView) view(ask, "sure")).getText().toString());
        // "sure" hides it: the window is removed.
        view(ask, "sure").performClick();
        assertNull(ball());

        // A weak shake (3) leaves it hidden; a strong one (20) shows it again.
        Phone.shake(app, 3);
        assertNull("a light move is no shake", ball());
        Phone.shake(app, 20);
        assertNotNull(ball());

        // Logout removes the ball, and after more than a second a shake no longer brings it back.
        SPGameController.getInstance().logout();
        assertNull(ball());
        settle(1100);
        Phone.shake(app, 20);
        assertNull("logged out, a shake shows nothing", ball());

        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        assertEquals(1, login("ball2", "abc123").getStatus());
        // Logging in again does not register a second listener; onDestroy unregisters the one
        // there is.
        assertEquals("one shake listener however often the player logs in", 1, shadowOf(sensors).getListeners().size());
        SPGameController.getInstance().onDestroy(activity);
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void aTapWhileTheMenuShowsLeavesOneMenuAndLogoutClosesIt() {
        startGame(new SPChannelAPI());
        backend.addAccount("ball4", "abc123", null);
        login("ball4", "abc123");
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) ball().getLayoutParams();
        // The ball's own width, kept for comparison after the menu closes.
        int width = at.width;
        // Each tap comes a second after the last, so the second one is not dropped as a quick
        // repeat.
        for (int i = 0; i < 2; i++) { // the second tap while the menu shows
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Phone.tap(ball());
        }
        int menus = 0;
        // Counts menus across all windows: the second tap must not have added another.
        for (View root : Phone.roots()) {
            menus += root.findViewById(XResourceUtil.getId(app, "iv_float_icon")) != null ? 1 : 0;
        }
        assertEquals(1, menus);
        Phone.tap((View) find("iv_float_icon").getParent());
        assertEquals("the ball gets its own size back", width, at.width);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Phone.tap(ball());
        assertNotNull(find("iv_float_icon"));
        // Logout with the menu open removes both the ball and the menu.
        SPGameController.getInstance().logout();
        assertNull(ball());
        assertNull("the menu goes with the ball", find("iv_float_icon"));
    }

    @Test
    public void theMenuOpensTheAccountCentreGiftTaskAndServicePages() {
        startGame(new SPChannelAPI());
        backend.addAccount("ball3", "abc123", null);
        login("ball3", "abc123");

        // In the default native mode, the account item opens UserCenterDialog and the menu closes.
        menu("ll_float_account");
        assertTrue(ShadowDialog.getLatestDialog() instanceof UserCenterDialog);
        assertNull("the menu closes", find("iv_float_icon"));
        ShadowDialog.getLatestDialog().dismiss();
        menu("ll_float_package");
        // The gift page starts from the game activity as an SPWebviewActivity carrying a URL and a
        // title.
        Intent gift = shadowOf(activity).getNextStartedActivity();
        assertEquals(SPWebviewActivity.class.getName(), gift.getComponent().getClassName());
        assertEquals(Constant.GAME_GIFT + "1001?sdk=3", gift.getStringExtra(WebViewActivity.URL_TAG));
        assertEquals("礼包", gift.getStringExtra(WebViewActivity.TITLE_TEXT_TAG));
        menu("ll_float_task");
        assertEquals(Constant.TASK_CENTER_URL, shadowOf(activity).getNextStartedActivity().getStringExtra(WebViewActivity.URL_TAG));
        menu("ll_float_setting");
        // The setting item opens the customer service dialog while nativeStatus is not 0.
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomerDialog);
        ShadowDialog.getLatestDialog().dismiss();

        // H5 mode: the account centre and the service are the backend's pages
        MasterAPI.getInstance().nativeStatus = 0;
        // With nativeStatus 0, the account and service items open the backend's web pages instead
        // of native dialogs.
        menu("ll_float_account");
        assertEquals(Constant.USER_CENTER, shadowOf(activity).getNextStartedActivity().getStringExtra(WebViewActivity.URL_TAG));
        menu("ll_float_setting");
        assertEquals(Constant.CUSTOMER_SERVICE, shadowOf(activity).getNextStartedActivity().getStringExtra(WebViewActivity.URL_TAG));
    }
}
