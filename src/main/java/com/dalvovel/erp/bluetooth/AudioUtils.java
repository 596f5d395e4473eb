package com.dalvovel.erp.bluetooth;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

public class AudioUtils {
    private static String TAG = "AudioUtils";

    /**
     * Plays the audio file at this path; the player is released when it ends or fails to load.
     */
    public static void playSound(String path) {
        // Each call makes its own player, so sounds can overlap.
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            // Releases the player once playback ends.
            player.setOnCompletionListener(MediaPlayer::release);
            // prepare blocks until the file is loaded.
            player.prepare();
            player.start();
        } catch (IOException e) {
            Log.e(TAG, "播放失败：" + path, e);
            player.release();
        }
    }
}
