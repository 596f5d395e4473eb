/*
 * Exposes JavaScript-callable methods of a uni-app module that start and stop the keep-alive
 * services and job, query and open the notification, notification-access, battery and auto-start
 * settings pages, and store business settings. State is shared with the services through the
 * private "hsps" SharedPreferences file. This class writes the token, the location flag, business
 * hours and status, and the audio list there; LocalForegroundService and NotificationTask read
 * them. The static context set by beginKeepAliveService is read by LocalForegroundService, so that
 * call should come first. Methods that report back pass a JSONObject of result flags and messages
 * to the UniJSCallback.
 */
package com.dalvovel.erp.keep_alive;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationManagerCompat;

import com.alibaba.fastjson.JSONObject;
import com.dalvovel.erp.util.PhoneUtil;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

/**
 * 保活通知模块
 **/
public class KeepAliveModule extends UniModule {
    String TAG = "KeepAliveModule";
    /**
     * Set only by beginKeepAliveService and read by LocalForegroundService when it builds its
     * notification and opens preferences; it stays null until that first call in the process.
     */
    public static Context context;

    @UniJSMethod(uiThread = false)
    public void beginKeepAliveService(String xAccessToken) {
        Log.e(TAG, "启动保活服务");
        // Stored before the services start so LocalForegroundService.onCreate can already use this
        // context.
        context = mUniSDKInstance.getContext();
        // Starting an already running service creates no second instance; it only delivers another
        // start command, which makes LocalForegroundService rebind.
        mUniSDKInstance.getContext().startService(new Intent(mUniSDKInstance.getContext(), LocalForegroundService.class));
        mUniSDKInstance.getContext().startService(new Intent(mUniSDKInstance.getContext(), RemoteForegroundService.class));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log.e(TAG, "开启job任务");
            // Skipped below API 21, so older devices rely on the two services alone.
            KeepAliveJobService.startJob(mUniSDKInstance.getContext(), false);
        }
        /**
         * 先禁用再启用通知监听服务组件，促使系统重新绑定该服务。
         * */
        PackageManager pm = mUniSDKInstance.getContext().getPackageManager();
        // DONT_KILL_APP keeps the app process running across both state changes.
        pm.setComponentEnabledSetting(new ComponentName(mUniSDKInstance.getContext(), NotificationTask.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(new ComponentName(mUniSDKInstance.getContext(), NotificationTask.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        Log.e(TAG, "保存token");
        SharedPreferences sharedPreferences = mUniSDKInstance.getContext().getSharedPreferences("hsps", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("xAccessToken", xAccessToken);
        editor.putBoolean("location", true);
        // commit writes synchronously, so NotificationTask reading xAccessToken afterward sees the
        // new value; the location flag set true here is cleared again by stopJob.
        editor.commit();
    }

    @UniJSMethod(uiThread = false)
    public void getNewOrders() {
        Log.e(TAG, "查询订单信息");
        // This toasts but reads and returns nothing yet.
        Toast.makeText(mUniSDKInstance.getContext(), "查询订单信息", Toast.LENGTH_LONG).show();
    }

    /**
     * 判断是否开启通知栏
     */
    @UniJSMethod(uiThread = false)
    public boolean isNotificationEnabled() {
        Log.e(TAG, "判断是否开启通知栏");
        // Reflects the app-wide notification switch rather than any single channel.
        boolean isNotificationEnabled = NotificationManagerCompat.from(mUniSDKInstance.getContext()).areNotificationsEnabled();
        Log.e(TAG, "判断是否开启通知栏" + isNotificationEnabled);
        return isNotificationEnabled;
    }

    /**
     * 打开通知通道设置页
     */
    @UniJSMethod(uiThread = false)
    public void openNotifySetting() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //直接跳转通道开启页面
            Intent intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", mUniSDKInstance.getContext().getPackageName());
            intent.putExtra("android.provider.extra.CHANNEL_ID", mUniSDKInstance.getContext().getApplicationInfo().uid);
            mUniSDKInstance.getContext().startActivity(intent);
        }
    }

    /**
     * 判断是否有监听通知权限
     */
    @UniJSMethod(uiThread = false)
    public boolean checkNotifySetting() {
        Log.e(TAG, "判断是否开启通知使用权限");
        boolean isNotifySettingOpen = false;
        // Returns false without reading settings when the instance is null or its context is not
        // an Activity.
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            Context ctx = mUniSDKInstance.getContext();
            // The secure setting holds all enabled listener components as one string; a substring
            // match on the package name counts any of this app's listeners as enabled, and a null
            // setting leaves the result false.
            String listeners = Settings.Secure.getString(ctx.getContentResolver(), "enabled_notification_listeners");
            if (listeners != null) {
                isNotifySettingOpen = listeners.contains(mUniSDKInstance.getContext().getPackageName());
            }
        }
        return isNotifySettingOpen;
    }

    /**
     * 跳转通知栏
     */
    @UniJSMethod(uiThread = false)
    public void goNotifySetting() {
        try {
            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            // NEW_TASK lets the activity start from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mUniSDKInstance.getContext().startActivity(intent);
        } catch (ActivityNotFoundException anf) {
            // some devices don't have the Intent
            try {
                // Fallback for settings apps without that action opens the settings activity by
                // explicit component and asks for the access fragment. A failure here is printed
                // and swallowed, while exceptions other than ActivityNotFoundException from the
                // first attempt propagate.
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$NotificationAccessSettingsActivity"));
                intent.putExtra(":settings:show_fragment", "NotificationAccessSettings");
                mUniSDKInstance.getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 查询电池管理白名单
     */
    @UniJSMethod(uiThread = false)
    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean inBatteryWhiteList() {
        Log.e(TAG, "判断是否在电池白名单");
        boolean isIgnoringBatteryOptimizations = false;
        // Same guard as checkNotifySetting: a null instance or a non-Activity context yields
        // false.
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            Context ctx = mUniSDKInstance.getContext();
            PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                isIgnoringBatteryOptimizations = pm.isIgnoringBatteryOptimizations(mUniSDKInstance.getContext().getPackageName());
                Log.e(TAG, "判断是否在电池白名单===" + mUniSDKInstance.getContext().getPackageName());
            }
        }
        Log.e(TAG, "判断是否在电池白名单===" + isIgnoringBatteryOptimizations);
        return isIgnoringBatteryOptimizations;
    }

    /**
     * 跳转电池管理页
     */
    @UniJSMethod(uiThread = false)
    public void jumpBatterySetting(JSONObject options, UniJSCallback callback) {
        Log.e(TAG, "跳转电池设置页面");
        JSONObject callback_params = new JSONObject();
        Boolean flag = false;
        Intent settings = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
        PackageManager packageManager = mUniSDKInstance.getContext().getPackageManager();
        // Resolving first avoids ActivityNotFoundException; when nothing resolves, only the
        // message key is added and flag stays false.
        if (packageManager.resolveActivity(settings, 0) != null) {
            flag = true;
            mUniSDKInstance.getContext().startActivity(settings);
        } else {
            callback_params.put("jumpBatterySettingMsg", "没有电池管理");
        }
        // Without a callback nothing is reported, though the page may still have opened. For
        // example, the result is {jumpBatterySetting: true} on success, or the message plus
        // jumpBatterySetting false when no page resolves.
        if (callback != null) {
            callback_params.put("jumpBatterySetting", flag);
            callback.invoke(callback_params);
        }
    }

    /**
     * 跳转自启动弹窗页，优化手机兼容性
     */
    @UniJSMethod(uiThread = false)
    public void jumpAutoStart(JSONObject options, UniJSCallback callback) {
        Log.e(TAG, "跳转自启动页面");
        JSONObject callback_params = new JSONObject();
        // success stays false for an unknown brand, where nothing is opened.
        boolean success = false;
        boolean findBrand = true;
        // Brand checks run in this fixed order and the first match decides which PhoneUtil helper
        // opens its page; that helper's boolean becomes success.
        if (PhoneUtil.isVIVO()) {
            Log.e(TAG, "VIVO手机");
            success = PhoneUtil.goVIVOAutoStartSetting(mUniSDKInstance.getContext());
        } else if (PhoneUtil.isHuawei()) {
            Log.e(TAG, "华为手机");
            success = PhoneUtil.goHuaweiAutoStartSetting(mUniSDKInstance.getContext());
        } else if (PhoneUtil.isOPPO()) {
            Log.e(TAG, "OPPO手机");
            success = PhoneUtil.goOPPOAutoStartSetting(mUniSDKInstance.getContext());
        } else if (PhoneUtil.isXiaomi()) {
            Log.e(TAG, "小米手机");
            success = PhoneUtil.goXiaomiAutoStartSetting(mUniSDKInstance.getContext());
        } else if (PhoneUtil.isMeizu()) {
            Log.e(TAG, "魅族手机");
            success = PhoneUtil.goMeizuAutoStartSetting(mUniSDKInstance.getContext());
        } else if (PhoneUtil.isLeTV()) {
            Log.e(TAG, "乐视手机");
            success = PhoneUtil.goLetvAutoStartSetting(mUniSDKInstance.getContext());
        } else if (PhoneUtil.isSamsung()) {
            Log.e(TAG, "三星手机");
            success = PhoneUtil.goSamsungAutoStartSetting(mUniSDKInstance.getContext());
        } else if (PhoneUtil.isSmartisan()) {
            Log.e(TAG, "锤子手机");
            success = PhoneUtil.goSmartisanAutoStartSetting(mUniSDKInstance.getContext());
        } else {
            findBrand = false;
            callback_params.put("BRANDMsg", "手机品牌未收录，请联系开发者");
        }
        // Set when the brand is unknown or its helper returns false.
        if (!success) {
            callback_params.put("jumpAutoStartMsg", "跳转方式未收录，请联系开发者");
        }
        // BRAND tells whether a brand matched and jumpAutoStart whether the page opened. For
        // example, a matched brand whose helper returns false gives BRAND true, jumpAutoStart
        // false and jumpAutoStartMsg.
        if (callback != null) {
            callback_params.put("BRAND", findBrand);
            callback_params.put("jumpAutoStart", success);
            callback.invoke(callback_params);
        }
    }

    /**
     * 关闭定位标记并停止任务
     */
    @UniJSMethod(uiThread = false)
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void stopJob() {
        Log.e(TAG, "关闭任务");
        SharedPreferences sharedPreferences = mUniSDKInstance.getContext().getSharedPreferences("hsps", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Clears the flag beginKeepAliveService set before stopping the job; the two foreground
        // services keep running.
        editor.putBoolean("location", false);
        editor.commit();
        KeepAliveJobService.stopJob(mUniSDKInstance.getContext());
    }

    /**
     * 设置营业时间
     */
    @UniJSMethod(uiThread = false)
    public void setBusinessHours(String hours) {
        Log.e(TAG, "设置营业时间：" + hours);
        SharedPreferences sharedPreferences = mUniSDKInstance.getContext().getSharedPreferences("hsps", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // LocalForegroundService reads this as comma-separated start-end ranges in HH:mm:ss, e.g.
        // 08:00:00-12:00:00,14:00:00-20:00:00; it is stored exactly as given.
        editor.putString("businessHours", hours);
        editor.commit();
    }

    /**
     * 设置营业状态，1 为关闭
     */
    @UniJSMethod(uiThread = false)
    public void setBusinessStatus(String status) {
        Log.e(TAG, "设置营业状态：" + status);
        SharedPreferences sharedPreferences = mUniSDKInstance.getContext().getSharedPreferences("hsps", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Only the exact value "1" makes LocalForegroundService drop its notification regardless
        // of hours; any other value, empty included, falls through to the hours check.
        editor.putString("businessStatus", status);
        editor.commit();
    }

    /**
     * 设置音频列表，JSON 数组，每项含 id 与 audioRoute
     */
    @UniJSMethod(uiThread = false)
    public void setAudioList(String audioListStr) {
        Log.e(TAG, "设置音频列表：" + audioListStr);
        SharedPreferences sharedPreferences = mUniSDKInstance.getContext().getSharedPreferences("hsps", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stored raw; NotificationTask parses it lazily and reads each item's id and audioRoute
        // with toString, so both must be present.
        editor.putString("audioListStr", audioListStr);
        editor.commit();
        // NotificationTask rebuilds its cached map from the new list once the map is empty.
        NotificationTask.audioMap = null;
    }
}
