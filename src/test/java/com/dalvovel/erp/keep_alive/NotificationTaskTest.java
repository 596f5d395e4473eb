/*
 * Checks which posted notifications make NotificationTask play a sound and which audio it picks.
 * Before each test the static state is cleared, the task is created and each MediaPlayer that
 * Robolectric makes is recorded in order. post builds a notification whose text ends with its send
 * time and hands it to onNotificationPosted, and lastPlayed asserts that the newest player started
 * and returns its source.
 */
package com.dalvovel.erp.keep_alive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.os.Bundle;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.dalvovel.erp.util.HttpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import io.dcloud.feature.uniapp.common.UniSDKInstance;

@RunWith(RobolectricTestRunner.class)
public class NotificationTaskTest {
    private Application app;
    private KeepAliveModule module;
    private NotificationTask task;
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Both are static, so they are reset to keep one test's token and audio list out of the
        // next.
        HttpUtil.xAccessToken = null;
        NotificationTask.audioMap = null;
        module = new KeepAliveModule();
        module.mUniSDKInstance = new UniSDKInstance(Robolectric.buildActivity(Activity.class).setup().get());
        task = Robolectric.buildService(NotificationTask.class).create().get();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        for (String path : new String[]{"/audio/1.mp3", "/audio/2.mp3", "/audio/3.mp3", "/audio/new.mp3"}) {
            // Registers each path with a 1000 ms duration and no preparation delay, since
            // Robolectric's player throws on a source it has no media info for.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }

    private void post(String packageName, String title, long ageSeconds, String targetPackage) {
        // The send time is ageSeconds before now in yyyy-MM-dd HH:mm:ss, so an age of 60 stamps a
        // message sent a minute ago.
        String sent = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - ageSeconds * 1000));
        Bundle extras = new Bundle();
        extras.putString("target_package", targetPackage);
        Notification notification = new Notification.Builder(app, "c").setContentTitle(title)
                .setContentText("新消息/" + sent).addExtras(extras).build();
        task.onNotificationPosted(new StatusBarNotification(packageName, packageName, 1, null, 0, 0,
                notification, Process.myUserHandle(), null, System.currentTimeMillis()));
    }

    private String lastPlayed() {
        ShadowMediaPlayer last = players.get(players.size() - 1);
        assertTrue(last.getState() == ShadowMediaPlayer.State.STARTED);
        return last.getDataSource().toString();
    }

    @Test
    public void eachWarningPlaysTheAudioOfItsId() {
        module.beginKeepAliveService("token-1");
        module.setAudioList("[{\"id\":\"1\",\"audioRoute\":\"/audio/1.mp3\"},{\"id\":\"2\",\"audioRoute\":\"/audio/2.mp3\"},"
                + "{\"id\":\"3\",\"audioRoute\":\"/audio/3.mp3\"}]");
        // The i-th title is expected to play the audio of id i+1: 库存预警 gives /audio/1.mp3 and 临期预警
        // gives /audio/3.mp3.
        String[] titles = {"库存预警", "滞销预警", "临期预警"};
        for (int i = 0; i < titles.length; i++) {
            post(app.getPackageName(), titles[i], 0, null);
            assertEquals(DataSource.toDataSource("/audio/" + (i + 1) + ".mp3").toString(), lastPlayed());
        }
        // The token given to beginKeepAliveService is expected in HttpUtil.xAccessToken.
        assertEquals("token-1", HttpUtil.xAccessToken);

        // A later list replaces the earlier one, so id 1 now plays /audio/new.mp3.
        module.setAudioList("[{\"id\":\"1\",\"audioRoute\":\"/audio/new.mp3\"}]");
        post(app.getPackageName(), "库存预警", 0, null);
        assertEquals(DataSource.toDataSource("/audio/new.mp3").toString(), lastPlayed());
    }

    @Test
    public void staleAndOtherAppsNotificationsAreDropped() {
        module.setAudioList("[{\"id\":\"1\",\"audioRoute\":\"/audio/1.mp3\"}]");
        // A minute-old notification and one from another package without a target are both
        // dropped, so no player is created.
        post(app.getPackageName(), "库存预警", 60, null);
        post("com.other.app", "库存预警", 0, null);
        assertEquals(0, players.size());

        // Another app's notification counts once its target_package extra names this app.
        post("com.other.app", "库存预警", 0, app.getPackageName());
        assertEquals(DataSource.toDataSource("/audio/1.mp3").toString(), lastPlayed());
    }

    @Test
    public void withoutAnAudioListItToasts() {
        post(app.getPackageName(), "库存预警", 0, null);
        // With no audio list set, the task shows this toast and creates no player.
        assertEquals("音频文件未配置", ShadowToast.getTextOfLatestToast());
        assertEquals(0, players.size());
    }
}
