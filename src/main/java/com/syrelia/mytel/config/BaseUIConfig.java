/*
 * Base class for the auth-page look: subclasses get the activity and SDK helper at construction,
 * set up the page in configAuthPage, and may react in onResume. updateScreenSize works out the
 * page's width and height in dp for a requested orientation and leaves them in the shared fields
 * for subclasses to lay out against.
 */
package com.syrelia.mytel.config;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

/**
 * 授权页UI配置基类
 */
public abstract class BaseUIConfig {
    protected Activity mActivity;
    protected PhoneNumberAuthHelper mAuthHelper;
    protected int mScreenWidthDp;
    protected int mScreenHeightDp;

    public BaseUIConfig(Activity activity, PhoneNumberAuthHelper authHelper) {
        mActivity = activity;
        mAuthHelper = authHelper;
    }

    /**
     * 配置授权页面样式
     */
    public abstract void configAuthPage();

    /**
     * 授权页所在页面恢复时调用
     */
    public void onResume() {
    }

    /**
     * 按屏幕方向更新屏幕宽高（dp）：竖屏时宽为短边，横屏时宽为长边
     */
    protected void updateScreenSize(int screenOrientation) {
        DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
        // Sides are taken as short and long, whatever the current rotation, so the result follows
        // the requested orientation: 720x1280 px at density 2 gives 360 and 640 dp.
        int shortDp = (int) (Math.min(dm.widthPixels, dm.heightPixels) / dm.density);
        int longDp = (int) (Math.max(dm.widthPixels, dm.heightPixels) / dm.density);
        // BEHIND 跟随当前页面的方向
        int orientation = screenOrientation == ActivityInfo.SCREEN_ORIENTATION_BEHIND
                ? mActivity.getRequestedOrientation() : screenOrientation;
        // Any other value, such as portrait, unspecified or sensor, counts as portrait.
        boolean landscape = orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
        mScreenWidthDp = landscape ? longDp : shortDp;
        mScreenHeightDp = landscape ? shortDp : longDp;
    }
}
