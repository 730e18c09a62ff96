/*
 * Starts the notification service on any broadcast, including the repeating alarm, and then
 * refreshes services through DacamUtil. A null context falls back to the context held by Util; if
 * both are null, nothing happens.
 */
package com.dravalor.scaffolder.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drabevio.marshm.Util;
import com.drabevio.marshm.autopunch.DacamUtil;

public class FCMStartReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context ctx, Intent intent) {

        if(ctx==null)
             ctx=Util.getApplicationContext();
         if(ctx!=null) {
             ctx.startService(new Intent(ctx, FCMNotificationService.class));
             DacamUtil.refereshServices(ctx);
         }

    }

}
