/*
 * Detects the phone's brand and opens that brand's auto-start settings screen. Each isX check
 * passes its names to isBrand. isBrand compares them case-insensitively with both Build.BRAND and
 * Build.MANUFACTURER, so a phone reporting brand "Redmi" counts as Xiaomi. Each
 * goXAutoStartSetting hands a fixed package and activity to goSetting. goSetting checks that the
 * screen exists before opening it, so a caller can try one screen and fall back to something else
 * when it returns false.
 */
package com.dalvovel.erp.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * 手机品牌判断与各品牌自启动设置页跳转
 */
public class PhoneUtil {

    /**
     * Returns true at the first name that matches either field; with no names at all it returns
     * false.
     */
    private static boolean isBrand(String... names) {
        for (String name : names) {
            // Calling equalsIgnoreCase on the literal name means a null Build field just fails to
            // match instead of throwing.
            if (name.equalsIgnoreCase(Build.BRAND) || name.equalsIgnoreCase(Build.MANUFACTURER)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isVIVO() {
        return isBrand("vivo");
    }

    public static boolean isHuawei() {
        return isBrand("huawei", "honor");
    }

    public static boolean isOPPO() {
        return isBrand("oppo");
    }

    public static boolean isXiaomi() {
        return isBrand("xiaomi", "redmi");
    }

    public static boolean isMeizu() {
        return isBrand("meizu");
    }

    public static boolean isLeTV() {
        return isBrand("letv");
    }

    public static boolean isSamsung() {
        return isBrand("samsung");
    }

    public static boolean isSmartisan() {
        return isBrand("smartisan");
    }

    /**
     * Opens the given settings screen in a new task; false when the phone has no such screen.
     */
    private static boolean goSetting(Context context, String packageName, String className) {
        Intent intent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity, such as the application,
        // start the screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName(packageName, className));
        // Resolving first keeps startActivity from throwing ActivityNotFoundException on phones
        // that lack this package or activity.
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }

    public static boolean goVIVOAutoStartSetting(Context context) {
        return goSetting(context, "com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity");
    }

    public static boolean goHuaweiAutoStartSetting(Context context) {
        return goSetting(context, "com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
    }

    public static boolean goOPPOAutoStartSetting(Context context) {
        return goSetting(context, "com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity");
    }

    public static boolean goXiaomiAutoStartSetting(Context context) {
        return goSetting(context, "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
    }

    public static boolean goMeizuAutoStartSetting(Context context) {
        return goSetting(context, "com.meizu.safe", "com.meizu.safe.permission.SmartBGActivity");
    }

    public static boolean goLetvAutoStartSetting(Context context) {
        return goSetting(context, "com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity");
    }

    public static boolean goSamsungAutoStartSetting(Context context) {
        return goSetting(context, "com.samsung.android.sm_cn", "com.samsung.android.sm.ui.ram.AutoRunActivity");
    }

    public static boolean goSmartisanAutoStartSetting(Context context) {
        return goSetting(context, "com.smartisanos.security", "com.smartisanos.security.invokeHistory.InvokeHistoryActivity");
    }
}
