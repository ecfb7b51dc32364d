/*
 * Checks the notices shown after login. loginWithNotice has the backend hold one notice with a
 * time window relative to now, then logs in. The tests look for a scrolling bar in a window of its
 * own for type 1, or a MainDialog popup for type 2. Both open the same link, which must start
 * SPWebviewActivity with the notice's URL and the title 公告; a notice whose window starts later
 * shows neither.
 */
package com.sp.sdk;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sp.device.Phone;
import com.sp.h5_game.SPChannelAPI;
import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.activity.WebViewActivity;
import com.sp.sdk.utils.XResourceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class NoticeTest extends SdkTestBase {
    private static final String TEXT = "新服开启,登录即送礼包";
    private static final String LINK = "http://127.0.0.1/notice/1";

    /** Logs in while the stand-in holds a notice of this type, shown from..to seconds from now. */
    private void loginWithNotice(int type, long from, long to) {
        // Times are in seconds since the epoch, so from and to are offsets in seconds; for
        // example, -60 and 600 mean the notice started a minute ago and ends in ten minutes.
        long now = System.currentTimeMillis() / 1000;
        backend.setNotice(type, TEXT, LINK, now + from, now + to);
        backend.addAccount("noticer", "pass123", null);
        startGame(new SPChannelAPI());
        assertEquals(1, login("noticer", "pass123").getStatus());
        // Clears the activities started during login so that assertOpensTheLink sees only the page
        // the link opens.
        shadowOf(app).clearNextStartedActivities();
    }

    private int id(String name) {
        return XResourceUtil.getId(app, name);
    }

    /** The scrolling notice's own window, or null. */
    private View marquee() {
        // The bar has its own window, so it is found by searching each root view Phone gives for
        // auto_scroll_text.
        List<View> roots = Phone.roots();
        for (View root : roots) {
            if (root.findViewById(id("auto_scroll_text")) != null) {
                return root;
            }
        }
        return null;
    }

    private void assertOpensTheLink() {
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(SPWebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(LINK, page.getStringExtra(WebViewActivity.URL_TAG));
        assertEquals("公告", page.getStringExtra(WebViewActivity.TITLE_TEXT_TAG));
    }

    @Test
    public void aScrollingNoticeScrollsWithALinkAndACloseButton() {
        loginWithNotice(1, -60, 600);
        settle(() -> marquee() != null);
        View bar = marquee();
        TextView text = bar.findViewById(id("auto_scroll_text"));
        assertEquals(TEXT, text.getText().toString());
        // Waits until the text has started scrolling.
        settle(() -> text.getScrollX() != 0);

        bar.findViewById(id("goto_webview")).performClick();
        assertOpensTheLink();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120)); // its 5 rounds done, the link goes
        // Once the rounds are over, the text is back at scroll 0 and the link button is hidden.
        assertEquals(0, text.getScrollX());
        assertEquals(View.GONE, bar.findViewById(id("goto_webview")).getVisibility());
        bar.findViewById(id("close_marquee")).performClick();
        settle(() -> marquee() == null);
    }

    @Test
    public void aPopupNoticeOpensItsLink() {
        loginWithNotice(2, -60, 600);
        settle(() -> ShadowDialog.getLatestDialog() instanceof MainDialog);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals(TEXT, ((TextView) view(popup, "tip_text")).getText().toString());
        assertEquals("公告", ((TextView) view(popup, "tv_title")).getText().toString());

        view(popup, "sure").performClick();
        assertOpensTheLink();
        assertFalse(popup.isShowing());
    }

    @Test
    public void aNoticeOutsideItsTimeShowsNothing() {
        loginWithNotice(2, 600, 1200);
        // Waits until the notice request has reached the backend and then a little longer, so that
        // seeing no notice means it was judged out of its time and not just not fetched yet.
        settle(() -> backend.methods().contains("/notice"));
        settle(300);
        assertFalse(ShadowDialog.getLatestDialog() instanceof MainDialog);
        assertNull(marquee());
    }
}
