/*
 * Stand-in for the phone (a device is not rebuilt here): runs the H5 game shell's MainActivity under Robolectric,
 * against the SP backend stand-in on 127.0.0.1, and reads typed commands from standard input as a person taps a phone:
 *   show | type <id> <text> | tap <id>[#n] | drag <id>[#n] <x> <y> | shake | back | js <method> <json> | backend <call> <args> | wait <ms> | quit
 * The phone has no active network (Bugly uploads nothing); OkHttp still reaches the stand-in on the loopback.
 */
package com.sp.device;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.sp.backend.SPBackend;
import com.sp.h5_game.MainActivity;
import com.sp.sdk.core.MasterAPI;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class Phone {
    public static final int PORT = 18765;
    private static SPBackend standIn;

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private Application app;
    private int logSeen;

    /** args: the backend stand-in's config for this run as name=value (e.g. adult_verify=1). */
    public static void main(String[] args) {
        System.setProperty("phone.config", String.join(" ", args));
        Result result = JUnitCore.runClasses(Phone.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The phone as tests and the driver set it up: no active network, the SDK's permissions granted. */
    public static Application prepare() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).setDefaultNetworkActive(false);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        return app;
    }

    public static String encryptKey(Context ctx) {
        return ctx.getString(ctx.getResources().getIdentifier("pupu_client_id", "string", ctx.getPackageName()));
    }

    @Test
    public void run() throws Exception {
        installWebView();
        app = prepare();
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        SPBackend backend = SPBackend.start(PORT, encryptKey(app));
        for (String kv : System.getProperty("phone.config", "").split(" ")) {
            if (kv.contains("=")) {
                backend.setConfig(kv.split("=", 2)[0], kv.split("=", 2)[1]);
            }
        }
        try {
            stack.add(Robolectric.buildActivity(MainActivity.class).setup());
            settle(500);
            standIn = backend;
            System.out.println("手机已启动, 命令: show | type <id> <text> | tap <id>[#n] | drag <id>[#n] <x> <y> | shake | back | js <method> <json> | backend <call> <args> | wait <ms> | quit");
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                if ("quit".equals(line)) {
                    break;
                }
                try {
                    command(line);
                } catch (Exception e) {
                    System.out.println("错误: " + e);
                }
            }
        } finally {
            backend.stop();
        }
    }

    private void command(String line) throws Exception {
        String[] p = line.split(" ", 3);
        switch (p[0]) {
            case "show":
                show();
                return;
            case "type":
                ((EditText) find(p[1])).setText(p.length > 2 ? p[2] : "");
                break;
            case "tap":
                tap(find(p[1]));
                break;
            case "drag":
                String[] to = p[2].split(" ");
                drag(find(p[1]), Float.parseFloat(to[0]), Float.parseFloat(to[1]));
                break;
            case "back":
                View top = null;
                for (View root : roots()) { // the key goes to the top-most window that takes focus (not the float ball)
                    if ((((WindowManager.LayoutParams) root.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) top = root;
                }
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "js":
                System.out.println("js返回: " + js(p[1], p.length > 2 ? p[2] : "{}"));
                break;
            case "shake":
                shake(app, 20);
                break;
            case "wait":
                settle(Long.parseLong(p[1]));
                return;
            case "backend":
                System.out.println("backend返回: " + backend(line.substring(8).trim().split(" ")));
                break;
            default:
                System.out.println("未知命令: " + p[0]);
                return;
        }
        settle(300);
    }

    /** Lets the backend answer and the main thread run, advancing the clock with real time; acts as the system for started activities. */
    private void settle(long ms) throws InterruptedException {
        for (long t = 0; t <= ms; t += 50) {
            Thread.sleep(50);
            // The main looper runs only inside these 50 ms steps, so work the app posts or
            // schedules waits until the next command settles, unlike a real phone, whose main
            // thread keeps running between taps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            activities();
        }
    }

    private void activities() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            ComponentName c = intent.getComponent();
            // An intent for another package is only printed and nothing is opened, unlike Android,
            // which starts a matching activity of another app or throws ActivityNotFoundException
            // when none matches.
            if (c == null || !c.getPackageName().equals(app.getPackageName())) {
                System.out.println("外部意图: " + intent + (intent.getData() != null ? " " + intent.getData() : ""));
                continue;
            }
            try {
                Class<? extends Activity> cls = Class.forName(c.getClassName()).asSubclass(Activity.class);
                // The page below is only paused, never stopped, and the intent's flags and launch
                // modes are not applied, unlike Android, which stops an activity covered by a new
                // opaque one and honours flags such as FLAG_ACTIVITY_CLEAR_TOP.
                stack.get(stack.size() - 1).pause();
                stack.add(Robolectric.buildActivity(cls, intent).setup());
                System.out.println("打开页面: " + cls.getSimpleName());
            } catch (ClassNotFoundException e) {
                System.out.println("找不到页面: " + c.getClassName());
            }
        }
        // The loop stops at index 1, so the first activity stays on the stack and is never
        // destroyed here even when finishing, unlike Android, which destroys any activity that
        // finishes.
        for (int i = stack.size() - 1; i > 0; i--) {
            ActivityController<? extends Activity> ac = stack.get(i);
            if (ac.get().isFinishing()) {
                ac.pause().stop().destroy();
                stack.remove(i);
                stack.get(stack.size() - 1).resume();
                System.out.println("关闭页面: " + ac.get().getClass().getSimpleName());
            }
        }
    }

    /** Every window on screen (activities, dialogs, popups, the float ball), top-most last. */
    @SuppressWarnings("unchecked")
    public static List<View> roots() {
        return new ArrayList<>((List<View>) ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews"));
    }

    private String windowName(View root) {
        for (ActivityController<? extends Activity> ac : stack) {
            if (ac.get().getWindow().peekDecorView() == root) {
                return ac.get().getClass().getSimpleName();
            }
        }
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.getWindow() != null && d.getWindow().peekDecorView() == root) {
                return d.getClass().getSimpleName();
            }
        }
        View inner = root instanceof ViewGroup && ((ViewGroup) root).getChildCount() > 0 ? ((ViewGroup) root).getChildAt(0) : root;
        return root.getClass().getSimpleName() + "/" + inner.getClass().getSimpleName();
    }

    private void show() {
        List<View> roots = roots();
        for (int i = 0; i < roots.size(); i++) {
            System.out.println("== 窗口 " + (i + 1) + "/" + roots.size() + ": " + windowName(roots.get(i))
                    + " @" + window(roots.get(i)).x + "," + window(roots.get(i)).y);
            print(roots.get(i), "  ");
        }
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        MasterAPI api = MasterAPI.getInstance();
        System.out.println("sdk: user=" + api.getUsername() + " native=" + api.getNativeStatus() + " buoy=" + api.buoy
                + " loginSys=" + api.getLoginSys() + " idcardVerify=" + api.mIsIdcardVerify + " gameurl=" + api.gameurl);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(MainActivity.TAG);
        for (; logSeen < logs.size(); logSeen++) {
            System.out.println("log: " + logs.get(logSeen).msg);
        }
    }

    private void print(View v, String indent) {
        if (v.getId() != View.NO_ID && v.getId() > 0x7f000000) {
            StringBuilder s = new StringBuilder(indent).append(app.getResources().getResourceEntryName(v.getId()))
                    .append(' ').append(v.getClass().getSimpleName());
            if (v.getVisibility() != View.VISIBLE) {
                s.append(v.getVisibility() == View.GONE ? " [隐藏]" : " [不可见]");
            }
            if (!v.isEnabled()) {
                s.append(" [禁用]");
            }
            if (v instanceof TextView) {
                s.append(" \"").append(((TextView) v).getText()).append('"');
            }
            WebView web = webView(v);
            if (web != null) {
                s.append(" url=").append(shadowOf(web).getLastLoadedUrl());
            }
            System.out.println(s);
        }
        if (v instanceof ViewGroup && !(v instanceof WebView) && !(v instanceof com.tencent.smtt.sdk.WebView)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent);
            }
        }
    }

    /** The view with that id name in the top-most window holding it; "id#n" picks the n-th (from 0). */
    private View find(String name) {
        String[] p = name.split("#");
        int n = p.length > 1 ? Integer.parseInt(p[1]) : 0;
        int id = app.getResources().getIdentifier(p[0], "id", app.getPackageName());
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            List<View> found = new ArrayList<>();
            collect(roots.get(i), id, found);
            if (found.size() > n) {
                return found.get(n);
            }
        }
        throw new IllegalArgumentException("没有这个控件: " + name);
    }

    private static void collect(View v, int id, List<View> found) {
        if (v.getId() == id) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, found);
            }
        }
    }

    /** A click where the view listens for one, a list item click inside a list, else a touch down and up on it. */
    public static void tap(View v) {
        // A view with a click listener gets performClick directly, skipping touch dispatch, so
        // parents' onInterceptTouchEvent and any touch listener never see the tap, unlike a real
        // finger.
        if (v.hasOnClickListeners()) {
            v.performClick();
            return;
        }
        for (View child = v; child.getParent() instanceof View; child = (View) child.getParent()) {
            if (child.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) child.getParent();
                int pos = list.getPositionForView(child);
                list.performItemClick(child, pos, list.getItemIdAtPosition(pos));
                return;
            }
        }
        int[] xy = new int[2];
        v.getLocationOnScreen(xy);
        long now = SystemClock.uptimeMillis();
        View root = v.getRootView();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, xy[0] + 1, xy[1] + 1, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, xy[0] + 1, xy[1] + 1, 0);
        root.dispatchTouchEvent(down);
        root.dispatchTouchEvent(up);
    }

    /** A finger put down on the view, moved in steps to the screen point (x, y) and lifted there (the window follows its x/y). */
    public static void drag(View v, float x, float y) {
        int[] xy = new int[2];
        v.getLocationInWindow(xy);
        View root = v.getRootView();
        float[] from = {xy[0] + 1 + window(root).x, xy[1] + 1 + window(root).y};
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i <= 6; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float rx = from[0] + (x - from[0]) * Math.min(i, 5) / 5, ry = from[1] + (y - from[1]) * Math.min(i, 5) / 5;
            MotionEvent e = MotionEvent.obtain(now, now + i * 20, action, rx, ry, 0);
            e.setLocation(rx - window(root).x, ry - window(root).y);
            root.dispatchTouchEvent(e);
        }
    }

    /** Two accelerometer readings `force` m/s² apart (the phone has an accelerometer; a test adds its own). */
    public static void shake(Context ctx, float force) {
        SensorManager sm = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
        for (float x : new float[]{0, force}) {
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{x, 0, 9.8f}).build());
        }
    }

    private static WindowManager.LayoutParams window(View root) {
        return root.getLayoutParams() instanceof WindowManager.LayoutParams
                ? (WindowManager.LayoutParams) root.getLayoutParams() : new WindowManager.LayoutParams();
    }

    public static WebView webView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = webView(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    /** A phone with a current system WebView (the SDK offers its H5 pages only then). */
    private static void installWebView() {
        PackageInfo webview = new PackageInfo();
        webview.packageName = "com.google.android.webview";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(webview);
    }

    /** Command `backend <method> <args...>`: one of the backend stand-in's own calls (e.g. setNotice 1 text link 0 9999999999), the words converted to its parameter types. */
    private static Object backend(String[] words) throws Exception {
        for (Method m : SPBackend.class.getMethods()) {
            if (m.getName().equals(words[0]) && m.getParameterCount() == words.length - 1) {
                Object[] args = new Object[words.length - 1];
                for (int i = 0; i < args.length; i++) {
                    Class<?> t = m.getParameterTypes()[i];
                    args[i] = t == int.class ? Integer.valueOf(words[i + 1]) : t == long.class ? Long.valueOf(words[i + 1])
                            : t == boolean.class ? Boolean.valueOf(words[i + 1]) : words[i + 1];
                }
                return m.invoke(standIn, args);
            }
        }
        throw new IllegalArgumentException("没有这个调用: " + words[0]);
    }

    /** What the top page's script would call: its `spsdk` interface (JSMethod), else the DWebView bridge of the shell. */
    public static String js(String method, String json) throws Exception {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            WebView web = webView(roots.get(i));
            if (web == null) {
                continue;
            }
            Object spsdk = shadowOf(web).getJavascriptInterface("spsdk");
            if (spsdk != null) {
                Method m = spsdk.getClass().getMethod(method, String.class);
                m.setAccessible(true);
                return String.valueOf(m.invoke(spsdk, json));
            }
            Object bridge = shadowOf(web).getJavascriptInterface("_dsbridge");
            if (bridge != null) {
                JSONObject arg = new JSONObject().put("data", json.startsWith("{") ? new JSONObject(json) : json);
                Method call = bridge.getClass().getMethod("call", String.class, String.class);
                call.setAccessible(true);
                return String.valueOf(call.invoke(bridge, method, arg.toString()));
            }
        }
        throw new IllegalStateException("没有网页");
    }
}
