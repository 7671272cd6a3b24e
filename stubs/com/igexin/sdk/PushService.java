/*
 * Stand-in for the push service's SDK service (see PushManager). Started by initialize(), it
 * hands the app's GTIntentService the client id; started with ACTION_MESSAGE (a push arriving,
 * extras taskid, messageid, payload), it hands it the message.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

public class PushService extends Service {

    public static final String ACTION_MESSAGE = "com.igexin.sdk.action.MESSAGE";

    /** The app's service in the manifest that is, or extends, the given class. */
    static Class<?> findIn(Context context, Class<?> base) {
        try {
            ServiceInfo[] services = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
            for (ServiceInfo service : services) {
                Class<?> type = Class.forName(service.name);
                if (base.isAssignableFrom(type)) {
                    return type;
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("no " + base.getSimpleName() + " in the manifest");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent toApp = new Intent(this, findIn(this, GTIntentService.class));
        if (intent != null && ACTION_MESSAGE.equals(intent.getAction())) {
            toApp.setAction(ACTION_MESSAGE).putExtras(intent);
        } else {
            toApp.putExtra(GTIntentService.EXTRA_CLIENT_ID, PushManager.clientId(this));
        }
        startService(toApp);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
