package com.sp.sdk;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sp.sdk.activity.SplashActivity;
import com.sp.sdk.utils.XResourceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashTest extends SdkTestBase {

    @Test
    public void theSplashFadesInItsImageAndFinishes() {
        SplashActivity portrait = splash();
        assertEquals(XResourceUtil.getMipmapId(app, "sp_splash_img"), imageOf(portrait));
        settle(3200);
        assertTrue(portrait.isFinishing());

        RuntimeEnvironment.setQualifiers("+land");
        assertEquals(XResourceUtil.getMipmapId(app, "sp_splash_img_landscape"), imageOf(splash()));
    }

    private SplashActivity splash() {
        Intent intent = new Intent(app, SplashActivity.class).putExtra(SplashActivity.IMG_NAME_TAG, "sp_splash_img");
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    private static int imageOf(SplashActivity splash) {
        ViewGroup content = splash.findViewById(android.R.id.content);
        ImageView image = (ImageView) ((ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getChildAt(0);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }
}
