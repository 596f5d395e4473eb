/*
 * Handles Xiaomi push callbacks, copying the latest registration ID, alias, topic, account,
 * accept-time window and message content into fields of this receiver instance. Only a successful
 * register result in onReceiveRegisterResult goes further: the ID is saved under devicePushRegId
 * in the "hsps" preferences and, when an update URL and user key are stored there, sent with a GET
 * on the callback's own thread.
 */
package com.example.uniplugin_factory_push.miReceiver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.example.uniplugin_factory_push.utils.HttpUtil;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.net.URLEncoder;
import java.util.List;

public class MiMessageReceiver extends PushMessageReceiver {
    public static final String TAG = "com.example.uniplugin_factory_push";

    private String mRegId;
    private long mResultCode = -1;
    private String mReason;
    private String mCommand;
    private String mMessage;
    private String mTopic;
    private String mAlias;
    private String mUserAccount;
    private String mStartTime;
    private String mEndTime;


    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        // Records the content and then only the first non-empty of topic, alias and user account;
        // a message with a topic leaves mAlias and mUserAccount unchanged.
        mMessage = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Missing or short argument lists give null rather than throwing; accept-time uses both
        // arguments, every other command only the first.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            // Each branch updates state only when the result code is 0; any other code keeps the
            // previous values.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        // Same selection as the click handler: content, then the first non-empty of topic, alias
        // and user account.
        mMessage = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                // Preferences come from the callback's context, so no shared static context is
                // needed here.
                final SharedPreferences prefs = context.getSharedPreferences("hsps", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("devicePushRegId", mRegId);
                // commit is synchronous, so the ID is stored before the URL and key are read back.
                editor.commit();
                final String updateDevicePushRegIdUrl = prefs.getString("updateDevicePushRegIdUrl", "");
                final String userPrimaryKey = prefs.getString("userPrimaryKey", "");
                if (!updateDevicePushRegIdUrl.equals("") && !userPrimaryKey.equals("")) {
                    //向业务服务器发送pushToken
                    try {
                        // The request runs on the thread that delivered the callback; any
                        // exception is printed and the stored ID is kept.
                        HttpUtil.doGet(updateDevicePushRegIdUrl + "?primaryKey=" + userPrimaryKey + "&devicePushRegId=" + URLEncoder.encode(mRegId, "UTF-8") + "&deviceRomName=MIUI");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
