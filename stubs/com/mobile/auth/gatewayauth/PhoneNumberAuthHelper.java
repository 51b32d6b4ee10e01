// Stand-in for the number-auth SDK com.mobile.auth.gatewayauth (not the real SDK): see README.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SDK's entry: one per process. The stand-in reaches no carrier and draws no page; it keeps what
 * the app hands it, and what a person does on the page (the login button, the privacy box, back, a
 * registered view) reaches the app through the listener and the registered views, as the real page's
 * actions do.
 */
public class PhoneNumberAuthHelper {
    private static PhoneNumberAuthHelper instance;

    private final Reporter reporter = new Reporter();
    private final Map<String, AuthRegisterViewConfig> registeredViews = new LinkedHashMap<>();
    private TokenResultListener listener;
    private String sdkInfo;
    private AuthUIConfig uiConfig;
    private boolean checkBoxChecked;
    private boolean loginPageShown;

    /** The process's helper, now reporting to the given listener. */
    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.listener = listener;
        return instance;
    }

    public Reporter getReporter() {
        return reporter;
    }

    public void setAuthSDKInfo(String info) {
        sdkInfo = info;
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        uiConfig = config;
        checkBoxChecked = Boolean.TRUE.equals(config.get("privacyState"));
    }

    public void addAuthRegistViewConfig(String name, AuthRegisterViewConfig config) {
        registeredViews.put(name, config);
        if (config.getCustomInterface() != null) {
            config.getView().setOnClickListener(v -> config.getCustomInterface().onClick(v.getContext()));
        }
    }

    public void removeAuthRegisterViewConfig() {
        registeredViews.clear();
    }

    public void removeAuthRegisterXmlConfig() {
        // the stand-in takes no XML-registered views
    }

    /** Shows the page ("600001"); the token then comes when the person on the page logs in. */
    public void getLoginToken(Context context, int timeout) {
        loginPageShown = true;
        listener.onTokenSuccess("{\"code\":\"600001\",\"msg\":\"唤起授权页成功\"}");
    }

    public boolean queryCheckBoxIsChecked() {
        return checkBoxChecked;
    }

    public void hideLoginLoading() {
        // the stand-in shows no loading dialog
    }

    public void quitLoginPage() {
        loginPageShown = false;
    }

    // What the page holds, and the person on it: for tests, which play that person.

    public static PhoneNumberAuthHelper current() {
        return instance;
    }

    public TokenResultListener getTokenResultListener() {
        return listener;
    }

    public AuthUIConfig getAuthUIConfig() {
        return uiConfig;
    }

    public View getRegisteredView(String name) {
        return registeredViews.get(name).getView();
    }

    public boolean isLoginPageShown() {
        return loginPageShown;
    }

    public void setCheckBoxChecked(boolean checked) {
        checkBoxChecked = checked;
    }

    /** The SDK's own logging switch. */
    public static class Reporter {
        private boolean loggerEnable;

        public void setLoggerEnable(boolean enable) {
            loggerEnable = enable;
        }
    }
}
