// Stand-in for the number-auth SDK com.mobile.auth.gatewayauth (not the real SDK): see README.
package com.mobile.auth.gatewayauth;

import android.view.View;

/** A view of the app's own that the SDK shows on its page, with what a click on it calls. */
public class AuthRegisterViewConfig {
    private View view;
    /**
     * Kept but never read, so this stub places no view, unlike the SDK.
     */
    private int rootViewId;
    private CustomInterface customInterface;

    public View getView() {
        return view;
    }

    public CustomInterface getCustomInterface() {
        return customInterface;
    }

    /** Where on the SDK's page a registered view goes. */
    public static class RootViewId {
        public static final int ROOT_VIEW_ID_BODY = 0;
    }

    public static class Builder {
        private final AuthRegisterViewConfig config = new AuthRegisterViewConfig();

        public Builder setView(View view) {
            config.view = view;
            return this;
        }

        public Builder setRootViewId(int rootViewId) {
            config.rootViewId = rootViewId;
            return this;
        }

        public Builder setCustomInterface(CustomInterface customInterface) {
            config.customInterface = customInterface;
            return this;
        }

        public AuthRegisterViewConfig build() {
            return config;
        }
    }
}
