/*
 * Bridges JavaScript calls to native one-tap login and bind screens through Capacitor.
 * Configuration is read from the host app's manifest meta-data into static fields when the plugin
 * loads, and onekeyInit picks one credential from those fields or from call arguments. onekeyLogin
 * and onekeyBind store the pending call in a static field, hand the host context and activity to
 * the login or bind activity and start it; the static handle methods later resolve the stored call
 * once and clear it. Login and bind use separate pending-call fields, so one of each can be
 * outstanding at a time.
 */
package com.syrelia.mytel;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.syrelia.mytel.bind.OneKeyBindActivity;
import com.syrelia.mytel.login.OneKeyLoginActivity;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import org.json.JSONException;

/**
 * 移动登录（本机一键登录）的插件
 *
 */
@CapacitorPlugin(name = "MobileLoginPlugin")
public class MobileLoginPlugin extends Plugin {

    private static final String TAG = "MobileLoginPlugin";
    
    private Context mActContext;
    /**
     * Static so the static result handlers can reach it; each new onekeyLogin replaces it, and it
     * is null whenever no login result is awaited.
     */
    private static PluginCall mPluginCall;
    private static PluginCall mBindPluginCall;
    
    /**
     * Public static and shared by every plugin instance; the three fields start empty, are filled
     * from meta-data, and onekeyInit may overwrite mySECRET_KEY.
     */
    public static String myAPP_ID = ""; // APPID
    public static String mySECRET_KEY = ""; // SECRET_KEY
    public static String myPrivacy_Web = ""; // 隐私协议地址

    /**
     * 从AndroidManifest.xml中读取配置
     */
    @Override
    public void load() {
        super.load();
        
        // 从AndroidManifest.xml中读取配置
        loadConfigFromManifest();
    }
    
    /**
     * 确保配置已加载
     */
    private void ensureConfigLoaded() {
        // 如果配置为空，尝试重新读取
        if (mySECRET_KEY.isEmpty() && myAPP_ID.isEmpty()  && myPrivacy_Web.isEmpty()) {
            // Reached only when all three values are empty; if any one was read earlier, the
            // others are not retried.
            Log.w(TAG, "⚠️  检测到配置未加载，主动从AndroidManifest.xml读取配置");
            loadConfigFromManifest();
        }
    }
    
    /**
     * 从AndroidManifest.xml中读取配置
     */
    private void loadConfigFromManifest() {
        // A null activity or a missing package ends in the catch, which only logs and leaves the
        // fields as they were.
        try {
            // 获取宿主app的ApplicationInfo
            ApplicationInfo appInfo = getActivity()
                    .getPackageManager()
                    .getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
            
            // 从 META-DATA 中读取配置
            if (appInfo != null && appInfo.metaData != null) {
                // getString with a default returns the empty string for absent keys, so the
                // isEmpty checks elsewhere never see null.
                mySECRET_KEY = appInfo.metaData.getString("LOGINSECRETKEY", "");
                myAPP_ID = appInfo.metaData.getString("LOGINAPPID", "");
                myPrivacy_Web = appInfo.metaData.getString("LOGINPRIVACTWEB", "");
                
                Log.d(TAG, "✅ 成功读取宿主App META-DATA:");
            } else {
                Log.e(TAG, "❌ ApplicationInfo 或 metaData 为空");
            }
        } catch (Exception e) {
            Log.e(TAG, "❌ 获取宿主App META-DATA 失败: " + e.getMessage(), e);
        }
    }

