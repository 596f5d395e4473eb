/*
 * A uni-app module. Its initPush runs off the UI thread when called from JS. It stores the push
 * report URL and the user key in the "hsps" preferences, and it hands the SDK context to
 * PushUtils.hmsContext for later reads.
 */
package com.example.uniplugin_factory_push.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;

/**
 * 推送模块
 **/
public class PushModule extends UniModule {
    String TAG = "PushModule";

    /**
     * 保存推送token上报地址与用户主键
     */
    @UniJSMethod(uiThread = false)
    public void initPush(String updateDevicePushRegIdUrl, String userPrimaryKey) {
        Log.e(TAG, "设置推送上报地址：" + updateDevicePushRegIdUrl);
        PushUtils.hmsContext = mUniSDKInstance.getContext();
        SharedPreferences sharedPreferences = mUniSDKInstance.getContext().getSharedPreferences("hsps", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("updateDevicePushRegIdUrl", updateDevicePushRegIdUrl);
        editor.putString("userPrimaryKey", userPrimaryKey);
        // commit writes synchronously, so both values are stored before the JS call returns.
        editor.commit();
    }
}
