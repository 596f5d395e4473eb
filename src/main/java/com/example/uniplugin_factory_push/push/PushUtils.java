package com.example.uniplugin_factory_push.push;

import android.content.Context;

/**
 * Null in a process until PushModule.initPush has run there.
 */
public class PushUtils {
    /**
     * Set by PushModule.initPush; HuaweiPushService reads "hsps" through it.
     */
    public static Context hmsContext;
}
