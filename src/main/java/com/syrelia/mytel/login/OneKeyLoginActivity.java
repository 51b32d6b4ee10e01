/*
 * Runs one-key login in its own activity. onCreate reads the theme and an optional JSON UI config
 * from the intent, starts the SDK helper with the plugin's static secret key, picks a landscape or
 * portrait page config, then asks the SDK for a login token. The outcome reaches
 * mTokenResultListener, which reports success or an error code to MobileLoginPlugin and finishes
 * the page. Two static fields, the current page and its helper, let the plugin check for the page
 * and close it through isAuthPageActive and closeAuthPage. onDestroy clears each field only while
 * it still points at this page.
 */
package com.syrelia.mytel.login;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.syrelia.mytel.MobileLoginPlugin;
import com.syrelia.mytel.config.BaseUIConfig;
import com.syrelia.mytel.config.FullLandConfig;
import com.syrelia.mytel.config.FullPortConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;

import org.json.JSONException;
import org.json.JSONObject;

public class OneKeyLoginActivity extends AppCompatActivity {

    private static final String TAG = "OneKeyLoginActivity";
    private PhoneNumberAuthHelper mPhoneNumberAuthHelper;
    private BaseUIConfig mUIConfig;
    private int mUIType = 0;
    private JSONObject uiConfigJson;
    /**
     * Shared across instances: a newer page overwrites both, so these always name the most
     * recently created page and helper.
     */
    private static OneKeyLoginActivity currentInstance = null;
    private static PhoneNumberAuthHelper currentAuthHelper = null;

    // 公共变量，供其他类访问
    public static Activity hostActivity;
    public static Context hostContext;

    public static final String THEME_KEY = "theme";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 强制使用浅色模式
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        super.onCreate(savedInstanceState);

        // 在SDK初始化前记录，初始化失败结束页面时closeAuthPage和isAuthPageActive也能看到本页面
        currentInstance = this;

        // 获取配置参数
        mUIType = getIntent().getIntExtra(THEME_KEY, 0);
        String uiConfigStr = getIntent().getStringExtra("uiConfig");
        // 缺少或无法解析的配置都按空对象处理
        uiConfigJson = new JSONObject();
        if (uiConfigStr != null && !uiConfigStr.isEmpty()) {
            try {
                uiConfigJson = new JSONObject(uiConfigStr);
                Log.d(TAG, "Login UI Config received: " + uiConfigStr);
            } catch (JSONException e) {
                Log.e(TAG, "Failed to parse login UI config", e);
            }
        }
        // 初始化SDK
        sdkInit();
        // 初始化失败时页面已结束，不再继续
        if (mPhoneNumberAuthHelper == null || isFinishing()) {
            return;
        }

