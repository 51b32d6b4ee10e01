/*
 * Configures the portrait full-screen one-tap login page. configAuthPage clears earlier
 * registrations, applies a fixed AuthUIConfig to the PhoneNumberAuthHelper and registers a
 * transparent "other way" button pinned to the bottom center of the page body. A tap on that
 * button and handleUserCancel both report to MobileLoginPlugin.handleLoginError, each with its own
 * code. applyCustomUIConfig only logs and leaves the fixed page as it is. Screen size is refreshed
 * for portrait once, in the constructor.
 */
package com.syrelia.mytel.config;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowInsets;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.syrelia.mytel.AppUtils;
import com.syrelia.mytel.MobileLoginPlugin;
import com.mobile.auth.gatewayauth.AuthRegisterViewConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.CustomInterface;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

import org.json.JSONObject;

/**
 * 全屏幕竖屏授权页UI配置类
 * 负责全屏幕形式授权页面的样式设置和自定义UI组件管理
 */
public class FullPortConfig extends BaseUIConfig {
    private final String TAG = "FullPortConfig";

    private int unit;
    private int dialogWidth;
    private int dialogHeight;
    private int logBtnHeight;
    /**
     * Public reference to the activity passed in, set once in the constructor.
     */
    public Activity authActivity;
    private String mPackageName;

    private Button otherLoginButton;
    
    public FullPortConfig(Activity activity, PhoneNumberAuthHelper authHelper) {
        super(activity, authHelper);
        this.authActivity = activity;
        mPackageName = activity.getPackageName();

        // These sizes are fixed pixel values computed from the density at construction; logBtnHeight
        // stays in dp, as the SDK's setter takes it.
        this.unit = AppUtils.dp2px(mActivity, 50);
        this.dialogWidth = AppUtils.dp2px(mActivity, 300);
        this.dialogHeight = AppUtils.dp2px(mActivity, 400);
        this.logBtnHeight = 18;

        // 初始化时按竖屏更新屏幕尺寸信息
        updateScreenSize(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Log.d(TAG, "FullPortConfig initialized with screen size: " + mScreenWidthDp + "x" + mScreenHeightDp);
    }

    /**
     * 配置授权页面样式
     */
    @Override
    public void configAuthPage() {
        Log.d(TAG, "开始配置授权页面样式 - 使用新的配置");
        // 移除所有单一普通授权页配置
        mAuthHelper.removeAuthRegisterXmlConfig();
        // Both removals run first so that views or XML layouts from another configuration, or from
        // an earlier call, are not still registered when the button is added again.
        mAuthHelper.removeAuthRegisterViewConfig();
        
        // 创建并应用直接适用的UI配置
        AuthUIConfig config = new AuthUIConfig.Builder()
                .setAppPrivacyOne("《服务协议》", "https://files.example/legal/agreement.html")
                .setAppPrivacyTwo("《隐私政策》", "https://files.example/legal/privacy.html")
                .setPrivacyBefore("未注册的手机号将自动注册。勾选即代表您同意并接受")
                .setAppPrivacyColor(0xff999999, 0xff0082DC) // 普通文字颜色、协议颜色
                .setPrivacyEnd("。")
                .setPrivacyState(false) // 默认不勾选
                .setPrivacyTextSize(12)
                .setPrivacyOffsetY_B(80) // 隐私条款距底部偏移量
                .setNavHidden(false) // 显示导航栏
                .setNavReturnHidden(false) // 显示返回按钮
                .setSwitchAccHidden(true) // 隐藏切换账号按钮
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setSloganHidden(true) // 隐藏slogan
                .setNavColor(Color.parseColor("#00000000")) // 设置透明背景
                .setLightColor(true) // 设置状态栏字体为白色
                .setNavText("") // 移除默认标题
                .setNavReturnImgPath("b")
                .setLogoOffsetY(30)
                .setLogoWidth(260)
                .setLogoHeight(150)
                .setLogoImgPath("app_logo")
                .setNumFieldOffsetY_B(249) // 手机号距底部偏移量
                .setNumberSizeDp(32) // 手机号字体大小
                .setLogBtnWidth(290)
                .setLogBtnMarginLeftAndRight(15)
                .setLogBtnHeight(logBtnHeight)
                .setLogBtnTextSizeDp(16)
                .setLogBtnBackgroundPath("login_btn_bg")
                .setLogBtnText("手机号一键登录")
                .setLogBtnOffsetY_B(170) // 登录按钮距底部偏移量
                .setPageBackgroundPath("login_bg")
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) // 竖屏，可随传感器翻转
                .create();
        
        // 应用配置
        mAuthHelper.setAuthUIConfig(config);
        // The applied config stacks privacy at 80, the login button at 170 and the number at 249
        // from the bottom, with the box unchecked and the button height taken from the
        // logBtnHeight field.
        Log.d(TAG, "授权页面样式配置完成 - 新配置已应用");

        // 注册其他方式登录按钮
        setupCustomBottomButtons();
    }

