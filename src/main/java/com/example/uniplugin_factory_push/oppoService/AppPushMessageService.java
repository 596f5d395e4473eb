/*
 * Heytap data-message callback service that lets its superclass process each DataMessage and then
 * prints the message's string form to standard output.
 */
package com.example.uniplugin_factory_push.oppoService;

import android.content.Context;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.DataMessageCallbackService;

public class AppPushMessageService extends DataMessageCallbackService {
    @Override
    public void processMessage(Context context, DataMessage dataMessage) {
        super.processMessage(context, dataMessage);
        System.out.println("Receive SptDataMessage:" + dataMessage.toString());
    }
}
