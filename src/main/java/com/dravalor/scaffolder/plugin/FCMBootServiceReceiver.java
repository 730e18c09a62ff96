/*
 * Starts the notification service whenever any broadcast reaches this receiver, and does nothing
 * when it is handed a null context.
 */
package com.dravalor.scaffolder.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FCMBootServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context != null) {
            Intent service = new Intent(context, FCMNotificationService.class);
            context.startService(service);
        }
    }
}
