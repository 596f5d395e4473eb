/*
 * Robolectric tests of KeepAliveModule's JS methods. Each test gets a fresh module whose
 * UniSDKInstance wraps a started Activity, so the module can start activities and services while
 * the application's shadow records them. The tests cover starting the keep-alive services and job,
 * stopping them through the "location" flag, notification permission checks and settings jumps,
 * the battery whitelist, and auto-start screens for each brand. Callback methods deliver their
 * JSONObject into the result field through lambdas.
 */
package com.dalvovel.erp.keep_alive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import io.dcloud.feature.uniapp.common.UniSDKInstance;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveModuleTest {
    private Application app;
    private Activity activity;
    private KeepAliveModule module;
    private JSONObject result;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        module = new KeepAliveModule();
        module.mUniSDKInstance = new UniSDKInstance(activity);
    }

    /**
     * Pops the next queued service intent and compares class names, so successive calls check the
     * order of starts.
     */
    private void assertStarted(Class<?> service) {
        assertEquals(service.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void beginKeepAliveServiceStartsBothServicesSchedulesTheJobAndStoresTheToken() {
        module.beginKeepAliveService("token-1");

        assertStarted(LocalForegroundService.class);
        assertStarted(RemoteForegroundService.class);
        // Job id 10 is KeepAliveJobService's JOB_ID.
        assertNotNull(app.getSystemService(JobScheduler.class).getPendingJob(10));
        // beginKeepAliveService also enables NotificationTask's component, stores the token in
        // "hsps" under xAccessToken and sets location to true.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, NotificationTask.class)));
        SharedPreferences prefs = app.getSharedPreferences("hsps", Context.MODE_PRIVATE);
        assertEquals("token-1", prefs.getString("xAccessToken", null));
        assertTrue(prefs.getBoolean("location", false));
    }

    @Test
    public void theJobRestartsBothServicesOnlyUntilStopJob() {
        module.beginKeepAliveService("t");
        ShadowApplication shadowApp = shadowOf(app);
        // Clearing the starts made by beginKeepAliveService leaves only the job's own starts to
        // check.
        shadowApp.clearStartedServices();
        KeepAliveJobService job = Robolectric.buildService(KeepAliveJobService.class).create().get();

        // onStartJob never reads its parameters, so null is enough here.
        job.onStartJob(null);
        assertStarted(LocalForegroundService.class);
        assertStarted(RemoteForegroundService.class);

        // stopJob both cancels job 10 and clears the location flag, so even a direct onStartJob
        // call afterwards starts no service.
        module.stopJob();
        assertNull(app.getSystemService(JobScheduler.class).getPendingJob(10));
        assertFalse(app.getSharedPreferences("hsps", Context.MODE_PRIVATE).getBoolean("location", true));
        job.onStartJob(null);
        assertNull(shadowApp.getNextStartedService());
    }

    @Test
    public void getNewOrdersToasts() {
        module.getNewOrders();
        assertEquals("查询订单信息", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void isNotificationEnabledFollowsTheAppSwitch() {
        // The shadow NotificationManager starts with notifications enabled; switching them off
        // flips the result.
        assertTrue(module.isNotificationEnabled());
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        assertFalse(module.isNotificationEnabled());
    }

    @Test
    public void openNotifySettingOpensThisAppsChannelSettings() {
        module.openNotifySetting();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", intent.getAction());
        assertEquals(app.getPackageName(), intent.getStringExtra("android.provider.extra.APP_PACKAGE"));
    }

    @Test
    public void checkNotifySettingReadsTheEnabledListenersFromAnActivityOnly() {
        // No listener is enabled at first. Writing NotificationTask's flattened name into
        // enabled_notification_listeners makes it true, but an instance built on the application
        // context gives false again.
        assertFalse(module.checkNotifySetting());
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationTask.class).flattenToString());
        assertTrue(module.checkNotifySetting());
        module.mUniSDKInstance = new UniSDKInstance(app);
        assertFalse(module.checkNotifySetting());
    }

    @Test
    public void goNotifySettingFallsBackToTheSettingsActivity() {
        module.goNotifySetting();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());

        // checkActivities(true) makes starting an unresolvable intent throw, so with only the
        // fallback component registered, the module must open that component instead.
        shadowOf(app).checkActivities(true);
        ComponentName fallback = new ComponentName("com.android.settings", "com.android.settings.Settings$NotificationAccessSettingsActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(fallback);
        module.goNotifySetting();
        assertEquals(fallback, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void inBatteryWhiteListReadsThePowerManager() {
        // The app starts outside the battery-optimization whitelist; marking its package as
        // ignoring optimizations makes the check true.
        assertFalse(module.inBatteryWhiteList());
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        assertTrue(module.inBatteryWhiteList());
    }

    @Test
    public void jumpBatterySettingReportsWhetherAPowerUsageScreenExists() {
        // While no activity resolves ACTION_POWER_USAGE_SUMMARY, the callback reports false with a
        // message. Once a ResolveInfo is added, it reports true and that screen is opened.
        module.jumpBatterySetting(null, data -> result = (JSONObject) data);
        assertEquals(false, result.get("jumpBatterySetting"));
        assertEquals("没有电池管理", result.get("jumpBatterySettingMsg"));

        Intent power = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(power, new android.content.pm.ResolveInfo());
        module.jumpBatterySetting(null, data -> result = (JSONObject) data);
        assertEquals(true, result.get("jumpBatterySetting"));
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void jumpAutoStartOpensTheBrandsScreenOrSaysWhatIsMissing() {
        // Brand Xiaomi with the MIUI auto-start activity installed gives BRAND true and
        // jumpAutoStart true, and starts that exact component.
        ShadowBuild.setBrand("Xiaomi");
        ComponentName miui = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(miui);
        module.jumpAutoStart(null, data -> result = (JSONObject) data);
        assertEquals(true, result.get("BRAND"));
        assertEquals(true, result.get("jumpAutoStart"));
        assertEquals(miui, shadowOf(app).getNextStartedActivity().getComponent());

        // A known brand whose screen is not installed reports jumpAutoStart false with its own
        // message.
        ShadowBuild.setBrand("HUAWEI");
        module.jumpAutoStart(null, data -> result = (JSONObject) data);
        assertEquals(false, result.get("jumpAutoStart"));
        assertEquals("跳转方式未收录，请联系开发者", result.get("jumpAutoStartMsg"));

        // Both brand and manufacturer must be unknown for BRAND to be false, since isBrand matches
        // either field.
        ShadowBuild.setBrand("nobrand");
        ShadowBuild.setManufacturer("nobody");
        module.jumpAutoStart(null, data -> result = (JSONObject) data);
        assertEquals(false, result.get("BRAND"));
        assertEquals("手机品牌未收录，请联系开发者", result.get("BRANDMsg"));
    }
}
