/*
 * Tests the SDK's request path end to end: a `ParamsGenerate` login request, an unreachable
 * address and an SDK broadcast. Each test posts through `OkHttp` with a callback that stores what
 * it got and on which thread. `settle` then polls until the callback has run. The assertions check
 * the parsed `Response` or the `Exception`, that the callback ran on the main looper's thread, and
 * what `SPBackend` decoded from the request.
 */
package com.sp.sdk;

import android.os.Looper;

import com.sp.h5_game.SPChannelAPI;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.entity.Response;
import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.http.OkHttpParams;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.utils.XCommUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The request protocol as every SDK call uses it: ParamsGenerate → the stand-in → OKHttpCallback on the main thread. */
public class ProtocolTest extends SdkTestBase {
    /**
     * Index 0 gets the `Response` or `Exception` and index 1 the thread the callback ran on. The
     * callbacks write index 1 first, so once a poll sees index 0 set, the thread is there too.
     */
    private final Object[] answer = new Object[2];

    @Test
    public void anErrorAnswerReachesOnSuccessWithItsStatus() throws Exception {
        startGame(new SPChannelAPI());
        ParamsGenerate params = new ParamsGenerate(activity);
        params.put("username", "nobody_here");
        params.put("password", "secret1");
        // The account does not exist, so the server answers with a non-zero status. The checks
        // below show that such an answer still arrives through `onSuccess`, not `onFailure`.
        post(params.getPrefixURL(Constant.BASE_URL), params.getHttpParams(Constant.LOGIN, 1));
        settle(() -> answer[0] != null);

        Response response = (Response) answer[0];
        assertTrue(response.getStatus() != 0);
        assertEquals("账号不存在", response.getMsg());
        assertEquals(Looper.getMainLooper().getThread(), answer[1]);
        // `received("login")` lists the decoded JSON of each login request in arrival order, so
        // index 0 is this test's request.
        assertEquals("nobody_here", new JSONObject(backend.received("login").get(0)).getString("username"));
    }

    @Test
    public void aRefusedConnectionReachesOnFailureOnTheMainThread() throws Exception {
        startGame(new SPChannelAPI());
        int closedPort;
        // Binding port 0 takes a free port, and closing the socket at once leaves nothing
        // listening there, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // No server reads `"x"`, so its content does not matter.
        post("http://127.0.0.1:" + closedPort + "/user/login", "x");
        settle(() -> answer[0] != null);
        assertTrue(answer[0] instanceof Exception);
        assertEquals(Looper.getMainLooper().getThread(), answer[1]);
    }

    @Test
    public void aMessageBroadcastIsToasted() {
        startGame(new SPChannelAPI());
        XCommUtil.sendBroadcast(activity, "支付请求失败: 余额不足");
        // `settle` returns at once if a toast is already shown, else it runs the main looper until
        // one appears.
        settle(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("支付请求失败: 余额不足", ShadowToast.getTextOfLatestToast());
    }

    private void post(String url, String data) {
        OkHttpParams form = new OkHttpParams();
        form.put("data", data);
        OkHttp.getInstance(activity).post(url, form, true, new OKHttpCallback<Response>() {
            @Override
            public void onSuccess(String str, Response data) {
                // `str` is the raw answer text, given alongside the parsed object.
                assertNotNull(str);
                answer[1] = Thread.currentThread();
                answer[0] = data;
            }

            @Override
            public void onFailure(Exception e) {
                answer[1] = Thread.currentThread();
                answer[0] = e;
            }
        });
    }
}
