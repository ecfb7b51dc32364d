package com.sp.sdk;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sp.h5_game.SPChannelAPI;
import com.sp.sdk.activity.SplashActivity;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.SPGameController;
import com.sp.sdk.utils.XResourceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests `SplashActivity`: started with an image name, it shows that image, uses the `_landscape`
 * variant under the landscape qualifier and finishes after about three seconds. A further test
 * checks that a game config without `SDK_SPLASH` initialises without starting any activity.
 */
public class SplashTest extends SdkTestBase {

    @Test
    public void theSplashFadesInItsImageAndFinishes() {
        SplashActivity portrait = splash();
        assertEquals(XResourceUtil.getMipmapId(app, "sp_splash_img"), imageOf(portrait));
        // 3200 ms is 160 settle steps of looper time.
        settle(3200);
        assertTrue(portrait.isFinishing());

        // Adds the landscape qualifier for activities built after this point. The second splash is
        // given the same extra, yet it shows the landscape image.
        RuntimeEnvironment.setQualifiers("+land");
        assertEquals(XResourceUtil.getMipmapId(app, "sp_splash_img_landscape"), imageOf(splash()));
    }

    @Test
    public void aGameWithoutTheSplashSettingStartsWithoutIt() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MainSDK.init(activity, new SPChannelAPI(), false);
        // Removed after `MainSDK.init` and before `onCreate`, which is when the SDK reads its
        // settings.
        MainSDK.getSdkBaseConfig().remove("SDK_SPLASH");
        MainSDK.getSdkBaseConfig().put("SDK_URL", "http://127.0.0.1:" + backend.port() + "/");
        SPGameController.getInstance().onCreate(activity, null, 0, (status, msg) -> initStatus = status);
        settle(() -> initStatus != -1);
        assertEquals(1, initStatus);
        // Null here means the SDK started no activity at all, splash or otherwise.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private SplashActivity splash() {
        Intent intent = new Intent(app, SplashActivity.class).putExtra(SplashActivity.IMG_NAME_TAG, "sp_splash_img");
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    private static int imageOf(SplashActivity splash) {
        ViewGroup content = splash.findViewById(android.R.id.content);
        // Depends on the splash's view tree: the image is the first child of the first child of
        // the content view's first child. Any layout change breaks this lookup.
        ImageView image = (ImageView) ((ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getChildAt(0);
        // The resource id the drawable was created from, compared with the mipmap id looked up by
        // name.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }
}
