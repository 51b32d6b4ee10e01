/*
 * Builds the bind-style one-tap authorization page. configAuthPage clears earlier registrations,
 * applies a fixed AuthUIConfig to the shared PhoneNumberAuthHelper, and then registers three
 * custom views in the page body: a bold title, a subtitle and an "other way" button. These views
 * are sized in pixels through dp2px. Their positions come from system resource heights and window
 * insets, read from the host activity when configAuthPage runs. A tap on the extra button reaches
 * handleOtherBind through a CustomInterface callback, and handleOtherBind passes the choice to
 * MobileLoginPlugin.
 */
package com.syrelia.mytel.config;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowInsets;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrelia.mytel.MobileLoginPlugin;
import com.mobile.auth.gatewayauth.AuthRegisterViewConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.CustomInterface;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

/**
 * 绑定授权页UI配置类
 * 负责绑定形式授权页面的样式设置
 */
public class BindUIConfig extends BaseUIConfig {
    private static final String TAG = "BindUIConfig";
    
    /**
     * Holds the last button built by initOtherBindButton; each configAuthPage call replaces it
     * with a new instance.
     */
    private Button otherBindButton;
    
    public BindUIConfig(Activity activity, PhoneNumberAuthHelper authHelper) {
        super(activity, authHelper);
        // 初始化屏幕尺寸信息
        DisplayMetrics dm = new DisplayMetrics();
        // widthPixels and heightPixels are raw pixel counts of the host activity's default
        // display, and the calculate methods below compare them directly with dp2px results.
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidthDp = dm.widthPixels;
        mScreenHeightDp = dm.heightPixels;
    }
    
    /**
     * 配置授权页面样式
     */
    @Override
    public void configAuthPage() {
        Log.d(TAG, "开始配置绑定授权页面样式");
        
        // Both removals run before anything is registered, so XML layouts and views left by
        // another configuration, or by an earlier call to this one, are not registered alongside
        // this page's views.
        mAuthHelper.removeAuthRegisterXmlConfig();
        mAuthHelper.removeAuthRegisterViewConfig();

        // The fixed bottom offsets stack the privacy line at 230, the login button at 270 and the
        // number at 340, leaving the space above for the custom title and subtitle; the privacy
        // box starts unchecked.
        AuthUIConfig.Builder builder = new AuthUIConfig.Builder()
                .setPrivacyBefore("勾选即代表您同意")
                .setAppPrivacyColor(Color.parseColor("#999999"), Color.parseColor("#0048BC"))
                .setPrivacyEnd("。")
                .setPrivacyState(false)
                .setPrivacyTextSize(13)
                .setPrivacyOffsetY_B(230)
                .setNavHidden(false)
                .setNavReturnHidden(false)
                .setSwitchAccHidden(true)
                .setNavColor(Color.parseColor("#FFFFFF"))
                .setLightColor(false) // 设置状态栏字体为黑色
                .setNavText("") // 移除默认标题
                .setNavReturnImgPath("b")
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setSloganHidden(true)
                .setLogoHidden(true)
                .setNumFieldOffsetY_B(340) // 将手机号移动到下方，为自定义标题留空间
                .setNumberSizeDp(28) // 手机号字体大小
                .setLogBtnWidth(326)
                .setLogBtnMarginLeftAndRight(15)
                .setLogBtnHeight(52)
                .setLogBtnTextSizeDp(18)
                .setLogBtnBackgroundPath("login_btn_bg")
                .setLogBtnText("一键绑定")
                .setLogBtnTextColor(Color.WHITE)
                .setLogBtnOffsetY_B(270) // 将按钮移动到下方
                .setPageBackgroundPath("bind_page_background_color") // 使用纯色背景
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT); // 竖屏，可随传感器翻转

        // 创建配置并应用
        AuthUIConfig config = builder.create();
        mAuthHelper.setAuthUIConfig(config);
        
        Log.d(TAG, "绑定授权页面UI配置完成");

        // 注册自定义标题和副标题
        setupCustomTitleAndSubtitle();
        