        // 配置UI：横屏使用全屏横屏配置，否则使用全屏竖屏配置
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mUIConfig = new FullLandConfig(this, mPhoneNumberAuthHelper);
            mUIConfig.configAuthPage();
        } else {
            FullPortConfig portConfig = new FullPortConfig(this, mPhoneNumberAuthHelper);
            mUIConfig = portConfig;
            mUIConfig.configAuthPage();
            // Runs after configAuthPage; an empty object stands in for a missing or unparsable
            // config.
            portConfig.applyCustomUIConfig(uiConfigJson);
        }

        // 执行一键登录
        oneKeyLogin();
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so either reports MISSING_CONFIG and finishes
     * the page without creating a helper.
     */
    private void sdkInit() {
        String secretKey = MobileLoginPlugin.mySECRET_KEY;
        if (!TextUtils.isEmpty(secretKey)) {
            // Only the key's length is logged, never the key itself.
            Log.d(TAG, "SDK初始化 - 认证信息长度: " + secretKey.length());
            mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(this, mTokenResultListener);
            // 保存在静态变量中，供closeAuthPage在没有实例时关闭授权页
            currentAuthHelper = mPhoneNumberAuthHelper;
            mPhoneNumberAuthHelper.getReporter().setLoggerEnable(true);
            try {
                mPhoneNumberAuthHelper.setAuthSDKInfo(secretKey);
            } catch (Exception e) {
                MobileLoginPlugin.handleLoginError("SDK初始化异常: " + e.getMessage(), "SDK_INIT_ERROR");
                finish();
            }
        } else {
            Log.e(TAG, "SDK初始化失败：缺少必要的配置参数");
            MobileLoginPlugin.handleLoginError("缺少必要的配置参数", "MISSING_CONFIG");
            finish();
        }
    }

    /**
     * Each handled outcome either hands exactly one result to the plugin and finishes the page, or
     * leaves the page open with no result: 600001, unlisted success codes, 600002 and 700002.
     */
    private TokenResultListener mTokenResultListener = new TokenResultListener() {
        @Override
        public void onTokenSuccess(String s) {
            Log.d(TAG, "=== onTokenSuccess 被调用 ===");
            try {
                TokenRet tokenRet = TokenRet.fromJson(s);

                // A success code other than 600001 or 600000 is neither logged nor reported, and
                // the page stays open.
                if ("600001".equals(tokenRet.getCode())) {
                    Log.i(TAG, "唤起授权页成功");
                } else if ("600000".equals(tokenRet.getCode())) {
                    Log.i(TAG, "获取token成功");
                    // 立即关闭SDK授权页面
                    try {
                        // A failure to quit is only logged, so the token still reaches the plugin.
                        mPhoneNumberAuthHelper.quitLoginPage();
                    } catch (Exception e) {
                        Log.w(TAG, "关闭SDK授权页失败: " + e.getMessage());
                    }
                    // 通知JS端登录成功，传递token
                    MobileLoginPlugin.handleLoginSuccess(tokenRet.getToken());
                    finish();
                }
            } catch (Exception e) {
                Log.e(TAG, "Token success processing error", e);
                MobileLoginPlugin.handleLoginError("登录失败：处理返回结果异常", "LOGIN_ERROR");
                finish();
            }
        }

        @Override
        public void onTokenFailed(String s) {
            Log.d(TAG, "=== onTokenFailed 被调用 ===");
            try {
                TokenRet tokenRet = TokenRet.fromJson(s);

                String errorCode = tokenRet.getCode();
                String errorMessage = tokenRet.getMsg();

                Log.d(TAG, "Token failed - code: " + errorCode + ", msg: " + errorMessage);

                // If the code is null, switching on it throws a NullPointerException. The catch
                // below turns that into LOGIN_ERROR.
                switch (errorCode) {
                    case "600017":
                        // AppID或Secret解析失败，这是严重的配置错误
                        Log.e(TAG, "❌ 配置错误：AppID Secret解析失败");
                        MobileLoginPlugin.handleLoginError("配置错误：" + errorMessage + "\n请检查应用包名、签名和密钥配置", errorCode);
                        finish();
                        break;
                    // No result is sent and the page stays, so the pending call keeps waiting for
                    // a later callback.
                    case "600002":
                        // 授权页面已存在，无需重新拉起，不关闭页面
                        Log.d(TAG, "授权页面已存在，无需重新拉起: " + errorMessage);
                        break;
                    case "700001":
                        // 用户点击"其他方式登录"，关闭页面
                        Log.d(TAG, "User clicked other login method");
                        MobileLoginPlugin.handleLoginError("用户选择其他方式登录", "OTHER_LOGIN_SELECTED");
                        finish();
                        break;
                    case "700002":
                        // 用户点击登录按钮；未勾选协议时留在授权页，不向插件返回结果
                        boolean isCheckedBox = mPhoneNumberAuthHelper.queryCheckBoxIsChecked();
                        Log.d(TAG, "协议勾选状态: " + isCheckedBox);
                        // An unchecked box gives only a toast. The plugin call stays pending until
                        // the user ticks the box and presses the button again.
                        if (!isCheckedBox) {
                            Toast toast = Toast.makeText(OneKeyLoginActivity.this, "请先勾选并同意用户协议和隐私政策", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            // 立即隐藏加载框，让用户可以重新勾选
                            mPhoneNumberAuthHelper.hideLoginLoading();
                        } else {
                            Log.d(TAG, "协议已勾选，等待取号结果...");
                        }
                        break;
                    case "700000":
                        // 用户点击授权页返回按钮，关闭页面并结束SDK流程
                        Log.d(TAG, "User clicked back button");
                        // The portrait config reports the cancel itself through handleUserCancel.
                        // Any other config sends "用户取消登录" with the SDK's code.
                        if (mUIConfig instanceof FullPortConfig) {
                            ((FullPortConfig) mUIConfig).handleUserCancel();
                        } else {
                            MobileLoginPlugin.handleLoginError("用户取消登录", errorCode);
                        }
                        mPhoneNumberAuthHelper.quitLoginPage();
                        finish();
                        break;
                    // Unknown codes are passed to the plugin as they are, with the SDK message
                    // appended.
                    default:
                        // 其他错误，关闭页面
                        Log.e(TAG, "Login failed with code: " + errorCode + ", msg: " + errorMessage);
                        MobileLoginPlugin.handleLoginError("登录失败：" + errorMessage, errorCode);
                        finish();
                        break;
                }
            } catch (Exception e) {
                Log.e(TAG, "Token failed processing error", e);
                // 异常情况下也要关闭页面
                MobileLoginPlugin.handleLoginError("登录失败：处理错误信息异常", "LOGIN_ERROR");
                finish();
            }
        }
    };

    private void oneKeyLogin() {
        Log.d(TAG, "Starting one key login process");
        // The token arrives later through mTokenResultListener, not as a return value.
        mPhoneNumberAuthHelper.getLoginToken(this, 5000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null when SDK setup failed and onCreate returned early.
        if (mUIConfig != null) {
            mUIConfig.onResume();
        }
    }

    /**
     * 检查授权页面是否活动
     */
    public static boolean isAuthPageActive() {
        // True from the start of onCreate until onDestroy or closeAuthPage clears the field.
        // isDestroyed also catches a page destroyed while the field still names it.
        return currentInstance != null && !currentInstance.isDestroyed();
    }

    /**
     * 关闭授权页面（供Plugin调用）
     */
    public static void closeAuthPage() {
        if (!isAuthPageActive()) {
            Log.w(TAG, "没有活动的授权页面可关闭");
            return;
        }

        // 先关闭SDK授权页面
        if (currentAuthHelper != null) {
            try {
                currentAuthHelper.quitLoginPage();
                Log.i(TAG, "授权页面已关闭");
            } catch (Exception e) {
                Log.e(TAG, "关闭授权页面失败: " + e.getMessage());
            }
        }

        // 然后结束OneKeyLoginActivity
        if (!currentInstance.isFinishing()) {
            currentInstance.finish();
            Log.i(TAG, "登录页面已结束");
        }

        // 清理引用
        currentInstance = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "OneKeyLoginActivity destroyed");
        // A newer page may already have replaced the field; clearing it would hide that page from
        // isAuthPageActive.
        if (currentInstance == this) {
            currentInstance = null;
        }
        // 只释放本页面创建的helper，新页面已替换的引用保持不变
        if (currentAuthHelper == mPhoneNumberAuthHelper) {
            currentAuthHelper = null;
        }
    }

    @Override
    public void onBackPressed() {
        // 用户按返回键时，直接关闭登录页面并返回错误
        Log.d(TAG, "User pressed back button in login page");
        // The system back key reports the same code 700000 as the SDK's back button. It does not
        // go through handleUserCancel.
        MobileLoginPlugin.handleLoginError("用户取消登录", "700000");
        finish();
    }
}
