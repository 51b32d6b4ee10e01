package com.syrelia.mytel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;

import com.getcapacitor.Bridge;
import com.getcapacitor.JSObject;
import com.getcapacitor.MessageHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Starts the host with the plug-in and sends calls as the web side does, through the bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BridgeTestBase.ShadowServiceWorkerController.class)
public abstract class BridgeTestBase {

    /** Robolectric has no WebView provider, and the bridge asks for its service-worker controller. */
    @Implements(ServiceWorkerController.class)
    public static class ShadowServiceWorkerController {
        @Implementation
        protected static ServiceWorkerController getInstance() {
            return new ServiceWorkerController() {
                // Null settings and a no-op client are all the bridge needs to start here.
                @Override public ServiceWorkerWebSettings getServiceWorkerWebSettings() { return null; }
                @Override public void setServiceWorkerClient(ServiceWorkerClient client) { }
            };
        }
    }

    protected HostActivity host;
    protected Bridge bridge;
    private final List<ActivityController<?>> pages = new ArrayList<>();
    private int nextCallbackId;

    @Before
    public void startHost() {
        // Static keys outlive a test, so every test starts with none and sets mySECRET_KEY itself.
        MobileLoginPlugin.mySECRET_KEY = "";
        MobileLoginPlugin.myAPP_ID = "";
        MobileLoginPlugin.myPrivacy_Web = "";
        // The bridge looks up the current WebView package when it starts, so one is set before the
        // host is built.
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "130.0.6723.58";
        ShadowWebView.setCurrentWebViewPackage(webView);
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        bridge = host.getBridge();
    }

    @After
    public void destroyPages() {
        // Android destroys each page once it has finished
        for (ActivityController<?> page : pages) {
            page.destroy();
        }
    }

    /** Sends a call as the web side does; returns its callback id. */
    protected String post(String method, String options) throws Exception {
        // Ids run cb1, cb2 and so on, unique within a test, so answer() can match them.
        String callbackId = "cb" + (++nextCallbackId);
        MessageHandler handler = (MessageHandler) shadowOf(bridge.getWebView()).getJavascriptInterface("androidBridge");
        // options is pasted in raw, so it must be valid JSON text; "{}" sends no options.
        handler.postMessage("{\"callbackId\":\"" + callbackId + "\",\"pluginId\":\"MobileLoginPlugin\",\"methodName\":\""
                + method + "\",\"options\":" + options + "}");
        settle();
        return callbackId;
    }

    /** The data that the bridge last sent back to the WebView, if it answers this call; else null. */
    protected JSObject answer(String callbackId) throws Exception {
        ShadowLooper.idleMainLooper();
        // Only the last evaluated script is kept, so a later call's answer hides earlier ones;
        // read each answer before the next post.
        String js = shadowOf(bridge.getWebView()).getLastEvaluatedJavascript();
        if (js == null) {
            return null;
        }
        // Strips "window.Capacitor.fromNative(" and the closing ")", leaving the message object.
        JSObject message = new JSObject(js.substring("window.Capacitor.fromNative(".length(), js.length() - 1));
        // Null when the last answer belongs to another call.
        return callbackId.equals(message.getString("callbackId")) ? message.getJSObject("data") : null;
    }

    /** Sends a call that opens a page, and builds that page; returns the call's id. */
    protected String openPage(String method, Class<? extends Activity> type) throws Exception {
        String callbackId = post(method, "{}");
        startedPage(type);
        return callbackId;
    }

    /** Builds the page that the plug-in started, as Android would. */
    protected <T extends Activity> T startedPage(Class<T> type) {
        // Takes the oldest started intent not yet taken, so pages must be built in the order they
        // were started.
        Intent intent = shadowOf(host).getNextStartedActivity();
        ActivityController<T> page = Robolectric.buildActivity(type, intent).setup();
        // Kept so that destroyPages() destroys it after the test.
        pages.add(page);
        return page.get();
    }

    /** Waits for the plug-in's thread to run what was sent to it, then for the main thread. */
    private void settle() throws Exception {
        // Each round drains the plug-in's thread and then the main looper; three rounds cover work
        // that each side hands to the other.
        for (int i = 0; i < 3; i++) {
            CountDownLatch done = new CountDownLatch(1);
            // Tasks run in order on the plug-in's thread, so the latch fires only after everything
            // queued earlier.
            bridge.execute(done::countDown);
            // Fails the test instead of hanging if the plug-in's thread is stuck.
            assertTrue(done.await(10, TimeUnit.SECONDS));
            ShadowLooper.idleMainLooper();
        }
    }
}
