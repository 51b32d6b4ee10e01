/*
 * Drives a one-key phone-number binding screen built on the gateway authentication SDK and reports
 * the outcome to MobileLoginPlugin. onCreate reads the theme and an optional UI JSON string from
 * the launching intent, initializes the SDK with the plugin's secret key, styles the authorization
 * page through BindUIConfig and then requests a login token. Results arrive in
 * mTokenResultListener, which maps each SDK result code to a success or error call on the plugin
 * and in most branches finishes the activity. A 15-second main-thread timer runs beside the token
 * request and only raises a toast and a NETWORK_TIMEOUT error. Static references to the live
 * instance and its auth helper let the plugin check for the page and close it from outside.
 */
package com.syrelia.mytel.bind;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.syrelia.mytel.MobileLoginPlugin;
import com.syrelia.mytel.R;
import com.syrelia.mytel.config.BaseUIConfig;
import com.syrelia.mytel.config.BindUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;

import org.json.JSONException;
import org.json.JSONObject;

public class OneKeyBindActivity extends AppCompatActivity {

    private static final String TAG = "OneKeyBindActivity";
    private PhoneNumberAuthHelper mPhoneNumberAuthHelper;
    private BaseUIConfig mUIConfig;
    private int mUIType = 1;
    private JSONObject uiConfigJson;
    /**
     * Holds the most recently created instance. onDestroy clears it only while it still points at
     * that same instance, so destroying an older page does not drop a newer one.
     */
    private static OneKeyBindActivity currentInstance = null;
    /**
     * Mirrors mPhoneNumberAuthHelper so the static closeBindPage can quit the SDK authorization
     * page without an instance.
     */
    private static PhoneNumberAuthHelper currentAuthHelper = null;
    
    // 绑定超时管理
    private static final long BIND_TIMEOUT = 15000; // 15秒超时
    private Handler timeoutHandler;
    /**
     * Set by startBindTimeout and cleared by clearBindTimeout or by the timeout itself. Both the
     * handler runnable and the UI-thread block check it, so a timeout that was cancelled after
     * being posted does nothing.
     */
    private boolean isBindInProgress = false;
    
    // 公共变量，供其他类访问
    public static Activity hostActivity;
    public static Context hostContext;

    /**
     * Intent extra key for the UI type. mUIType falls back to 1 when the extra is missing.
     */
    public static final String THEME_KEY = "theme";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 强制使用浅色模式
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        
        // Runs after the night mode is fixed, so the activity is created in light mode.
        super.onCreate(savedInstanceState);
        
        // Registered before SDK init, so isBindPageActive reports true even if sdkInit then
        // finishes the page.
        currentInstance = this;
        
        // 获取配置参数
        mUIType = getIntent().getIntExtra(THEME_KEY, 1);
        String uiConfigStr = getIntent().getStringExtra("uiConfig");
        // A missing, empty or malformed string all end up as an empty JSONObject. uiConfigJson is
        // therefore never null after this block, and in those cases applyUIConfig just logs and
        // returns.
        if (uiConfigStr != null && !uiConfigStr.isEmpty()) {
            try {
                uiConfigJson = new JSONObject(uiConfigStr);
                Log.d(TAG, "Bind UI Config received: " + uiConfigStr);
            } catch (JSONException e) {
                Log.e(TAG, "Failed to parse bind UI config", e);
                uiConfigJson = new JSONObject();
            }
        } else {
            uiConfigJson = new JSONObject();
        }
        // The layout is set before sdkInit because sdkInit may call finish, and the early return
        // below then skips the rest.
        setContentView(R.layout.activity_bind);
        // 初始化SDK
        sdkInit();
        // 初始化失败时页面已结束，不再继续
        if (mPhoneNumberAuthHelper == null || isFinishing()) {
            // When the key is empty, sdkInit leaves the helper null. When setAuthSDKInfo throws,
            // the helper exists but finish was called, so isFinishing() catches that case. Either
            // way the plugin has already received an error, and no token request is made.
            return;
        }

        // 配置UI - 使用专用的BindUIConfig
        mUIConfig = new BindUIConfig(this, mPhoneNumberAuthHelper);
        mUIConfig.configAuthPage();
        
        // 配置原生UI参数
        applyUIConfig();
        
