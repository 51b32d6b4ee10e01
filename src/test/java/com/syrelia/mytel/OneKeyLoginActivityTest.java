/*
 * Tests onekeyLogin through the bridge and OneKeyLoginActivity, with the stub SDK standing in for
 * real results. It covers the token answer and closing of the SDK page, the codes for a missing
 * key, the other-way button and the back button, and the landscape page with its layout values.
 */
package com.syrelia.mytel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;

import com.getcapacitor.JSObject;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.syrelia.mytel.login.OneKeyLoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class OneKeyLoginActivityTest extends BridgeTestBase {

    @Test
    public void onekeyLoginAnswersTheSdksToken() throws Exception {
        MobileLoginPlugin.mySECRET_KEY = "key";
        // uiConfig is a JSON string inside the options' JSON, hence the double escaping.
        String id = post("onekeyLogin", "{\"uiConfig\":\"{\\\"logBtnText\\\":\\\"登录\\\"}\"}");
        OneKeyLoginActivity page = startedPage(OneKeyLoginActivity.class);
        PhoneNumberAuthHelper sdk = PhoneNumberAuthHelper.current();
        // The page's onCreate asked for a token, which in the stub shows the login page.
        assertTrue(sdk.isLoginPageShown());

        sdk.getTokenResultListener().onTokenSuccess("{\"code\":\"600000\",\"token\":\"tok-1\"}");
        JSObject answer = answer(id);
        assertTrue(answer.getBool("success"));
        assertEquals("tok-1", answer.getString("token"));
        assertTrue(page.isFinishing());
        // A token result also quits the SDK's page, not only the activity.
        assertFalse(sdk.isLoginPageShown());
    }

    @Test
    public void onekeyLoginReportsEveryWayThatEndsWithoutAToken() throws Exception {
        assertEquals("MISSING_CONFIG", answer(openPage("onekeyLogin", OneKeyLoginActivity.class)).getString("code"));

        MobileLoginPlugin.mySECRET_KEY = "key";
        String id = openPage("onekeyLogin", OneKeyLoginActivity.class);
        // The "other_login" view registered by the page config ends the call with
        // OTHER_LOGIN_SELECTED.
        PhoneNumberAuthHelper.current().getRegisteredView("other_login").performClick();
        assertEquals("OTHER_LOGIN_SELECTED", answer(id).getString("code"));

        id = openPage("onekeyLogin", OneKeyLoginActivity.class);
        PhoneNumberAuthHelper.current().getTokenResultListener().onTokenFailed("{\"code\":\"700000\",\"msg\":\"返回\"}");
        // The SDK back code 700000 is what the caller receives.
        assertEquals("700000", answer(id).getString("code"));
    }

    @Test
    public void onekeyLoginInLandscapeUsesTheLandscapePage() throws Exception {
        // The "+land" qualifier makes the configuration landscape, so onCreate picks
        // FullLandConfig.
        RuntimeEnvironment.setQualifiers("+land");
        MobileLoginPlugin.mySECRET_KEY = "key";
        String id = openPage("onekeyLogin", OneKeyLoginActivity.class);
        PhoneNumberAuthHelper sdk = PhoneNumberAuthHelper.current();
        // The landscape config asks the SDK for a sensor-driven landscape page. For the offset,
        // 320 × 0.35 = 112.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, sdk.getAuthUIConfig().get("screenOrientation"));
        // the number sits at 35% of the landscape height, the short side of Robolectric's 320x470 dp screen
        assertEquals(112, sdk.getAuthUIConfig().get("numFieldOffsetY"));

        sdk.getTokenResultListener().onTokenSuccess("{\"code\":\"600000\",\"token\":\"tok-land\"}");
        assertEquals("tok-land", answer(id).getString("token"));
    }
}
