// Stand-in for the number-auth SDK com.mobile.auth.gatewayauth (not the real SDK): see README.
package com.mobile.auth.gatewayauth;

import java.util.HashMap;
import java.util.Map;

/**
 * The look of the SDK's page. The stand-in draws no page: it keeps each value under its setter's
 * name ("privacyState", "screenOrientation", "appPrivacyOne.url", ...) for get().
 */
public class AuthUIConfig {
    private final Map<String, Object> values = new HashMap<>();

    public Object get(String key) {
        return values.get(key);
    }

    public static class Builder {
        private final AuthUIConfig config = new AuthUIConfig();

        private Builder put(String key, Object value) {
            config.values.put(key, value);
            return this;
        }

        public Builder setAppPrivacyColor(int baseColor, int privacyColor) {
            put("appPrivacyColor.baseColor", baseColor);
            return put("appPrivacyColor.privacyColor", privacyColor);
        }

        public Builder setAppPrivacyOne(String name, String url) {
            put("appPrivacyOne.name", name);
            return put("appPrivacyOne.url", url);
        }

        public Builder setAppPrivacyTwo(String name, String url) {
            put("appPrivacyTwo.name", name);
            return put("appPrivacyTwo.url", url);
        }

        public Builder setAuthPageActIn(String enterAnim, String exitAnim) {
            put("authPageActIn.enterAnim", enterAnim);
            return put("authPageActIn.exitAnim", exitAnim);
        }

        public Builder setAuthPageActOut(String enterAnim, String exitAnim) {
            put("authPageActOut.enterAnim", enterAnim);
            return put("authPageActOut.exitAnim", exitAnim);
        }

        public Builder setLightColor(boolean value) { return put("lightColor", value); }
        public Builder setLogBtnBackgroundPath(String value) { return put("logBtnBackgroundPath", value); }
        public Builder setLogBtnHeight(int value) { return put("logBtnHeight", value); }
        public Builder setLogBtnMarginLeftAndRight(int value) { return put("logBtnMarginLeftAndRight", value); }
        public Builder setLogBtnOffsetY_B(int value) { return put("logBtnOffsetY_B", value); }
        public Builder setLogBtnText(String value) { return put("logBtnText", value); }
        public Builder setLogBtnTextColor(int value) { return put("logBtnTextColor", value); }
        public Builder setLogBtnTextSize(int value) { return put("logBtnTextSize", value); }
        public Builder setLogBtnTextSizeDp(int value) { return put("logBtnTextSizeDp", value); }
        public Builder setLogBtnWidth(int value) { return put("logBtnWidth", value); }
        public Builder setLogoHeight(int value) { return put("logoHeight", value); }
        public Builder setLogoHidden(boolean value) { return put("logoHidden", value); }
        public Builder setLogoImgPath(String value) { return put("logoImgPath", value); }
        public Builder setLogoOffsetY(int value) { return put("logoOffsetY", value); }
        public Builder setLogoWidth(int value) { return put("logoWidth", value); }
        public Builder setNavColor(int value) { return put("navColor", value); }
        public Builder setNavHidden(boolean value) { return put("navHidden", value); }
        public Builder setNavReturnHidden(boolean value) { return put("navReturnHidden", value); }
        public Builder setNavReturnImgPath(String value) { return put("navReturnImgPath", value); }
        public Builder setNavText(String value) { return put("navText", value); }
        public Builder setNumFieldOffsetY(int value) { return put("numFieldOffsetY", value); }
        public Builder setNumFieldOffsetY_B(int value) { return put("numFieldOffsetY_B", value); }
        public Builder setNumberColor(int value) { return put("numberColor", value); }
        public Builder setNumberSize(int value) { return put("numberSize", value); }
        public Builder setNumberSizeDp(int value) { return put("numberSizeDp", value); }
        public Builder setPageBackgroundPath(String value) { return put("pageBackgroundPath", value); }
        public Builder setPrivacyBefore(String value) { return put("privacyBefore", value); }
        public Builder setPrivacyEnd(String value) { return put("privacyEnd", value); }
        public Builder setPrivacyOffsetY_B(int value) { return put("privacyOffsetY_B", value); }
        public Builder setPrivacyState(boolean value) { return put("privacyState", value); }
        public Builder setPrivacyTextSize(int value) { return put("privacyTextSize", value); }
        public Builder setScreenOrientation(int value) { return put("screenOrientation", value); }
        public Builder setSloganHidden(boolean value) { return put("sloganHidden", value); }
        public Builder setStatusBarHidden(boolean value) { return put("statusBarHidden", value); }
        public Builder setSwitchAccHidden(boolean value) { return put("switchAccHidden", value); }
        public Builder setSwitchAccTextColor(int value) { return put("switchAccTextColor", value); }
        public Builder setSwitchAccTextSize(int value) { return put("switchAccTextSize", value); }
        public Builder setVendorPrivacyPrefix(String value) { return put("vendorPrivacyPrefix", value); }
        public Builder setVendorPrivacySuffix(String value) { return put("vendorPrivacySuffix", value); }
        public AuthUIConfig create() {
            return config;
        }
    }
}
