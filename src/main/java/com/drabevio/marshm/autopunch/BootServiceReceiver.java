/*
 * Starts BackgroundService on any broadcast it receives; the service itself decides whether to
 * keep running.
 */
package com.drabevio.marshm.autopunch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(context !=null){
            Intent serviceIntent = new Intent(context, BackgroundService.class);
            context.startService(serviceIntent);
        }
    }
}