        // 注册自定义底部按钮
        setupCustomBottomButtons();

    }
    
    /**
     * 计算隐私协议偏移量
     */
    private int calculatePrivacyOffsetY() {
        // Screen height minus 150dp, floored at 100dp; at 2400 px and density 3 this is 2400 - 450
        // = 1950, and the 300 px floor only wins on very short screens.
        int offsetY = mScreenHeightDp - dp2px(mActivity, 150);
        return Math.max(offsetY, dp2px(mActivity, 100));
    }
    
    /**
     * 计算手机号位置偏移量
     */
    private int calculateNumberOffsetY() {
        // Half the screen plus 50dp, floored at 200dp; at 2400 px and density 3, centerY is 1200,
        // so 2400 - 1200 + 150 = 1350, which beats the 600 px floor.
        int centerY = mScreenHeightDp / 2;
        return Math.max(mScreenHeightDp - centerY + dp2px(mActivity, 50), dp2px(mActivity, 200));
    }
    
    /**
     * 计算登录按钮偏移量
     */
    private int calculateButtonOffsetY() {
        // Derived from the number offset: with 1350 from above, buttonY = 2400 - 1350 + 120 + 90 =
        // 1260, and the result is max(2400 - 1260, 450) = 1140, which is 210 px (70dp) less than
        // the number offset.
        int numberY = calculateNumberOffsetY();
        int buttonY = mScreenHeightDp - numberY + dp2px(mActivity, 40) + dp2px(mActivity, 30);
        return Math.max(mScreenHeightDp - buttonY, dp2px(mActivity, 150));
    }
    
    /**
     * 设置自定义标题和副标题
     */
    private void setupCustomTitleAndSubtitle() {
        // Title and subtitle go under separate keys in the body root, each a fresh view built on
        // every call, and neither gets a click handler.
        Log.d(TAG, "开始设置自定义标题和副标题");
        
        // 注册自定义标题
        mAuthHelper.addAuthRegistViewConfig("bind_title", 
            new AuthRegisterViewConfig.Builder()
                .setView(initTitleLabel())
                .setRootViewId(AuthRegisterViewConfig.RootViewId.ROOT_VIEW_ID_BODY)
                .build());
        
        // 注册自定义副标题
        mAuthHelper.addAuthRegistViewConfig("bind_subtitle", 
            new AuthRegisterViewConfig.Builder()
                .setView(initSubtitleLabel())
                .setRootViewId(AuthRegisterViewConfig.RootViewId.ROOT_VIEW_ID_BODY)
                .build());
        
        Log.d(TAG, "自定义标题和副标题注册完成");
    }
    
    /**
     * 初始化标题标签
     */
    private View initTitleLabel() {
        TextView titleLabel = new TextView(mActivity);
        titleLabel.setText("绑定账号");
        titleLabel.setTextColor(Color.BLACK);
        titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        titleLabel.setTypeface(null, Typeface.BOLD);
        titleLabel.setGravity(Gravity.LEFT);
        
        int labelWidth = dp2px(mActivity, 326);
        int labelHeight = dp2px(mActivity, 40);
        int leftMargin = dp2px(mActivity, 15);
        int statusBarHeight = getStatusBarHeight();
        // The top margin is the status bar height plus 40dp; with a 72 px status bar at density 3
        // the label starts at 192 px and, being 40dp tall, ends at 312 px.
        int bodyOffsetY = statusBarHeight + dp2px(mActivity, 40);
        
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(labelWidth, labelHeight);
        layoutParams.setMargins(leftMargin, bodyOffsetY, 0, 0);
        titleLabel.setLayoutParams(layoutParams);
        
        return titleLabel;
    }
    
    /**
     * 初始化副标题标签
     */
    private View initSubtitleLabel() {
        TextView subtitleLabel = new TextView(mActivity);
        subtitleLabel.setText("使用第三方登录的用户需要绑定账号");
        subtitleLabel.setTextColor(Color.BLACK);
        subtitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        subtitleLabel.setTypeface(null, Typeface.NORMAL);
        subtitleLabel.setGravity(Gravity.LEFT);
        
        int labelWidth = dp2px(mActivity, 326);
        int labelHeight = dp2px(mActivity, 28);
        int leftMargin = dp2px(mActivity, 15);
        int statusBarHeight = getStatusBarHeight();
        // Status bar + 20dp + 40dp + 25dp; with the same 72 px bar at density 3 this is 72 + 60 +
        // 120 + 75 = 327 px, a 15 px (5dp) gap below the title's 312 px bottom, so changing either
        // label's margin changes that gap.
        int bodyOffsetY = statusBarHeight + dp2px(mActivity, 20) + dp2px(mActivity, 40) + dp2px(mActivity, 25);
        
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(labelWidth, labelHeight);
        layoutParams.setMargins(leftMargin, bodyOffsetY, 0, 0);
        subtitleLabel.setLayoutParams(layoutParams);
        
        return subtitleLabel;
    }

    /**
     * Converts dp to pixels with the display density and rounds half up by adding 0.5 before the
     * int cast; for example 326dp at density 2.75 is 896.5 + 0.5 = 897 px.
     */
    public static int dp2px(Activity activity, float dpValue) {
        final float scale = activity.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 设置自定义底部按钮
     */
    private void setupCustomBottomButtons() {
        // The view comes from initOtherBindButton, which also stores it in otherBindButton; taps
        // arrive through the SDK's CustomInterface, since no listener is set on the button itself.
        Log.d(TAG, "开始设置自定义底部按钮");
        
        // 注册其他方式绑定按钮
        mAuthHelper.addAuthRegistViewConfig("other_login", 
            new AuthRegisterViewConfig.Builder()
                .setView(initOtherBindButton())
                .setRootViewId(AuthRegisterViewConfig.RootViewId.ROOT_VIEW_ID_BODY)
                .setCustomInterface(new CustomInterface() {
                    @Override
                    public void onClick(Context context) {
                        Log.d(TAG, "点击其他方式登录");
                        handleOtherBind();
                    }
                })
                .build());
        
        Log.d(TAG, "自定义底部按钮注册完成");
    }
    
    /**
     * 初始化其他方式绑定按钮，放在空白位置
     */
    private View initOtherBindButton() {
        otherBindButton = new Button(mActivity);
        otherBindButton.setText("其他方式绑定");
        otherBindButton.setTextColor(Color.parseColor("#666666"));
        otherBindButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        otherBindButton.setGravity(Gravity.CENTER);
        otherBindButton.setBackgroundColor(Color.TRANSPARENT); // 透明背景
        
        // 设置按钮位置和大小
        int buttonWidth = dp2px(mActivity, 120);
        int buttonHeight = dp2px(mActivity, 44);

        // 底部安全区域之上再留出140dp
        int bottomOffset = getBottomSafeInset() + dp2px(mActivity, 140);
         
        // Anchored to the parent's bottom and centered horizontally; with a 126 px inset at
        // density 3 the bottom margin is 126 + 420 = 546 px.
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        buttonParams.setMargins(0, 0, 0, bottomOffset); // 添加底部间距
        otherBindButton.setLayoutParams(buttonParams);
        
        return otherBindButton;
    }
    
    /**
     * 获取底部安全区域（系统栏底部高度，取不到时使用导航栏高度）
     */
    private int getBottomSafeInset() {
        // API 30 and later use the system-bar inset, and older versions use the stable bottom
        // inset. getRootWindowInsets is null while the decor view is unattached, and any thrown
        // error is swallowed. In those cases, and whenever the inset is 0, the
        // navigation_bar_height resource is used instead, so a real zero inset is replaced too.
        int bottom = 0;
        try {
            WindowInsets insets = mActivity.getWindow()
                .getDecorView()
                .getRootWindowInsets();
            if (insets != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    bottom = insets.getInsets(WindowInsets.Type.systemBars()).bottom;
                } else {
                    bottom = insets.getStableInsetBottom();
                }
            }
        } catch (Throwable ignored) {}
        if (bottom == 0) {
            bottom = getNavigationBarHeight();
        }
        return bottom;
    }
    
    /**
     * 获取导航栏高度
     */
    private int getNavigationBarHeight() {
        // getIdentifier returns 0 when the framework dimen is missing, and this method then
        // returns 0 instead of throwing.
        int id = mActivity.getResources()
                .getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? mActivity.getResources().getDimensionPixelSize(id) : 0;
    }
    
    /**
     * 获取状态栏高度
     */
    private int getStatusBarHeight() {
        // When this returns 0, the title and subtitle top margins consist only of their dp parts.
        int resourceId = mActivity.getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? mActivity.getResources().getDimensionPixelSize(resourceId) : 0;
    }
    
    /**
     * 处理其他方式绑定逻辑
     */
    private void handleOtherBind() {
        Log.d(TAG, "处理其他方式绑定逻辑");
        // Hands a message and the code OTHER_BIND_SELECTED to the static
        // MobileLoginPlugin.handleBindError, and that call is the only work this class does for
        // the click.
        MobileLoginPlugin.handleBindError("用户选择其他方式绑定", "OTHER_BIND_SELECTED");
    }
}