    /**
     * 移动登录初始化
     */
    @PluginMethod
    public void onekeyInit(PluginCall call) {
        // 确保配置已加载
        ensureConfigLoaded();

        // Priority is manifest secret key, then manifest app id, then the call's secretInfo, then
        // androidConfig.appId; with an empty secret key, app id "A" and secretInfo "S", the
        // credential is "A" and configSource is static.
        String credential = "";
        boolean usingDynamicConfig = false;
        
        // 优先使用AndroidManifest.xml中的静态配置
        if (!mySECRET_KEY.isEmpty()) {
            credential = mySECRET_KEY;
            Log.d(TAG, "使用AndroidManifest.xml中的LOGINSECRETKEY配置（推荐）");
        } else if (!myAPP_ID.isEmpty()) {
            credential = myAPP_ID;
            Log.d(TAG, "使用AndroidManifest.xml中的LOGINAPPID配置（推荐）");
        }

        // 如果没有静态配置，则尝试使用动态传递的参数
        if (credential.isEmpty()) {
            String secretInfo = call.getString("secretInfo", "");
            JSObject androidConfig = call.getObject("androidConfig", new JSObject());
            String appId = androidConfig.getString("appId", "");
            
            // 允许使用动态参数，但会记录安全警告
            if (!secretInfo.isEmpty()) {
                credential = secretInfo;
                usingDynamicConfig = true;
                Log.w(TAG, "⚠️  安全警告：正在使用动态传递的secretInfo，生产环境请使用AndroidManifest.xml配置");
            } else if (!appId.isEmpty()) {
                credential = appId;
                usingDynamicConfig = true;
                Log.w(TAG, "⚠️  安全警告：正在使用动态传递的appId，生产环境请使用AndroidManifest.xml配置");
            }
        }

        // 将最终使用的认证信息写回静态变量
        if (!credential.isEmpty()) {
            // The chosen credential is stored in mySECRET_KEY even when it came from the app id or
            // a call argument, so a later onekeyInit takes it as the manifest secret key and
            // reports configSource static.
            mySECRET_KEY = credential;
        }

        Log.d(TAG, "最终使用的认证信息: " + (credential.isEmpty() ? "empty" : "configured"));

        JSObject ret = new JSObject();
        
        // The call is always resolved, never rejected; failure is signalled with success false.
        if (credential.isEmpty()) {
            ret.put("success", false);
            ret.put("message", "缺少必要的配置参数，请在AndroidManifest.xml中配置LOGINSECRETKEY或LOGINAPPID");
        } else {
            ret.put("success", true);
            ret.put("message", "初始化成功");
            ret.put("configSource", usingDynamicConfig ? "dynamic" : "static");
            
            // 安全警告信息
            if (usingDynamicConfig) {
                ret.put("securityWarning", "正在使用动态配置，生产环境建议使用静态配置");
            }
        }
        
        call.resolve(ret);
    }

    /**
     * 一键登录
     */
    @PluginMethod
    public void onekeyLogin(PluginCall call) {
        // Only the latest call is kept; an earlier unresolved login call is replaced and no longer
        // reachable by the handlers.
        mPluginCall = call;

        // 启动授权页
        Intent intent = new Intent(getActivity(), OneKeyLoginActivity.class);
        // 0 为登录
        intent.putExtra("theme", 0);
        // 传递UI配置
        String uiConfig = call.getString("uiConfig", "{}");
        intent.putExtra("uiConfig", uiConfig);
        // 传递上下文
        OneKeyLoginActivity.hostContext = this.getContext();
        // Both static host references are assigned before startActivity, so they already hold the
        // plugin's context and activity when the login screen starts.
        OneKeyLoginActivity.hostActivity= this.getActivity();
        // 启动授权页
        getActivity().startActivity(intent);
    }

    /**
     * 一键绑定
     */
    @PluginMethod
    public void onekeyBind(PluginCall call) {
        // Kept apart from mPluginCall so a bind result never resolves a pending login call, and
        // the reverse.
        mBindPluginCall = call;

        // 启动授权页
        Intent intent = new Intent(getActivity(), OneKeyBindActivity.class);
        // 1 为绑定
        intent.putExtra("theme", 1);
        // 传递UI配置
        String uiConfig = call.getString("uiConfig", "{}");
        intent.putExtra("uiConfig", uiConfig);
        // 传递上下文
        OneKeyBindActivity.hostContext = this.getContext();
        OneKeyBindActivity.hostActivity= this.getActivity();            
        // 启动授权页
        getActivity().startActivity(intent);
    }

    /**
     * 处理登录错误
     */
    public static void handleLoginError(String message, String code) {
        // Static because results arrive without a plugin instance; if no call is pending the error
        // is only logged.
        Log.e(TAG, "Login error: " + code + " - " + message);

        // 通过Capacitor插件调用JS
        if (mPluginCall != null) {
            JSObject result = new JSObject();
            result.put("success", false);
            result.put("message", message);
            result.put("code", code);
            mPluginCall.resolve(result);
            // Clearing after resolve makes each call resolve once; later results arrive with a
            // null field and are dropped.
            mPluginCall = null;
        }
    }

    /**
     * 处理登录成功（带token）
     */
    public static void handleLoginSuccess(String token) {
        Log.d(TAG, "Login success, token received");

        if (mPluginCall != null) {
            JSObject result = new JSObject();
            result.put("success", true);
            result.put("token", token);
            result.put("message", "登录成功");
            mPluginCall.resolve(result);
            mPluginCall = null;
        }
    }

