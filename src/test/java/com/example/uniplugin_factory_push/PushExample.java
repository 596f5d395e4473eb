/*
 * Runs the push plugin against a local BusinessServer and prints what it sees instead of
 * asserting. After initPush hands over the server's registration URL and user key, the example
 * waits for the Huawei token and for the Xiaomi register result, each as a query on the server.
 * The other Xiaomi callbacks and both Heytap services only receive messages, and the last print
 * shows what was kept in the "hsps" preferences.
 */
package com.example.uniplugin_factory_push;

import android.app.Activity;

import com.example.uniplugin_factory_push.huaweiservice.HuaweiPushService;
import com.example.uniplugin_factory_push.miReceiver.MiMessageReceiver;
import com.example.uniplugin_factory_push.oppoService.AppPushMessageService;
import com.example.uniplugin_factory_push.oppoService.PushMessageService;
import com.example.uniplugin_factory_push.push.PushModule;
import com.heytap.msp.push.mode.DataMessage;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import io.dcloud.feature.uniapp.common.UniSDKInstance;
import server.BusinessServer;

/**
 * Does the uni-app host's and the push SDKs' part: starts the push plugin from JS, then hands each
 * vendor's service or receiver what its SDK would.
 */
@RunWith(RobolectricTestRunner.class)
public class PushExample {
    @Test
    public void run() throws Exception {
        BusinessServer server = new BusinessServer();
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        PushModule module = new PushModule();
        module.mUniSDKInstance = new UniSDKInstance(page);
        module.initPush(server.url("/updateDevicePushRegId"), "user-7");

        Robolectric.buildService(HuaweiPushService.class).create().get().onNewToken("huawei-token", null);
        // poll waits up to ten seconds and gives null if no query came, so a failed send prints
        // null.
        System.out.println("server received: " + server.queries.poll(10, TimeUnit.SECONDS));

        MiMessageReceiver receiver = new MiMessageReceiver();
        // Result code 0 is a successful registration, carrying the id as its only argument.
        receiver.onReceiveRegisterResult(page, new MiPushCommandMessage("register", Arrays.asList("mi-reg-id"), 0));
        System.out.println("server received: " + server.queries.poll(10, TimeUnit.SECONDS));
        receiver.onCommandResult(page, new MiPushCommandMessage("set-alias", Arrays.asList("alias-1"), 0));
        receiver.onNotificationMessageArrived(page, new MiPushMessage("new order", "orders", null, null));
        receiver.onNotificationMessageClicked(page, new MiPushMessage("new order", "orders", null, null));

        Robolectric.buildService(AppPushMessageService.class).create().get().processMessage(page, new DataMessage("oppo data"));
        Robolectric.buildService(PushMessageService.class).create().get().processMessage(page, new DataMessage("oppo compat data"));

        System.out.println("hsps holds: " + page.getSharedPreferences("hsps", 0).getAll());
        // Stops the server so its port is released.
        server.stop();
    }
}
