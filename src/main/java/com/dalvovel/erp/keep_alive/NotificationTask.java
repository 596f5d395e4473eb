/*
 * Listens to every posted notification and plays a configured sound, chosen by title, for
 * notifications that belong to this app. A post from another package counts as this app's own only
 * when its extras name this package as target_package. Posts from this app count as well. The
 * access token is loaded lazily into HttpUtil, and the static id-to-audio-route map is built from
 * the "hsps" preferences that KeepAliveModule writes. Messages whose text carries a send time more
 * than 30 seconds old are dropped.
 */
package com.dalvovel.erp.keep_alive;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.alibaba.fastjson.JSON;
import com.dalvovel.erp.bluetooth.AudioUtils;
import com.dalvovel.erp.util.DateUtils;
import com.dalvovel.erp.util.HttpUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 外部通知监听
 */
@SuppressLint("OverrideAbstract")
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationTask extends NotificationListenerService {
    String TAG = "NotificationTask";
    // 第一次进来是 null
    private Long notificationTime = null;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onNotificationPosted(StatusBarNotification sbn) {
        try {
            SharedPreferences sharedPreferences = getSharedPreferences("hsps", Context.MODE_PRIVATE);
            if (HttpUtil.xAccessToken == null) {
                // Read only while the static token is null; once it is set, tokens saved later are
                // not reread here.
                HttpUtil.xAccessToken = sharedPreferences.getString("xAccessToken", "");
            }

            Bundle extras = sbn.getNotification().extras;
            // A missing title or text becomes an empty string, so the split and the title
            // comparisons below never see null.
            String notificationTitle = extras.get(Notification.EXTRA_TITLE) == null ? "" : extras.getString(Notification.EXTRA_TITLE);
            String notificationText = extras.get(Notification.EXTRA_TEXT) == null ? "" : extras.getString(Notification.EXTRA_TEXT);
            String targetPackage = extras.getString("target_package");

            /**
             * 判断是否是本应用的通知
             * */
            String packageName = sbn.getPackageName();
            boolean isOwnApp = packageName.equals(getPackageName());
            if (!isOwnApp) {
                if (getPackageName().equals(targetPackage)) {
                    isOwnApp = true;
                }
            }
            if (isOwnApp) {
                Log.e("本应用通知", notificationTitle + "," + notificationText);
                // Text is read as content/sendTime: "new order/T" splits into two parts and T is
                // parsed, while text without a slash skips the age check.
                String[] parts = notificationText.split("/");
                if (parts.length > 1) {
                    String sendTime = parts[1];
                    Date sendDate = DateUtils.strToDate(sendTime);
                    long diffValue = DateUtils.diffSeconds(sendDate, new Date());
                    Log.e(TAG, "消息发送时长:" + sendTime + ",间隔：" + diffValue);
                    // An age above 30 seconds returns early and also skips
                    // super.onNotificationPosted; a 45-second gap is dropped and exactly 30 is
                    // kept.
                    if (diffValue > 30) {
                        Log.e(TAG, "消息超时送达，舍弃");
                        return;
                    }
                }
                String audio = sharedPreferences.getString("audioListStr", "");
                if(audio.equals("")){
                    Toast.makeText(this, "音频文件未配置", Toast.LENGTH_LONG).show();
                }else {
                    // Rebuilt when null (as after setAudioList) or empty. Each item's id becomes a
                    // key and its audioRoute the value, so a duplicate id keeps the last route.
                    if(audioMap==null || audioMap.size()==0){
                        audioMap = new HashMap<>();
                        ArrayList<Map<String,Object>> list = JSON.parseObject(audio, new ArrayList<Map<String,Object>>().getClass());
                        for(int i=0;i<list.size();++i){
                            audioMap.put(list.get(i).get("id").toString(),list.get(i).get("audioRoute").toString());
                        }
                    }
                    // The three fixed titles map to ids 1, 2 and 3; any other title plays nothing,
                    // and a missing id passes null to AudioUtils.playSound.
                    if("库存预警".equals(notificationTitle)){
                        AudioUtils.playSound(audioMap.get("1"));
                    }else if("滞销预警".equals(notificationTitle)){
                        AudioUtils.playSound(audioMap.get("2"));
                    }else if("临期预警".equals(notificationTitle)){
                        AudioUtils.playSound(audioMap.get("3"));
                    }
                }

            }
        } catch (Exception e) {
            // Any exception in the handling above is printed rather than rethrown, and super is
            // still called.
            System.err.print(e.getMessage());
        }
        super.onNotificationPosted(sbn);
    }

    /**
     * Static so that KeepAliveModule.setAudioList can clear it; every listener instance in the
     * process shares it.
     */
    public static Map<String,String> audioMap;
}
