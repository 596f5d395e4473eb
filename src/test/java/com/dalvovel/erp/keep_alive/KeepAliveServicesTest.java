/*
 * Checks, under Robolectric, when the local foreground service keeps a foreground notification and
 * that the local and remote services keep each other running. Before each test a KeepAliveModule
 * gets a host page and begins keep-alive. foregroundNotification sets hours and status on that
 * module, creates a LocalForegroundService and returns the notification it last put in the
 * foreground, or null. assertBindsAndRevives starts one service and expects it to start and bind
 * the other, then drops that binding and expects the other to be started and bound again.
 */
package com.dalvovel.erp.keep_alive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;

import com.dalvovel.erp.IMyAidlInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import io.dcloud.feature.uniapp.common.UniSDKInstance;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveServicesTest {
    private Application app;
    private KeepAliveModule module;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // As on a device, unbinding does not call onServiceDisconnected.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        module = new KeepAliveModule();
        // Gives the module a set-up Activity as its host page Context.
        module.mUniSDKInstance = new UniSDKInstance(Robolectric.buildActivity(Activity.class).setup().get());
        module.beginKeepAliveService("t");
    }

    private Notification foregroundNotification(String hours, String status) {
        module.setBusinessHours(hours);
        module.setBusinessStatus(status);
        LocalForegroundService local = Robolectric.buildService(LocalForegroundService.class).create().get();
        return shadowOf(local).getLastForegroundNotification();
    }

    @Test
    public void theNotificationStaysInsideTheBusinessHours() {
        // The second range spans the whole day, so the current time falls inside a range whenever
        // the test runs; status "0" is the open case.
        Notification notification = foregroundNotification("23:59:58-23:59:59,00:00:00-24:00:00", "0");
        assertNotNull(notification);
        assertEquals("service", notification.getChannelId());
    }

    @Test
    public void theNotificationIsRemovedOutsideTheHoursWithoutHoursAndWhenClosed() {
        // A zero-length range, no hours at all and status "1" each leave no notification, the last
        // even with the whole day as hours.
        assertNull(foregroundNotification("00:00:00-00:00:00", "0"));
        assertNull(foregroundNotification("", "0"));
        assertNull(foregroundNotification("00:00:00-24:00:00", "1"));
    }

    private void assertBindsAndRevives(Class<? extends Service> service, Class<? extends Service> other) {
        ShadowApplication shadowApp = shadowOf(app);
        shadowApp.clearStartedServices();
        // Counts the connections made before this call, so index bound is taken as the one this
        // service adds.
        int bound = shadowApp.getBoundServiceConnections().size();
        Service started = Robolectric.buildService(service).create().startCommand(0, 1).get();
        assertNotNull(IMyAidlInterface.Stub.asInterface(started.onBind(null)));
        assertEquals(other.getName(), shadowApp.getNextStartedService().getComponent().getClassName());

        // Acts as the system losing the other service: the connection this service made is told it
        // was disconnected.
        shadowApp.getBoundServiceConnections().get(bound).onServiceDisconnected(new ComponentName(app, other));
        assertEquals(other.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        assertEquals(other.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        assertEquals(bound + 1, shadowApp.getBoundServiceConnections().size());
    }

    @Test
    public void eachServiceBindsTheOtherAndRestartsItWhenTheBindingDrops() {
        assertBindsAndRevives(LocalForegroundService.class, RemoteForegroundService.class);
        assertBindsAndRevives(RemoteForegroundService.class, LocalForegroundService.class);
    }
}
