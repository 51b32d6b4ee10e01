/*
 * Tests onekeyBind through the bridge and OneKeyBindActivity, feeding SDK results by calling the
 * stub helper's listener by hand. It covers the token answer, the unticked privacy box, the wait
 * that ends in NETWORK_TIMEOUT, the other-way button and SDK error codes.
 */
package com.syrelia.mytel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.getcapacitor.JSObject;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.syrelia.mytel.bind.OneKeyBindActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class OneKeyBindActivityTest extends BridgeTestBase {

    @Test
    public void onekeyBindAnswersTheSdksToken() throws Exception {
        MobileLoginPlugin.mySECRET_KEY = "key";
        String id = post("onekeyBind", "{}");
        OneKeyBindActivity page = startedPage(OneKeyBindActivity.class);

        // current() gives the helper the page just created. Calling its listener directly imitates
        // the SDK's callback.
        PhoneNumberAuthHelper.current().getTokenResultListener().onTokenSuccess("{\"code\":\"600000\",\"token\":\"bind-tok\"}");
        JSObject answer = answer(id);
        assertTrue(answer.getBool("success"));
        assertEquals("bind-tok", answer.getString("token"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void onekeyBindReportsThePrivacyBoxTimeoutOtherWayAndErrors() throws Exception {
        // No secret key is set yet, so the page fails at once with MISSING_CONFIG.
        assertEquals("MISSING_CONFIG", answer(openPage("onekeyBind", OneKeyBindActivity.class)).getString("code"));

        MobileLoginPlugin.mySECRET_KEY = "key";
        String id = openPage("onekeyBind", OneKeyBindActivity.class);
        PhoneNumberAuthHelper sdk = PhoneNumberAuthHelper.current();
        TokenResultListener listener = sdk.getTokenResultListener();
        listener.onTokenFailed("{\"code\":\"700002\"}");
        assertEquals("请先勾选并同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast());
        // With the box unticked, the user sees a toast and the call is not answered.
        assertNull(answer(id));

        sdk.setCheckBoxChecked(true);
        listener.onTokenFailed("{\"code\":\"700002\"}");
        // With the box ticked, the page waits for the number. There is still no answer 14 s after
        // the click, but there is one by 15 s, so the timeout lies in that second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertNull(answer(id));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("NETWORK_TIMEOUT", answer(id).getString("code"));

        id = openPage("onekeyBind", OneKeyBindActivity.class);
        // Clicking the view registered as "other_login" answers OTHER_BIND_SELECTED.
        PhoneNumberAuthHelper.current().getRegisteredView("other_login").performClick();
        assertEquals("OTHER_BIND_SELECTED", answer(id).getString("code"));

        id = openPage("onekeyBind", OneKeyBindActivity.class);
        PhoneNumberAuthHelper.current().getTokenResultListener().onTokenFailed("{\"code\":\"600017\",\"msg\":\"解析失败\"}");
        // An SDK failure code such as 600017 reaches the caller as the answer's code.
        assertEquals("600017", answer(id).getString("code"));
    }
}