    /**
     * 处理登录成功（带完整结果）
     */
    public static void handleLoginSuccessWithResult(String jsonResult) {
        Log.d(TAG, "Login success with full result");

        if (mPluginCall != null) {
            try {
                // 解析JSON字符串为JSObject
                JSObject result = new JSObject(jsonResult);
                // The parsed result keeps every field of the JSON, while success and message
                // overwrite any keys of the same name.
                result.put("success", true);
                result.put("message", "登录成功");
                mPluginCall.resolve(result);
            } catch (JSONException e) {
                Log.e(TAG, "Failed to parse login result JSON", e);
                // On bad JSON this resolves the pending call with PARSE_ERROR and clears it, so
                // the null assignment below has nothing left to clear.
                handleLoginError("解析登录结果失败", "PARSE_ERROR");
            }
            mPluginCall = null;
        }
    }

    /**
     * 处理绑定错误
     */
    public static void handleBindError(String message, String code) {
        Log.e(TAG, "Bind error: " + code + " - " + message);

        // 通过Capacitor插件调用JS
        if (mBindPluginCall != null) {
            JSObject result = new JSObject();
            result.put("success", false);
            result.put("message", message);
            result.put("code", code);
            mBindPluginCall.resolve(result);
            mBindPluginCall = null;
        }
    }

    /**
     * 处理绑定成功（带token）
     */
    public static void handleBindSuccess(String token) {
        Log.d(TAG, "Bind success, token received");

        if (mBindPluginCall != null) {
            JSObject result = new JSObject();
            result.put("success", true);
            result.put("token", token);
            result.put("message", "绑定成功");
            mBindPluginCall.resolve(result);
            mBindPluginCall = null;
        }
    }

    /**
     * 处理绑定成功（带完整结果）
     */
    public static void handleBindSuccessWithResult(String jsonResult) {
        Log.d(TAG, "Bind success with full result");

        if (mBindPluginCall != null) {
            try {
                // 解析JSON字符串为JSObject
                JSObject result = new JSObject(jsonResult);
                result.put("success", true);
                result.put("message", "绑定成功");
                mBindPluginCall.resolve(result);
            } catch (JSONException e) {
                Log.e(TAG, "Failed to parse bind result JSON", e);
                // Same fallback as login: the bind call is resolved with PARSE_ERROR before the
                // field is cleared.
                handleBindError("解析绑定结果失败", "PARSE_ERROR");
            }
            mBindPluginCall = null;
        }
    }

    /**
     * 根据回调消息处理登录结果
     */
    public static void callJS(String message) {
        Log.d(TAG, "CallJS: " + message);

        // 简单解析消息格式
        try {
            // Success is found by exact substring, so "success": true written with a space, or a
            // message without it, resolves as UNKNOWN_ERROR with the whole message as its text; a
            // message containing the substring but not valid JSON ends as PARSE_ERROR, and a null
            // message throws here and is caught as PARSE_ERROR.
            if (message.contains("\"success\":true")) {
                // 成功情况
                handleLoginSuccessWithResult(message);
            } else {
                // 失败情况
                handleLoginError(message, "UNKNOWN_ERROR");
            }
        } catch (Exception e) {
            handleLoginError("Failed to parse callback message", "PARSE_ERROR");
        }
    }
    
    /**
     * 关闭授权页面
     */
    @PluginMethod
    public void closeAuthPage(PluginCall call) {
        // 检查是否有活动的授权页面
        boolean authPageActive = OneKeyLoginActivity.isAuthPageActive();
        boolean bindPageActive = OneKeyBindActivity.isBindPageActive();
        
        // Either open page counts: the call resolves with success true if at least one of the two
        // was closed, and success false only when neither was active.
        if (authPageActive || bindPageActive) {
            // 关闭一键登录页面
            if (authPageActive) {
                OneKeyLoginActivity.closeAuthPage();
            }
            
            // 关闭一键绑定页面
            if (bindPageActive) {
                OneKeyBindActivity.closeBindPage();
            }
            
            JSObject ret = new JSObject();
            ret.put("success", true);
            ret.put("message", "授权页面已关闭");
            call.resolve(ret);
        } else {
            JSObject ret = new JSObject();
            ret.put("success", false);
            ret.put("message", "没有活动的授权页面可关闭111");
            call.resolve(ret);
        }
    }
}
