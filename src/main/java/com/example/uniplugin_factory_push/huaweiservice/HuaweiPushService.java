/*
 * Receives new push tokens from HMS, stores each non-empty token in the "hsps" preferences under
 * devicePushRegId, and, when an update URL and user key are already stored there, reports it to
 * that URL with a GET on a new thread. PushUtils.hmsContext must be set before a token arrives,
 * since the preferences are opened through it.
 */
package com.example.uniplugin_factory_push.huaweiservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.example.uniplugin_factory_push.push.PushUtils;
import com.example.uniplugin_factory_push.utils.HttpUtil;
import com.huawei.hms.push.HmsMessageService;

import java.net.URLEncoder;

public class HuaweiPushService extends HmsMessageService {

    /**
     * Only logs the token; the upload happens in onNewToken.
     */
    private void refreshedTokenToServer(String token) {
        Log.i("HuaWei-TAG", "1111111sending token to server. token:" + token);
    }
    @Override
    public void onNewToken(String token, Bundle bundle) {
        Log.i("HuaWei-TAG", "have received refresh token " + token);

        // 判断token是否为空
        if (!TextUtils.isEmpty(token)) {
            refreshedTokenToServer(token);

            final SharedPreferences prefs = PushUtils.hmsContext.getSharedPreferences("hsps", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("devicePushRegId", token);
            // commit writes synchronously, so the token is stored before the URL and key are read
            // back.
            editor.commit();

            final String updateDevicePushRegIdUrl = prefs.getString("updateDevicePushRegIdUrl", "");
            final String userPrimaryKey = prefs.getString("userPrimaryKey", "");

            if (!updateDevicePushRegIdUrl.equals("") && !userPrimaryKey.equals("")) {
                //向业务服务器发送pushToken
                new Thread()
                {
                    @Override
                    public void run()
                    {
                        try {
                            // Only the token is URL-encoded; the URL and primary key are appended
                            // as stored.
                            HttpUtil.doGet(updateDevicePushRegIdUrl + "?primaryKey=" + userPrimaryKey + "&devicePushRegId=" + URLEncoder.encode(token, "UTF-8") + "&deviceRomName=HarmonyOS");
                        } catch (Exception e) {
                            // A failed request is only printed; the token stays stored.
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        }

    }
}
