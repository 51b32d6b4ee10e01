/*
 * Configures a landscape full-screen one-tap login page with the status bar and nav bar hidden,
 * plus a logo, the number, a login button and pre-checked privacy agreements. On Android 8.0 alone
 * it first turns the host activity to landscape and has the auth page follow it, and onResume
 * later restores the host's saved orientation.
 */
package com.syrelia.mytel.config;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;

import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

public class FullLandConfig extends BaseUIConfig {

    /**
     * Host's requested orientation saved before landscape is forced; written and read only on API
     * 26.
     */
    private int mOldScreenOrientation;

    public FullLandConfig(Activity activity, PhoneNumberAuthHelper authHelper) {
        super(activity, authHelper);
    }

    @Override
    public void configAuthPage() {
        mAuthHelper.removeAuthRegisterXmlConfig();

        int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        // Only API 26 takes this branch; every other version lets the auth page request sensor
        // landscape itself.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            // Android 8.0：先让当前页面横屏，授权页跟随当前页面方向
            mOldScreenOrientation = mActivity.getRequestedOrientation();
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        }

        // 按屏幕方向更新屏幕尺寸
        updateScreenSize(screenOrientation);

        // updateScreenSize has to run before this builder, because the number offset reads
        // mScreenHeightDp; a height of 360 gives (int)(360 * 0.35) = 126.
        AuthUIConfig.Builder builder = new AuthUIConfig.Builder()
                .setStatusBarHidden(true)
                .setNavHidden(true)
                .setPageBackgroundPath("page_background_color")

                .setLogoImgPath("app_logo")
                .setLogoHidden(false)
                .setLogoWidth(60)
                .setLogoHeight(35)
                .setLogoOffsetY(40)

                .setNumberColor(Color.BLACK)
                .setNumberSize(20)
                .setNumFieldOffsetY((int) (mScreenHeightDp * 0.35))

                .setLogBtnText("手机号一键登录")
                .setLogBtnTextColor(Color.WHITE)
                .setLogBtnTextSize(16)
                .setLogBtnBackgroundPath("login_btn_bg")
                .setLogBtnWidth(300)
                .setLogBtnHeight(44)

                .setAppPrivacyOne("《服务协议》", "https://files.example/legal/agreement.html")
                .setAppPrivacyTwo("《隐私政策》", "https://files.example/legal/privacy.html")
                .setPrivacyBefore("未注册的手机号将自动注册。勾选即代表您同意并接受")
                .setPrivacyEnd("。")
                .setPrivacyState(true)
                .setAppPrivacyColor(Color.parseColor("#999999"), Color.parseColor("#0048BC"))
                .setPrivacyTextSize(11)

                .setSwitchAccTextColor(Color.parseColor("#505050"))
                .setSwitchAccTextSize(13)
                .setSloganHidden(true)

                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setScreenOrientation(screenOrientation);

        AuthUIConfig config = builder.create();
        mAuthHelper.setAuthUIConfig(config);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The old orientation is restored only when it differs, so a resume with nothing to
        // restore makes no extra orientation request.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && (mOldScreenOrientation != mActivity.getRequestedOrientation())) {
            mActivity.setRequestedOrientation(mOldScreenOrientation);
        }
    }
}