    /**
     * 设置自定义底部按钮
     */
    private void setupCustomBottomButtons() {
        // The view comes from initOtherLoginButton, which stores it in otherLoginButton; taps
        // arrive through the SDK's CustomInterface, since no listener is set on the view.
        Log.d(TAG, "开始设置自定义底部按钮");
        
        // 注册其他方式登录按钮
        mAuthHelper.addAuthRegistViewConfig("other_login", 
            new AuthRegisterViewConfig.Builder()
                .setView(initOtherLoginButton())
                .setRootViewId(AuthRegisterViewConfig.RootViewId.ROOT_VIEW_ID_BODY)
                .setCustomInterface(new CustomInterface() {
                    @Override
                    public void onClick(Context context) {
                        Log.d(TAG, "点击其他方式登录");
                        handleOtherLogin();
                    }
                })
                .build());
        
        Log.d(TAG, "自定义底部按钮注册完成");
    }
    
    /**
     * 初始化其他方式登录按钮，放在底部中央位置
     */
    private View initOtherLoginButton() {
        otherLoginButton = new Button(mActivity);
        otherLoginButton.setText("其他方式登录");
        otherLoginButton.setTextColor(Color.parseColor("#666666")); // 使用灰色
        otherLoginButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14); // 14sp
        otherLoginButton.setGravity(Gravity.CENTER);
        otherLoginButton.setBackgroundColor(Color.TRANSPARENT); // 透明背景
        
        // 设置按钮位置和大小 - 放在底部中央
        int buttonWidth = AppUtils.dp2px(mActivity, 120); // 宽度为120dp
        int buttonHeight = AppUtils.dp2px(mActivity, 44);

        // 底部间距为底部安全区域高度
        int bottomOffset = getBottomSafeInset();

        // With ALIGN_PARENT_BOTTOM the bottom margin is just the safe inset; a 126 px inset gives
        // a 126 px margin, and a device reporting 0 from both sources gets no margin at all.
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL); // 水平居中
        buttonParams.setMargins(0, 0, 0, bottomOffset); // 添加底部间距
        otherLoginButton.setLayoutParams(buttonParams);
        
        return otherLoginButton;
    }

    /**
     * 获取底部安全区域（系统栏底部高度，取不到时使用导航栏高度）
     */
    private int getBottomSafeInset() {
        // Same lookup as on the bind page: API 30 and later read the system-bar inset, older
        // versions the stable bottom inset, and errors are ignored; null insets or a 0 result fall
        // back to the navigation_bar_height resource.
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
        // getIdentifier gives 0 when the framework dimen is missing, and the method then returns
        // 0.
        int id = mActivity.getResources()
                .getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? mActivity.getResources().getDimensionPixelSize(id) : 0;
    }
    
    /**
     * 处理其他方式登录逻辑
     */
    private void handleOtherLogin() {
        Log.d(TAG, "处理其他方式登录");
        // Sends a message and the code OTHER_LOGIN_SELECTED to the static
        // MobileLoginPlugin.handleLoginError, and this method makes no other call.
        MobileLoginPlugin.handleLoginError("用户选择其他方式登录", "OTHER_LOGIN_SELECTED");
    }
    
    /**
     * 处理授权页默认返回按钮的点击
     */
    public void handleUserCancel() {
        // Reports the cancel through the same handleLoginError route as the other-login button;
        // only the message and the code 700000 differ.
        Log.d(TAG, "点击了授权页默认返回按钮");
        // 处理授权页返回事件
        MobileLoginPlugin.handleLoginError("用户取消登录", "700000");
    }
    
    /**
     * 使用固定配置，忽略传入的UI配置
     */
    public void applyCustomUIConfig(JSONObject config) {
        // The JSONObject is never read, so the page's appearance comes only from configAuthPage.
        Log.d(TAG, "applyCustomUIConfig called - 使用固定配置，忽略传入参数");
    }
}
