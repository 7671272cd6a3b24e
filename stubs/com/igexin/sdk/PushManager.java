/*
 * Stand-in for the push service's SDK (the push service can't be had here): a plain stand-in.
 * initialize() starts the SDK's PushService, which gives the app a client id and hands it the
 * messages that reach it, through the app's GTIntentService.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {

    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        context.startService(new Intent(context, PushService.findIn(context, PushService.class)));
    }

    /** This installation's client id, made once and kept; null before initialize(). */
    public String getClientid(Context context) {
        return context.getSharedPreferences("push", Context.MODE_PRIVATE).getString("clientid", null);
    }

    static String clientId(Context context) {
        String cid = getInstance().getClientid(context);
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            context.getSharedPreferences("push", Context.MODE_PRIVATE).edit().putString("clientid", cid).apply();
        }
        return cid;
    }
}
