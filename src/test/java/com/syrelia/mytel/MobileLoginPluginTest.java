/*
 * Checks MobileLoginPlugin's own methods through the bridge: where onekeyInit takes its secret key
 * from, closeAuthPage on open login and bind pages, and the static hand-offs that settle a pending
 * onekeyLogin call.
 */
package com.syrelia.mytel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.getcapacitor.JSObject;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.syrelia.mytel.bind.OneKeyBindActivity;
import com.syrelia.mytel.login.OneKeyLoginActivity;

import org.junit.Test;

public class MobileLoginPluginTest extends BridgeTestBase {

    @Test
    public void onekeyInitTakesTheManifestKeyElseTheCallsElseFails() throws Exception {
        // startHost cleared every static key and the manifest has no metadata yet, so init fails
        // with the missing-config message.
        String id = post("onekeyInit", "{}");
        JSObject none = answer(id);
        assertFalse(none.getBool("success"));
        assertTrue(none.getString("message").startsWith("缺少必要的配置参数"));

        Bundle metaData = new Bundle();
        metaData.putString("LOGINSECRETKEY", "manifest-key");
        // Writing metadata into the shadow package info makes a manifest LOGINSECRETKEY visible to
        // the plugin at run time.
        shadowOf(host.getPackageManager()).getInternalMutablePackageInfo(host.getPackageName())
                .applicationInfo.metaData = metaData;
        // The manifest key wins over the call's secretInfo. The source is then "static" and no
        // securityWarning is added.
        JSObject fromManifest = answer(post("onekeyInit", "{\"secretInfo\":\"call-key\"}"));
        assertTrue(fromManifest.getBool("success"));
        assertEquals("static", fromManifest.getString("configSource"));
        assertFalse(fromManifest.has("securityWarning"));
        assertEquals("manifest-key", MobileLoginPlugin.mySECRET_KEY);

        metaData.clear();
        // Both the manifest entry and the static field are cleared, so only the call's secretInfo
        // is left as a source.
        MobileLoginPlugin.mySECRET_KEY = "";
        JSObject fromCall = answer(post("onekeyInit", "{\"secretInfo\":\"call-key\"}"));
        assertTrue(fromCall.getBool("success"));
        assertEquals("dynamic", fromCall.getString("configSource"));
        // A key from the call is reported as "dynamic" and comes with a securityWarning.
        assertTrue(fromCall.has("securityWarning"));
        assertEquals("call-key", MobileLoginPlugin.mySECRET_KEY);
    }

    @Test
    public void closeAuthPageClosesAnOpenLoginOrBindPageElseFails() throws Exception {
        // With no page open, closeAuthPage answers success false.
        assertFalse(answer(post("closeAuthPage", "{}")).getBool("success"));

        MobileLoginPlugin.mySECRET_KEY = "key";
        post("onekeyLogin", "{}");
        // The call only starts the activity; startedPage builds it from the host's next started
        // intent, as Android would.
        OneKeyLoginActivity login = startedPage(OneKeyLoginActivity.class);
        assertTrue(answer(post("closeAuthPage", "{}")).getBool("success"));
        assertTrue(login.isFinishing());
        // Closing also quits the SDK's login page, read back through the stub helper's current().
        assertFalse(PhoneNumberAuthHelper.current().isLoginPageShown());

        post("onekeyBind", "{}");
        OneKeyBindActivity bind = startedPage(OneKeyBindActivity.class);
        // The same close works for the bind page.
        assertTrue(answer(post("closeAuthPage", "{}")).getBool("success"));
        assertTrue(bind.isFinishing());
    }

    @Test
    public void resultHandOffsResolveThePendingLoginCall() throws Exception {
        MobileLoginPlugin.mySECRET_KEY = "key";
        String id = openPage("onekeyLogin", OneKeyLoginActivity.class);
        // The JSON's fields are copied into the pending call's answer beside success.
        MobileLoginPlugin.handleLoginSuccessWithResult("{\"token\":\"t1\",\"vendor\":\"cm\"}");
        JSObject full = answer(id);
        assertTrue(full.getBool("success"));
        assertEquals("t1", full.getString("token"));
        assertEquals("cm", full.getString("vendor"));

        id = openPage("onekeyLogin", OneKeyLoginActivity.class);
        // A string that is not JSON settles the call with PARSE_ERROR.
        MobileLoginPlugin.handleLoginSuccessWithResult("not json");
        assertEquals("PARSE_ERROR", answer(id).getString("code"));

        id = openPage("onekeyLogin", OneKeyLoginActivity.class);
        MobileLoginPlugin.callJS("{\"success\":true}");
        assertTrue(answer(id).getBool("success"));

        id = openPage("onekeyLogin", OneKeyLoginActivity.class);
        // success false without a code is answered with UNKNOWN_ERROR.
        MobileLoginPlugin.callJS("{\"success\":false}");
        assertEquals("UNKNOWN_ERROR", answer(id).getString("code"));
    }
}
