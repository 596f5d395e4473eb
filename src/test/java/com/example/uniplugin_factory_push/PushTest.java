/*
 * Checks that the push plugin stores each vendor token and sends it to the business server only
 * once the push has started. setUp clears the static PushUtils.hmsContext so no context carries
 * over from an earlier test, starts a fresh local server and opens the "hsps" preferences, where
 * the token is expected under devicePushRegId; tearDown stops the server. initPush starts the
 * plugin as a page would, with the server's URL and user key "user-7". A sent token is expected as
 * one query naming the user, the token and the ROM.
 */
package com.example.uniplugin_factory_push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.example.uniplugin_factory_push.huaweiservice.HuaweiPushService;
import com.example.uniplugin_factory_push.miReceiver.MiMessageReceiver;
import com.example.uniplugin_factory_push.oppoService.AppPushMessageService;
import com.example.uniplugin_factory_push.oppoService.PushMessageService;
import com.example.uniplugin_factory_push.push.PushModule;
import com.example.uniplugin_factory_push.push.PushUtils;
import com.heytap.msp.push.mode.DataMessage;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import io.dcloud.feature.uniapp.common.UniSDKInstance;
import server.BusinessServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;
    private BusinessServer server;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PushUtils.hmsContext = null;
        server = new BusinessServer();
        prefs = app.getSharedPreferences("hsps", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void initPush() {
        PushModule module = new PushModule();
        module.mUniSDKInstance = new UniSDKInstance(Robolectric.buildActivity(Activity.class).setup().get());
        module.initPush(server.url("/updateDevicePushRegId"), "user-7");
    }

    @Test
    public void aHuaweiTokenIsStoredAndSent() throws Exception {
        initPush();
        Robolectric.buildService(HuaweiPushService.class).create().get().onNewToken("hw token+1", null);
        // The token is form-encoded: the space becomes + and the + becomes %2B, giving
        // hw+token%2B1; the Huawei path names HarmonyOS as the ROM.
        assertEquals("primaryKey=user-7&devicePushRegId=hw+token%2B1&deviceRomName=HarmonyOS",
                server.queries.poll(10, TimeUnit.SECONDS));
        assertEquals("hw token+1", prefs.getString("devicePushRegId", null));
    }

    @Test
    public void aHuaweiTokenThatCannotBeSentLeavesTheAppRunning() throws Exception {
        initPush();
        // With the server stopped the send must fail, and the test expects that failure to stay
        // inside the sending thread.
        server.stop();
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            Robolectric.buildService(HuaweiPushService.class).create().get().onNewToken("hw", null);
            // Waits for each thread whose class is nested in HuaweiPushService, so an exception it
            // throws is recorded before the asserts.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getClass().getEnclosingClass() == HuaweiPushService.class) {
                    thread.join();
                }
            }
        } finally {
            // Restores the default handler so later tests see uncaught exceptions as usual.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertTrue(uncaught.isEmpty());
        // The token is kept even though it could not be sent.
        assertEquals("hw", prefs.getString("devicePushRegId", null));
    }

    @Test
    public void onlyASuccessfulXiaomiRegisterResultIsStoredAndSent() {
        initPush();
        MiMessageReceiver receiver = new MiMessageReceiver();
        // A nonzero result code is a failed registration: nothing is stored or sent.
        receiver.onReceiveRegisterResult(app, new MiPushCommandMessage("register", Arrays.asList("mi-id"), 1));
        assertNull(prefs.getString("devicePushRegId", null));
        assertTrue(server.queries.isEmpty());

        receiver.onReceiveRegisterResult(app, new MiPushCommandMessage("register", Arrays.asList("mi-id"), 0));
        // poll does not wait here, so the Xiaomi send is expected to be done by the time
        // onReceiveRegisterResult returns.
        assertEquals("primaryKey=user-7&devicePushRegId=mi-id&deviceRomName=MIUI", server.queries.poll());
        assertEquals("mi-id", prefs.getString("devicePushRegId", null));
    }

    @Test
    public void aTokenBeforeThePushStartIsKeptAndNotSent() {
        // Without initPush the token is stored but no query is made.
        new MiMessageReceiver().onReceiveRegisterResult(app, new MiPushCommandMessage("register", Arrays.asList("early"), 0));
        assertEquals("early", prefs.getString("devicePushRegId", null));
        assertTrue(server.queries.isEmpty());
    }

    @Test
    public void miCallbacksTakeMessagesWithMissingParts() {
        MiMessageReceiver receiver = new MiMessageReceiver();
        // Null argument lists, an empty topic and a missing alias or user account must not throw,
        // and none of these callbacks sends anything.
        for (String command : new String[]{"set-alias", "subscribe-topic", "accept-time"}) {
            receiver.onCommandResult(app, new MiPushCommandMessage(command, null, 0));
        }
        receiver.onCommandResult(app, new MiPushCommandMessage("accept-time", Arrays.asList("08:00"), 0));
        receiver.onNotificationMessageArrived(app, new MiPushMessage("hello", null, null, "user"));
        receiver.onNotificationMessageClicked(app, new MiPushMessage("hello", "", "alias", null));
        assertTrue(server.queries.isEmpty());
    }

    @Test
    public void oppoServicesLogEachDataMessage() {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Captures System.out with autoflush, since the test reads what the services print.
        System.setOut(new PrintStream(log, true));
        try {
            Robolectric.buildService(AppPushMessageService.class).create().get()
                    .processMessage(app, new DataMessage("spt-1"));
            PushMessageService service = Robolectric.buildService(PushMessageService.class).create().get();
            // The service itself is passed as the Context here, unlike the app above.
            service.processMessage(service, new DataMessage("compat-2"));
        } finally {
            System.setOut(out);
        }
        // Each message is expected in a line built from DataMessage's toString.
        assertTrue(log.toString().contains("Receive SptDataMessage:DataMessage{content=spt-1}"));
        assertTrue(log.toString().contains("Receive SptDataMessage:DataMessage{content=compat-2}"));
    }
}
