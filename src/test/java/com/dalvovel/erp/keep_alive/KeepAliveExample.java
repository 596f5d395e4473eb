/*
 * Prints each result instead of asserting it, and drives the flow in order. First come the
 * business settings and beginKeepAliveService, then a drain of the queue of started services.
 * Next, both services are built so the local one's foreground notification can be read. Last come
 * the JS checks, the settings jumps, a stock warning that should play the configured audio, and
 * stopJob.
 */
package com.dalvovel.erp.keep_alive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.util.Date;

import io.dcloud.feature.uniapp.common.UniSDKInstance;

/**
 * Does the uni-app host's part: makes the module on a page, calls each JS method, lets Android
 * start what the module started and posts a warning to the notification listener.
 */
@RunWith(RobolectricTestRunner.class)
public class KeepAliveExample {
    @Test
    public void run() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowApplication android = shadowOf(page.getApplication());
        KeepAliveModule module = new KeepAliveModule();
        // The module needs an Activity-backed instance: KeepAliveModuleTest shows
        // checkNotifySetting returning false for an application context.
        module.mUniSDKInstance = new UniSDKInstance(page);

        module.setBusinessHours("00:00:00-24:00:00");
        module.setBusinessStatus("0");
        // The single audio entry names /sdcard/stock.mp3, the same path the stock warning's
        // playback is checked against further down.
        module.setAudioList("[{\"id\":\"1\",\"audioRoute\":\"/sdcard/stock.mp3\"}]");
        module.beginKeepAliveService("access-token");
        // getNextStartedService pops one queued intent per call, so the loop empties the queue and
        // ends at null.
        for (Intent started; (started = android.getNextStartedService()) != null; ) {
            System.out.println("started: " + started.getComponent().getShortClassName());
        }
        // Robolectric only records the services the module starts, so both are built here to run
        // onCreate and onStartCommand.
        LocalForegroundService local = Robolectric.buildService(LocalForegroundService.class).create().startCommand(0, 1).get();
        Robolectric.buildService(RemoteForegroundService.class).create().startCommand(0, 1);
        Notification notification = shadowOf(local).getLastForegroundNotification();
        System.out.println("foreground notification: " + notification.extras.get(Notification.EXTRA_TITLE)
                + " / " + notification.extras.get(Notification.EXTRA_TEXT));

        module.getNewOrders();
        System.out.println("getNewOrders toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("isNotificationEnabled: " + module.isNotificationEnabled());
        System.out.println("checkNotifySetting: " + module.checkNotifySetting());
        System.out.println("inBatteryWhiteList: " + module.inBatteryWhiteList());
        module.openNotifySetting();
        module.goNotifySetting();
        for (Intent opened; (opened = android.getNextStartedActivity()) != null; ) {
            System.out.println("opened: " + opened.getAction());
        }
        module.jumpBatterySetting(null, data -> System.out.println("jumpBatterySetting: " + data));
        module.jumpAutoStart(null, data -> System.out.println("jumpAutoStart: " + data));

        // The one-element array lets the create listener, a lambda, hand back the shadow of the
        // player that AudioUtils creates.
        ShadowMediaPlayer[] played = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((player, shadow) -> played[0] = shadow);
        DataSource stock = DataSource.toDataSource("/sdcard/stock.mp3");
        // Registering media info for the path lets setDataSource and prepare succeed for this fake
        // file: 1000 ms long, with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(stock, new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The text ends in the current time, written in the yyyy-MM-dd HH:mm:ss form that
        // DateUtils.strToDate parses.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        Notification warning = new Notification.Builder(page, "c").setContentTitle("库存预警").setContentText("库存不足/" + now).build();
        Robolectric.buildService(NotificationTask.class).create().get().onNotificationPosted(new StatusBarNotification(
                page.getPackageName(), page.getPackageName(), 1, null, 0, 0, warning, Process.myUserHandle(), null, 0));
        System.out.println("库存预警 plays /sdcard/stock.mp3: " + stock.equals(played[0].getDataSource()) + ", " + played[0].getState());

        module.stopJob();
        System.out.println("location after stopJob: " + page.getSharedPreferences("hsps", 0).getBoolean("location", true));
    }
}
