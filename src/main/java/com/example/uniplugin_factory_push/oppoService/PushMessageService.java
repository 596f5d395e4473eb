/*
 * Compatible-mode Heytap data-message callback that hands each message to its superclass with the
 * application context, then prints the message's string form.
 */
package com.example.uniplugin_factory_push.oppoService;

import android.content.Context;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.CompatibleDataMessageCallbackService;

public class PushMessageService extends CompatibleDataMessageCallbackService {
    @Override
    public void processMessage(Context context, DataMessage dataMessage) {
        super.processMessage(context.getApplicationContext(), dataMessage);
        System.out.println("Receive SptDataMessage:" + dataMessage.toString());
    }
}
