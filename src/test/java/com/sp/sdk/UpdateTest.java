package com.sp.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.sp.h5_game.SPChannelAPI;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.SPGameController;
import com.sp.sdk.entity.LoginResult;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends SdkTestBase {
    /**
     * 1024 * 1024 = 1048576 bytes, the same size `SPBackend` serves.
     */
    private static final int APK_SIZE = 1024 * 1024; // the stand-in's APK

    @Before
    public void forgetFileProviderRoots() { // FileProvider keeps the roots of the first test's storage directory
        // Clearing the static cache makes `FileProvider` work out its roots again for this test's
        // storage directory.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    private File apk() {
        // The tests expect the SDK to save the package at this path.
        return new File(Environment.getExternalStorageDirectory() + "/Download", "game.apk");
    }

    private void startWithUpdate(String url, int updateSwitch) {
        // These values go into the `sdk_config` answer that `startGame` waits for. `updateSwitch`
        // 1 is the forced case in the tests below.
        backend.setConfig("download_url", url).setConfig("version_code", 2).setConfig("update_switch", updateSwitch);
        startGame(new SPChannelAPI());
        shadowOf(app).clearNextStartedActivities(); // the splash screen
    }

    private String url() {
        return "http://127.0.0.1:" + backend.port() + "/download/game.apk";
    }

    private Dialog dialog(String tip) {
        // Both the shown state and the tip text are checked, so the call waits for the second
        // dialog even while the first one is still the latest.
        settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && tip.equals(text(ShadowDialog.getLatestDialog(), "tip_text")));
        return ShadowDialog.getLatestDialog();
    }

    private String text(Dialog d, String id) {
        View v = view(d, id);
        // Null for a missing view or one that is not a `TextView`, so the waiting condition stays
        // false instead of throwing.
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }

    /** The install intent, started by the SDK from the game's Activity. */
    private Intent installed() {
        // Peeking waits without using up the intent. The following `get` takes it off the list, so
        // a later call waits for a newer start.
        settle(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    private static byte[] expected(int from, int to) {
        byte[] b = new byte[to - from];
        for (int i = from; i < to; i++) {
            // Same formula as the served package: byte i is (i * 31 + 7) cut to 8 bits. For
            // example, i = 10 gives 317, stored as 61. The result covers `from` up to `to - 1`.
            b[i - from] = (byte) (i * 31 + 7);
        }
        return b;
    }

    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type removes the active network, so the SDK sees no connection.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void confirmingDownloadsTheApkAndStartsItsInstall() throws Exception {
        startWithUpdate(url(), 0);
        view(dialog("发现新版本,是否安装?"), "sure").performClick();
        view(dialog("当前为使用数据流量,是否安装?"), "sure").performClick(); // not on Wi-Fi: the mobile-data question
        assertEquals("将在后台下载,请稍后...", ShadowToast.getTextOfLatestToast());

        Intent install = installed();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.sp.h5_game.fileprovider/sp_download/game.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags());
        // The whole 1 MiB must match, which also shows nothing was written twice.
        assertArrayEquals(expected(0, APK_SIZE), Files.readAllBytes(apk().toPath()));
    }

    @Test
    public void aPartialFileResumesWhereItStopped() throws Exception {
        apk().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(apk())) {
            // The first 400000 bytes are in place. For the final compare to pass, exactly the
            // remaining 648576 bytes must be appended.
            out.write(expected(0, 400000));
        }
        startWithUpdate(url(), 0); // the package is already there: no question, the download goes on with a Range

        assertEquals("content://com.sp.h5_game.fileprovider/sp_download/game.apk", installed().getData().toString());
        assertArrayEquals(expected(0, APK_SIZE), Files.readAllBytes(apk().toPath()));
        // Null means no dialog was ever shown in this test.
        assertNull(ShadowDialog.getLatestDialog());

        try (FileOutputStream out = new FileOutputStream(apk())) {
            out.write(expected(0, 400000));
        }
        backend.setRanges(false); // a server that answers the Range with the whole file: written from the start
        // Starts the update flow again directly, without a new `startGame`.
        MasterAPI.getInstance().updataApk();
        installed();
        // Turned back on because `backend` is shared by the other tests of this class.
        backend.setRanges(true);
        // Exactly 1 MiB shows the full answer replaced the 400000 bytes rather than being appended
        // after them.
        assertArrayEquals(expected(0, APK_SIZE), Files.readAllBytes(apk().toPath()));
    }

    @Test
    public void aForcedUpdateBlocksLoginAndShowsTheDownload() {
        startWithUpdate(url(), 1);
        LoginResult[] result = new LoginResult[1];
        SPGameController.getInstance().login(r -> result[0] = r);
        // The result is already set when `login` returns, without waiting for the looper.
        assertEquals(404, result[0].getStatus());
        assertEquals("游戏版本过低需要更新才能游玩", result[0].getMsg());
        Dialog update = dialog("发现新版本,是否安装?");
        // The `other` button is hidden, leaving no way to skip the update.
        assertEquals(View.GONE, view(update, "other").getVisibility());
        // A full back press, key down then up. The dialog must still show after 100 ms.
        update.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        update.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle(100);
        assertTrue(update.isShowing());

        network(ConnectivityManager.TYPE_WIFI); // on Wi-Fi no question
        view(update, "sure").performClick();
        // With Wi-Fi active the click closes the dialog and goes straight to the download, with no
        // mobile-data question.
        assertFalse(update.isShowing());
        installed();
        Dialog loading = ShadowDialog.getLatestDialog(); // shown while downloading, hidden at the end
        // The loading text keeps its last progress value after the dialog is hidden.
        assertEquals("下载中 1m/1m", ((TextView) view(loading, "main_loading_text")).getText().toString());
        assertFalse(loading.isShowing());
    }

    @Test
    public void aFailedDownloadToastsItsReason() {
        // Port 1 on localhost has nothing listening, so the download fails.
        startWithUpdate("http://127.0.0.1:1/download/game.apk", 0);
        network(ConnectivityManager.TYPE_MOBILE);
        view(dialog("发现新版本,是否安装?"), "sure").performClick();
        view(dialog("当前为使用数据流量,是否安装?"), "sure").performClick();
        // The toast starts with the failure prefix and includes the address that failed.
        settle(() -> ShadowToast.getTextOfLatestToast().startsWith("下载失败["));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("127.0.0.1:1"));

        network(-1); // without a network it says so
        MasterAPI.getInstance().updataApk();
        view(dialog("发现新版本,是否安装?"), "sure").performClick();
        view(dialog("当前为使用数据流量,是否安装?"), "sure").performClick();
        // Without an active network the toast is the no-network message instead of a download
        // error.
        settle(() -> "网络不可用，请检查网络设置".equals(ShadowToast.getTextOfLatestToast()));
    }
}