        // 执行一键绑定（不调用加速接口）
        oneKeyBind();
    }
    
    private void applyUIConfig() {
        // An empty object, including the fallback used for bad JSON, stops here.
        if (uiConfigJson == null || uiConfigJson.length() == 0) {
            Log.d(TAG, "No bind UI config to apply");
            return;
        }
        
        try {
            // 这里可以根据需要定制UI样式
            Log.d(TAG, "Applied bind UI config");
            
        } catch (Exception e) {
            Log.e(TAG, "Failed to apply bind UI config", e);
        }
    }

    private void sdkInit() {
        String secretKey = MobileLoginPlugin.mySECRET_KEY;
        // TextUtils.isEmpty treats both null and "" as missing, which leads to the MISSING_CONFIG
        // branch.
        if (!TextUtils.isEmpty(secretKey)) {
            // 添加调试信息
            try {
                getPackageName();
                Log.d(TAG, "SDK初始化 - 认证信息长度: " + secretKey.length());
            } catch (Exception e) {
                Log.e(TAG, "获取包名失败", e);
            }
            
            // The listener passed here receives every token callback. The same helper is also
            // stored in the static field for closeBindPage.
            mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(this, mTokenResultListener);
            currentAuthHelper = mPhoneNumberAuthHelper;
            mPhoneNumberAuthHelper.getReporter().setLoggerEnable(true);
            try {
                mPhoneNumberAuthHelper.setAuthSDKInfo(secretKey);
            } catch (Exception e) {
                MobileLoginPlugin.handleBindError("SDK初始化异常: " + e.getMessage(), "SDK_INIT_ERROR");
                finish();
            }
        } else {
            Log.e(TAG, "SDK初始化失败：缺少必要的配置参数");
            MobileLoginPlugin.handleBindError("缺少必要的配置参数", "MISSING_CONFIG");
            finish();
        }
    }

    private TokenResultListener mTokenResultListener = new TokenResultListener() {
        @Override
        public void onTokenSuccess(String s) {

        Log.d(TAG, "=== onTokenSuccess 被调用 ===");
        // 清除绑定超时定时器
        clearBindTimeout();
        try {

            TokenRet tokenRet = TokenRet.fromJson(s);

            // Codes other than these two are only logged, and the activity stays open.
            if ("600001".equals(tokenRet.getCode())) {
                Log.i(TAG, "唤起授权页成功");
            } else if ("600000".equals(tokenRet.getCode())) {
                Log.i(TAG, "获取token成功");
                
                // 绑定成功
                Log.i(TAG, "Bind successful");
                
                // 立即关闭SDK授权页面
                if (mPhoneNumberAuthHelper != null) {
                    try {
                        // The SDK page is quit before the token goes to the plugin and this
                        // activity finishes.
                        mPhoneNumberAuthHelper.quitLoginPage();
                        Log.i(TAG, "SDK授权页已关闭");
                    } catch (Exception e) {
                        Log.w(TAG, "关闭SDK授权页失败: " + e.getMessage());
                    }
                }
                // 通知JS端绑定成功，传递token
                MobileLoginPlugin.handleBindSuccess(tokenRet.getToken());
                // 关闭绑定页面
                finish();
            }
        } catch (Exception e) {
            Log.e(TAG, "Token success processing error", e);
        }
        }

        @Override
        public void onTokenFailed(String s) {

        Log.d(TAG, "=== onTokenFailed 被调用 ===");
        // 清除绑定超时定时器
        clearBindTimeout();
        try {

            TokenRet tokenRet = TokenRet.fromJson(s);

            String errorCode = tokenRet.getCode();
            String errorMessage = tokenRet.getMsg();

            Log.d(TAG, "Token failed - code: " + errorCode + ", msg: " + errorMessage);

            // A null code makes the String switch throw NullPointerException. The catch below
            // turns that into a BIND_ERROR report and finishes.
            switch (errorCode) {
                case "600017":
                    // AppID或Secret解析失败，这是严重的配置错误
                    Log.e(TAG, "❌ 配置错误：AppID Secret解析失败");
                    MobileLoginPlugin.handleBindError("配置错误：" + errorMessage + "\n请检查应用包名、签名和密钥配置", errorCode);
                    finish();
                    break;
                // Only this case and 700002 keep the activity open.
                case "600002":
                    // 授权页面已存在，无需重新拉起，不关闭页面
                    Log.d(TAG, "授权页面已存在，无需重新拉起: " + errorMessage);
                    break;
                case "700001":
                    // 用户点击"其他方式登录"，关闭页面
                    Log.d(TAG, "User clicked other login method");
                    MobileLoginPlugin.handleBindError("用户选择其他方式绑定", "OTHER_BIND_SELECTED");
                    finish();
                    break;
                case "700002":
                    // 用户点击绑定按钮
                    Log.d(TAG, "=== 700002: 用户点击绑定按钮 ===");
                    
                    boolean isCheckedBox = mPhoneNumberAuthHelper.queryCheckBoxIsChecked();
                    Log.d(TAG, "协议勾选状态: " + isCheckedBox);
                    
                    // With the box unchecked, the timer stays stopped while the user re-ticks it.
                    // A checked box restarts the full 15-second count.
                    if (!isCheckedBox) {
                        // 未勾选协议：只显示提示，保持绑定流程活跃
                        Log.d(TAG, "Privacy agreement not checked, showing alert but keeping bind flow active");
                        Toast toast = Toast.makeText(OneKeyBindActivity.this,"请先勾选并同意用户协议和隐私政策",Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                        // 立即隐藏加载框，让用户可以重新勾选
                        mPhoneNumberAuthHelper.hideLoginLoading();
                    } else {
                        // 已勾选协议，继续绑定流程
                        Log.d(TAG, "协议已勾选，继续绑定流程...");
                        mPhoneNumberAuthHelper.hideLoginLoading();
                        // 重新启动绑定超时定时器
                        startBindTimeout();
                    }
                    break;
                case "700000":
                    // 用户点击返回按钮，关闭页面并结束SDK流程
                    Log.d(TAG, "User clicked back button");
                    MobileLoginPlugin.handleBindError("用户取消绑定", errorCode);
                    // Unlike the default branch, this one quits the SDK page explicitly before
                    // finishing.
                    mPhoneNumberAuthHelper.quitLoginPage();
                    finish();
                    break;
                default:
                    // 其他错误，关闭页面
                    Log.e(TAG, "Bind failed with code: " + errorCode + ", msg: " + errorMessage);
                    MobileLoginPlugin.handleBindError("绑定失败：" + errorMessage, errorCode);
                    finish();
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "Token failed processing error", e);
            // 异常情况下也要关闭页面
            MobileLoginPlugin.handleBindError("绑定失败：处理错误信息异常", "BIND_ERROR");
            finish();
        }
        }
    };

    private void oneKeyBind() {
        Log.d(TAG, "Starting one key bind process");
        // 启动绑定超时机制
        startBindTimeout();
        // The timer starts before the request, so the 5000 ms token request always runs under the
        // 15000 ms page timer.
        mPhoneNumberAuthHelper.getLoginToken(this, 5000);
    }

    /**
     * 启动绑定超时定时器
     */
    private void startBindTimeout() {
        isBindInProgress = true;
        if (timeoutHandler == null) {
            timeoutHandler = new Handler(Looper.getMainLooper());
        }
        // Any pending run is removed first, so repeated calls restart the count instead of
        // stacking callbacks. For example, a restart 10 s in fires at 25 s, not at 15 s.
        timeoutHandler.removeCallbacks(bindTimeoutRunnable);
        timeoutHandler.postDelayed(bindTimeoutRunnable, BIND_TIMEOUT);
    }
    
    /**
     * 清除绑定超时定时器
     */
    private void clearBindTimeout() {
        isBindInProgress = false;
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacks(bindTimeoutRunnable);
        }
    }
    
    /**
     * 绑定超时处理
     */
    private final Runnable bindTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // The flag is checked because a run already queued can still execute after
            // clearBindTimeout has reset it.
            if (isBindInProgress) {
                handleTimeout();
            }
        }
    };
    
    /**
     * 处理绑定超时情况
     */
    private void handleTimeout() {
        // The handler already runs on the main looper, so runOnUiThread executes this block
        // immediately. The second flag check still guards it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isBindInProgress) return;
                
                Log.i(TAG, "Bind timeout after " + BIND_TIMEOUT + "ms");
                // The activity stays open after the timeout, leaving the SDK page in place while
                // the plugin is told NETWORK_TIMEOUT.
                isBindInProgress = false;
                
                // 不直接关闭页面，只显示提示
                Toast toast = Toast.makeText(OneKeyBindActivity.this,"网络连接较慢，请重试或检查网络设置",Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                
                // 通知JS端超时
                MobileLoginPlugin.handleBindError("网络连接较慢，请重试", "NETWORK_TIMEOUT");
            }
        });
    }

    /**
     * 检查绑定页面是否活动
     */
    public static boolean isBindPageActive() {
        // True only while a registered instance has not been destroyed.
        return currentInstance != null && !currentInstance.isDestroyed();
    }
    
    /**
     * 关闭绑定页面（供Plugin调用）
     */
    public static void closeBindPage() {
        // This check also covers calls made after an earlier closeBindPage, which nulls
        // currentInstance.
        if (!isBindPageActive()) {
            Log.w(TAG, "没有活动的绑定页面可关闭");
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
        
        // 然后结束OneKeyBindActivity
        if (currentInstance != null) {
            try {
                if (!currentInstance.isFinishing()) {
                    currentInstance.finish();
                    Log.i(TAG, "绑定页面已结束");
                } else {
                    Log.i(TAG, "绑定页面已经在结束过程中，跳过finish调用");
                }
            } catch (Exception e) {
                Log.e(TAG, "结束绑定页面失败: " + e.getMessage());
            }
        } else {
            Log.w(TAG, "currentInstance为null，跳过finish调用");
        }
        
        // 清理引用
        currentInstance = null;
    }
    
    @Override
    protected void onDestroy() {
        // The timer is cleared here as well, so a pending timeout cannot report an error for a
        // destroyed page.
        super.onDestroy();
        Log.d(TAG, "OneKeyBindActivity destroyed");
        
        // 清理资源
        clearBindTimeout();
        // Static references are released only when they still belong to this instance, leaving
        // those of a newer instance intact.
        if (currentInstance == this) {
            currentInstance = null;
        }
        if (currentAuthHelper == mPhoneNumberAuthHelper) {
            currentAuthHelper = null;
        }
    }
    
    @Override
    public void onBackPressed() {
        // 用户按返回键时，直接关闭绑定页面并返回错误
        Log.d(TAG, "User pressed back button in bind page");
        // Reports the same 700000 code that the SDK back-button branch uses, but finishes without
        // calling quitLoginPage.
        MobileLoginPlugin.handleBindError("用户取消绑定", "700000");
        finish();
    }
}
